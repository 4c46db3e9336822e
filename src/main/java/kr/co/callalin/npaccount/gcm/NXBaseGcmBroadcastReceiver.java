/*
 * Receives push broadcasts and, when the intent's extras contain a senderNPSN key, passes the
 * intent to an intent service through startWakefulService. The target service defaults to
 * NXBaseGcmIntentService, and the one-argument constructor can name another class.
 */
package kr.co.callalin.npaccount.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.callalin.core.log.NXLog;

public class NXBaseGcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private String intentServiceClassName = NXBaseGcmIntentService.class.getName();

    public NXBaseGcmBroadcastReceiver() {
    }

    public NXBaseGcmBroadcastReceiver(String intentServiceClassName) {
        this.intentServiceClassName = intentServiceClassName;
        NXLog.debug("NXBaseGcmBroadcast : " + intentServiceClassName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NXLog.debug("NXGcmBroadcast : Base Broadcast Receiver");
        // For an ordered broadcast the result is set to OK before the extras are inspected. The
        // broadcast is aborted only after a matching message has been handed off, so intents
        // without senderNPSN still reach later receivers.
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
        if (intent.getExtras().containsKey("senderNPSN")) {
            ComponentName comp = new ComponentName(context.getPackageName(), intentServiceClassName);
            startWakefulService(context, (intent.setComponent(comp)));
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
