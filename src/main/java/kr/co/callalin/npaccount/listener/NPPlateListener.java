package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives what a plate menu item did.
 */
public interface NPPlateListener {
    /**
     * Called with the outcome of one plate item action.
     */
    void onActionPerformedResult(NXToyResult result);
}
