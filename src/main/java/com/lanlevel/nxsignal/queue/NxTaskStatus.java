package com.lanlevel.nxsignal.queue;

/**
 * Progress of a queued task, from 0 to 1.
 */
public interface NxTaskStatus {
    /**
     * NxStorageSaveTask reports only 0 or 1, never a value between.
     */
    float getPercentStatus();
}
