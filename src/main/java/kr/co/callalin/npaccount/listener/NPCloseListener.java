package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Called when a board screen closes; the result names the screen.
 */
public interface NPCloseListener {
    /**
     * Called with the closing screen's result; read its fields to tell which screen closed.
     */
    void onClose(NXToyResult result);
}
