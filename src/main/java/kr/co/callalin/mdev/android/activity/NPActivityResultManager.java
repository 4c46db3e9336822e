package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry through which a plug-in that started an activity for a result gets that result back:
 * the host activity hands every result to onActivityResult, which passes it to the callback
 * registered for its request code.
 */
public class NPActivityResultManager {

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final NPActivityResultManager instance = new NPActivityResultManager();

    /**
     * Guarded by this. Entries are never removed, so a callback stays until it is replaced.
     */
    private final Map<Integer, ActivityResultCallback> callbacks = new HashMap<>();

    public static NPActivityResultManager getInstance() {
        return instance;
    }

    /**
     * A later registration for the same request code replaces the earlier one.
     */
    public synchronized void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * A result whose request code has no callback is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback;
        // The callback is looked up under the lock but run outside it, so other threads are not
        // blocked while it runs.
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
