package kr.co.callalin.toy.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the outcome of an SDK call: errorCode 0 on success, with the call's own result subclass.
 */
public interface NPListener {
    /**
     * Failures arrive here as well, with a non-zero errorCode.
     */
    void onResult(NXToyResult result);
}
