package com.lanlevel.nxsignal.storage;

/**
 * Receives a load task with the file open (success) or the task that could not open it.
 */
public interface NxStorageLoadTaskHandler {
    void handleSuccessfulLoadTaskCallback(NxStorageLoadTask task);

    void handleFailedLoadTaskCallback(NxStorageLoadTask task);
}
