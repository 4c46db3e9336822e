/*
 * Applies the user's ad push choice through the v1 on/off endpoints. setPolicy reads only the ad
 * policy from the given policies and sends either the on or the off request with pushId as the
 * push key. Each completion callback sets the result's status string and, on success, saves the
 * agreement flag in common preferences. It then passes the result to the listener.
 */
package kr.co.callalin.npaccount.push.v1;

import android.content.Context;
import android.support.annotation.NonNull;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushLog;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v1.NXToyOffPushRequest;
import kr.co.callalin.npaccount.push.request.v1.NXToyOnPushRequest;
import kr.co.callalin.npaccount.push.result.v1.NXToyOffPushResult;
import kr.co.callalin.npaccount.push.result.v1.NXToyOnPushResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPushSettingImplV1 implements NXPPushSetting {

    /**
     * These values are stored through setPushAgree only after the server accepts an on or off
     * request.
     */
    public static final int PUSH_AGREE = 1;
    public static final int PUSH_DISAGREE = 0;

    @Override
    public void setPolicy(Context context, @NonNull NXPPushPolicies pushPolicies, String pushId, NPListener listener) {
        NXPPushLog.d("setPolicy, policies:" + pushPolicies + " , pushKey:" + pushId);

        // Other policies in pushPolicies are not read here.
        NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();
        boolean enable = adPolicy.isEnabled();
        // Example: an ad policy with isEnabled true gives agree 1 and an on request, while false
        // gives 0 and an off request.
        int agree = 0;
        if(enable == true){
            agree = PUSH_AGREE;
        }else{
            agree = PUSH_DISAGREE;
        }
        if(agree == PUSH_DISAGREE){
            sendOffPushRequest(context, pushId, listener);
        }else{
            sendOnPushRequest(context, pushId, listener);
        }
    }

    @Override
    public void getPolicy(Context context, NPListener listener) {

    }


    private void sendOnPushRequest(Context context, String pushId, NPListener listener) {
        // define listener
        NXToyRequestListener onPushRequestCompletionCallback = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // The cast relies on NXToyOnPushRequest naming NXToyOnPushResult as its result
                // class.
                NXToyOnPushResult onPushResult = (NXToyOnPushResult) nxToyResult;
                // On errorCode 0 the status becomes "on" and the preference is saved. Any other
                // code reports "off" and leaves the preference unchanged.
                if(onPushResult.errorCode == 0){
                    onPushResult.result.status = "on";
                    NXToyCommonPreferenceController.getInstance().setPushAgree(PUSH_AGREE);

                }else{
                    onPushResult.result.status = "off";
                }

                // With a null listener the result is dropped, but a successful change is still
                // saved.
                if(listener != null){
                    listener.onResult(onPushResult);
                }
            }
        };

        // make a Request
        NXToyOnPushRequest onPushRequest = new NXToyOnPushRequest(pushId);

        // post a request
        NXToyRequestPostman.getInstance().postRequest(onPushRequest, onPushRequestCompletionCallback);
    }

    private void sendOffPushRequest(Context context, String pushId, NPListener listener) {
        // define listener
        NXToyRequestListener offPushRequestCompletionCallback = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                NXToyOffPushResult onPushResult = (NXToyOffPushResult) nxToyResult;
                // This mirrors the on case: success reports "off" and saves 0, while any error
                // code reports "on" and leaves the saved flag alone.
                if(onPushResult.errorCode == 0){
                    onPushResult.result.status = "off";
                    NXToyCommonPreferenceController.getInstance().setPushAgree(PUSH_DISAGREE);

                }else{
                    onPushResult.result.status = "on";
                }

                if(listener != null){
                    listener.onResult(onPushResult);
                }
            }
        };

        // make a Request
        NXToyOffPushRequest offPushRequest = new NXToyOffPushRequest(pushId);

        // post a request
        NXToyRequestPostman.getInstance().postRequest(offPushRequest, offPushRequestCompletionCallback);
    }
}
