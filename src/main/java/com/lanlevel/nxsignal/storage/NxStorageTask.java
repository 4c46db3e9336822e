package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.queue.NxTaskStatus;

/**
 * A load or save of one stored file, run on NxStorage's queue. The file is
 * {@code <pathPrefix>.<path>}, the same name NxStorage.getStorageFilePath gives.
 */
public abstract class NxStorageTask implements Runnable, NxTaskStatus {

    public enum StorageTaskType {
        LOAD,
        SAVE
    }

    private final String pathPrefix;
    private final String path;

    protected NxStorageTask(StorageTaskType type, String pathPrefix, String path) {
        this.pathPrefix = pathPrefix;
        this.path = path;
    }

    /**
     * The full stored file name: prefix "nx" and path "events" give "nx.events". A null part
     * prints as "null".
     */
    public String getPath() {
        return pathPrefix + "." + path;
    }

    /**
     * The file name without the storage prefix.
     */
    public String getLocalPath() {
        return path;
    }
}
