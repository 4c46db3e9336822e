package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saves one stored file. When it runs, the handler builds the content at that moment and writes
 * it with saveString, which replaces the file.
 */
public class NxStorageSaveTask extends NxStorageTask {

    private static final String TAG = "NxStorageSaveTask";

    private final NxStorageSaveTaskHandler handler;
    private volatile float percentWritten = 0.f;

    public NxStorageSaveTask(String aPathPrefix, String aPath, NxStorageSaveTaskHandler aHandler) {
        super(StorageTaskType.SAVE, aPathPrefix, aPath);
        this.handler = aHandler;
    }

    @Override
    public synchronized void run() {
        // Without a handler nothing is written and nothing is reported.
        if (handler == null) {
            return;
        }
        try {
            // Exceptions from the handler, including a NullPointerException from saveString on a
            // null value, are reported as a failure.
            handler.handleSuccessfulSaveTaskCallback(this);
        } catch (Exception ex) {
            NxLogger.error(TAG, "[run] " + ex.getMessage());
            notifyFailed();
        }
    }

    /**
     * Writes the text as UTF-8 in place of the file's content; a failure is reported to the
     * handler.
     */
    public void saveString(String value) {
        OutputStream out = null;
        try {
            // false truncates the file, so shorter content leaves no tail of the old one.
            out = new FileOutputStream(new File(getPath()), false);
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Set only after the bytes are flushed. It stays 0 on failure.
            percentWritten = 1.f;
        } catch (IOException ex) {
            NxLogger.error(TAG, "[saveString] " + ex.getMessage());
            // This runs inside the success callback, so on a write failure the handler's failure
            // callback is called from within its success callback.
            notifyFailed();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // A failed close is only logged and is not reported as a failure.
                    NxLogger.warn(TAG, "[saveString] " + ex.getMessage());
                }
            }
        }
    }

    private void notifyFailed() {
        try {
            handler.handleFailedSaveTaskCallback(this);
        } catch (Exception ex) {
            NxLogger.error(TAG, "[notifyFailed] " + ex.getMessage());
        }
    }

    @Override
    public float getPercentStatus() {
        return percentWritten;
    }
}
