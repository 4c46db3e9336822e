/*
 * Implements the v1 push service. registerPush posts the push key through the shared request
 * postman, while the click and receive handlers only log what they get.
 */
package kr.co.callalin.npaccount.push.v1;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushLog;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.request.v1.NXToyRegisterPushRequest;

public class NXPPushServiceImplV1 implements NXPPushService {

    /**
     * register push.
     */
    @Override
    public void registerPush(@NonNull Context context, String pushKey) {
        NXPPushLog.d("registerPush pushKey:" + pushKey);


        // define listener
        NXToyRequestListener registerPushRequestCompletionCallback = new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // The result is only logged; registerPush returns void and passes no outcome back
                // to its caller.
                NXPPushLog.d(nxToyResult.toString());
            }
        };

        // make a Request
        NXToyRegisterPushRequest registerPushRequest = new NXToyRegisterPushRequest(pushKey);

        // post a request
        NXToyRequestPostman.getInstance().postRequest(registerPushRequest, registerPushRequestCompletionCallback);
    }

    @Override
    public void handlePushClickEvent(Context applicationContext, Bundle bundle) {
        // In v1 a push click has no effect beyond this log line.
        NXPPushLog.d("v1 PushServiceImplV1 pushClickEvent  bundle: " + bundle);
    }

    @Override
    public void handlePushReceiveEvent(Context applicationContext, Bundle bundle, boolean isForegroundApp) {
        // Receiving a push likewise only logs the foreground flag and the bundle.
        NXPPushLog.d("v1 PushServiceImplV1 pushReceiveEvent, " + isForegroundApp + " , bundle:" + bundle);
    }
}
