package kr.co.callalin.npaccount.push.interfaces;

import android.content.Context;

import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The user's push consent on the push server of one push service version.
 */
public interface NXPPushSetting {
    void getPolicy(Context context, NPListener listener);

    /**
     * pushKey is the device token kept by NXPPush. It is null before registration and after
     * logout.
     */
    void setPolicy(Context context, NXPPushPolicies pushPolicies, String pushKey, NPListener listener);
}
