/*
 * Tells, before an intent is started, whether any installed activity can handle it.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class NXActivityUtil {

    /**
     * Whether an installed activity accepts the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
