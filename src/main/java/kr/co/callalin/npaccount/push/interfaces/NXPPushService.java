package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;
import android.os.Bundle;

/**
 * What one push service version tells the push server: the device token, and each push received
 * and tapped.
 */
public interface NXPPushService {
    /**
     * token is the one NXPPush has just kept. Version 1 later sends the same token with setPolicy.
     */
    void registerPush(Context context, String token);

    void handlePushClickEvent(Context context, Bundle bundle);

    void handlePushReceiveEvent(Context context, Bundle bundle, boolean isForeground);
}
