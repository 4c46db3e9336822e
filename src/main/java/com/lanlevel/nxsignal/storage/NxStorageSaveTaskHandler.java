package com.lanlevel.nxsignal.storage;

/**
 * Receives a save task when it runs: the success callback writes the content with saveString.
 */
public interface NxStorageSaveTaskHandler {
    void handleSuccessfulSaveTaskCallback(NxStorageSaveTask task);

    /**
     * Receives a task whose save did not succeed.
     */
    void handleFailedSaveTaskCallback(NxStorageSaveTask task);
}
