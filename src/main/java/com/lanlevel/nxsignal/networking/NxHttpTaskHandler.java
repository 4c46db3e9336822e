package com.lanlevel.nxsignal.networking;

/**
 * Receives an HTTP task when it ends: the success callback for any HTTP response (whatever its
 * status), the failure callback when no response came (status 0).
 */
public interface NxHttpTaskHandler {
    /**
     * Called on the thread that ran the task, not on the UI thread.
     */
    void handleSuccessfulHttpTaskCallback(NxHttpTask httpTask);

    void handleFailedHttpTaskCallback(NxHttpTask httpTask);
}
