/*
 * Reports push events for the current session to the push relay server. registerPush sends the
 * device token together with the service id, nptoken, device id, UUID, country and locale.
 * handlePushClickEvent and handlePushReceiveEvent send click and receive acknowledgements, keyed
 * by the push id and message id read from the notification bundle. Each call posts one request
 * through NXToyRequestPostman and only logs the outcome, so callers get no result back.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.Locale;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.push.interfaces.NXPPushService;
import kr.co.callalin.npaccount.push.request.v2.NXToyAckRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyClickRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyTokenRequest;

/**
 * 푸쉬 서비스 매니저
 */

public class NXPPushServiceImplV2 implements NXPPushService {

    /**
     * Bundle key that holds the push id carried in the notification data.
     */
    private static final String PUSH_ID = "pushId";
    /**
     * Bundle key under which the message id arrives; parseMessageId reads it.
     */
    private static final String MESSAGE_ID = "google.message_id";

    @Override
    public void registerPush(@NonNull Context context, String deviceToken) {
        // 푸쉬 릴레이 서버에 푸쉬 토큰을 등록한다.
        String serviceId = NXToySessionManager.getInstance().getSession().getServiceId();

        // Settings.Secure.ANDROID_ID serves as the device identifier, while the uuid field below
        // comes from the stored preference UUID.
        String deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();
        String uuid = NXToyCommonPreferenceController.getInstance().getUUID();
        String locale, country;
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // With no locale manager, the codes come from the default Locale. Its string form, e.g.
        // "ko_KR", goes to NXLocale.getLocaleCode, and its country, e.g. "KR", goes to
        // NXLocale.getCountryCode.
        if (localeManager == null){
            NXPPushLog.d( "LocaleManager is null.");
            locale = NXLocale.getLocaleCode(Locale.getDefault().toString()).getLocaleCode();
            country = NXLocale.getCountryCode(Locale.getDefault().getCountry()).getCountryCode();
        } else {
            locale = localeManager.getLocale().getLocaleCode();
            country = localeManager.getCountry().getCountryCode();
        }
        // Arguments follow the NXToyTokenRequest constructor order: service id, nptoken, device
        // id, uuid, token, then country before locale.
        NXToyTokenRequest request = new NXToyTokenRequest(serviceId, nptoken, deviceIdentifier, uuid, deviceToken, country, locale);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // An errorCode of 0 means success. Either way the outcome is only logged, and the
                // token is not sent again.
                if (nxToyResult.errorCode != 0) {
                   NXPPushLog.d("registerPush failed  errorCode:" + nxToyResult.errorCode + " , errorMessage:" + nxToyResult.errorText);
                } else {
                    NXPPushLog.d("registerPush request was successful. response:" + nxToyResult);
                }
            }
        });
    }

    @Override
    public void handlePushClickEvent(Context context, Bundle bundle) {
        String pushId = parsePushId(bundle);
        String messageId = parseMessageId(bundle);
        String serviceId = NXToySessionManager.getInstance().getSession().getServiceId();
        // Here the value sent as uuid is ANDROID_ID, not the preference UUID that registerPush
        // sends.
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Missing ids are sent as empty strings, since both parse helpers return "" rather than
        // null.
        NXToyClickRequest request = new NXToyClickRequest(serviceId, pushId, uuid, messageId);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode != 0) {
                    NXPPushLog.d("handlePushClickEvent error:" + nxToyResult.errorCode + " , message:" + nxToyResult.errorText);
                } else {
                    NXPPushLog.d("handlePushClickEvent request was successful. response:" + nxToyResult);
                }
            }
        });
    }

    @Override
    public void handlePushReceiveEvent(Context context, Bundle bundle, boolean isForeground) {
        String pushId = parsePushId(bundle);
        String messageId = parseMessageId(bundle);
        String serviceId = NXToySessionManager.getInstance().getSession().getServiceId();


        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // NXToyAckRequest takes messageId before uuid, the reverse of NXToyClickRequest. Since all
        // four are Strings, swapping them still compiles but fills the wrong fields.
        NXToyAckRequest request = new NXToyAckRequest(serviceId, pushId, messageId, uuid);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode != 0) {
                    NXPPushLog.d("handlePushReceiveEventEvent error:" + nxToyResult.errorCode + " , message:" + nxToyResult.errorText);
                } else {
                    NXPPushLog.d("handlePushReceiveEvent request was successful. response:" + nxToyResult);
                }
            }
        });
    }

    /**
     * Returns "" when the bundle is null, the key is absent or its value is null, so callers never
     * get null.
     */
    private String parsePushId(Bundle bundle){

        return (bundle == null) ? "" : bundle.getString(PUSH_ID, "");
    }

    private String parseMessageId(Bundle bundle){
        return (bundle == null) ? "" : bundle.getString(MESSAGE_ID, "");
    }
}
