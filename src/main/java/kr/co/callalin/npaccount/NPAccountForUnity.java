package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * The bridge Unity calls by name: one instance for the process, created with the host activity.
 */
public class NPAccountForUnity {

    private static NPAccountForUnity instance;

    private Activity activity;

    private NPAccountForUnity(Activity activity) {
        this.activity = activity;
    }

    public static synchronized NPAccountForUnity getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccountForUnity(activity);
        }
        instance.activity = activity;
        return instance;
    }

    public static synchronized NPAccountForUnity getInstance(Activity activity, String serviceID) {
        return getInstance(activity);
    }

    /**
     * Results of activities that the SDK started reach the plug-in that started them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
