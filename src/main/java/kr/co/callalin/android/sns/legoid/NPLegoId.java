/*
 * Authenticates through LEGO ID, using the LEGO_ENVIRONMENT and LEGO_EXPERIENCE manifest meta-data
 * read in the constructor. login, logout and getUserInfo each wrap their work in a LegoIdRequest
 * subclass. The request's execute first makes sure endpoint configuration has completed and then
 * runs doJob. An AtomicInteger shared by all requests records the configuration state: the first
 * request triggers configuration, and requests that arrive while it runs are rejected rather than
 * queued. Token handling goes to the NPLegoIdAccessToken singleton, which the constructor creates
 * with this plugin's preferences. getAccessToken and isConnect call that singleton directly.
 */
package kr.co.callalin.android.sns.legoid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.callalin.core.locale.NXLocale.LOCALE;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;

import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.legoid.request.NPLegoIdReqeustManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NPLegoId extends NPAuthPlugin {
    public static final String SERVICE_NAME = "legoid";
    /**
     * May contain a "%s" placeholder. setLocaleOfEnvironment overwrites this field with the
     * substituted value, so after the first configuration attempt no placeholder remains and later
     * locale changes are not applied.
     */
    private String environment;
    private String experience;

    public static final int LEGO_CONFIG_STATUS_COMPLETED = 0;
    public static final int LEGO_CONFIG_STATUS_IN_PROGRESS = 1;
    public static final int LEGO_CONFIG_STATUS_FAILED = 2;

    /**
     * Starts at FAILED, so the first request always runs configuration. After a failed
     * configuration it returns to FAILED, so the next request retries.
     */
    protected AtomicInteger endpointConfigStatus;


    /**
     * Set by login and read later by LoginRequest.doJob, which may run only after asynchronous
     * configuration finishes; a second login call overwrites it.
     */
    private Activity activity;

    //replaces the "%s" placeholder in the environment url with the current locale
    private void setLocaleOfEnvironment() {
        NXLog.debug("original lego environment:" + environment);
        // Example: with the toy locale KO_KR, an environment "…/%s/…" becomes "…/ko-kr/…". Without
        // a locale manager the placeholder falls back to "en-us".
        if (this.environment.contains("%s")) {
            NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();
            if (toyLocaleManager == null) {
                this.environment = this.environment.replace("%s", "en-us");
                NXLog.debug("default lego environment:" + environment);
            } else {
                LOCALE toyLocale = toyLocaleManager.getLocale();

                NXLog.debug("current toy localeCode:" + toyLocale.getLocaleCode());

                String legoLocaleCode = toLegoLocaleCode(toyLocale);
                this.environment = this.environment.replace("%s", legoLocaleCode);

                NXLog.debug("final lego environment:" + environment);
            }
        }
    }

    /**
     * Maps each toy locale to a lowercase language-region code. Some mappings change the language
     * part: MS_MY gives "en-my", NO_NO gives "nb-no" and ET_AR gives "es-ar". Any locale not
     * listed falls back to "en-us".
     */
    private String toLegoLocaleCode(LOCALE toyLocaleCode) {
        if (LOCALE.KO_KR.equals(toyLocaleCode)) {
            return "ko-kr";
        } else if (LOCALE.ZH_CN.equals(toyLocaleCode)) {
            return "zh-cn";
        } else if (LOCALE.JA_JP.equals(toyLocaleCode)) {
            return "ja-jp";
        } else if (LOCALE.EN_US.equals(toyLocaleCode)) {
            return "en-us";
        } else if (LOCALE.EN_GB.equals(toyLocaleCode)) {
            return "en-gb";
        } else if (LOCALE.FR_FR.equals(toyLocaleCode)) {
            return "fr-fr";
        } else if (LOCALE.IT_IT.equals(toyLocaleCode)) {
            return "it-it";
        } else if (LOCALE.NL_NL.equals(toyLocaleCode)) {
            return "nl-nl";
        } else if (LOCALE.PT_BR.equals(toyLocaleCode)) {
            return "pt-br";
        } else if (LOCALE.DA_DK.equals(toyLocaleCode)) {
            return "da-dk";
        } else if (LOCALE.TR_TR.equals(toyLocaleCode)) {
            return "tr-tr";
        } else if (LOCALE.EN_SG.equals(toyLocaleCode)) {
            return "en-sg";
        } else if (LOCALE.NL_BE.equals(toyLocaleCode)) {
            return "nl-be";
        } else if (LOCALE.FR_BE.equals(toyLocaleCode)) {
            return "fr-be";
        } else if (LOCALE.DE_DE.equals(toyLocaleCode)) {
            return "de-de";
        } else if (LOCALE.ES_ES.equals(toyLocaleCode)) {
            return "es-es";
        } else if (LOCALE.EN_AU.equals(toyLocaleCode)) {
            return "en-au";
        } else if (LOCALE.CS_CZ.equals(toyLocaleCode)) {
            return "cs-cz";
        } else if (LOCALE.HU_HU.equals(toyLocaleCode)) {
            return "hu-hu";
        } else if (LOCALE.PL_PL.equals(toyLocaleCode)) {
            return "pl-pl";
        } else if (LOCALE.FI_FI.equals(toyLocaleCode)) {
            return "fi-fi";
        } else if (LOCALE.SV_SE.equals(toyLocaleCode)) {
            return "sv-se";
        } else if (LOCALE.RU_RU.equals(toyLocaleCode)) {
            return "ru-ru";
        } else if (LOCALE.MS_MY.equals(toyLocaleCode)) {
            return "en-my";
        } else if (LOCALE.NO_NO.equals(toyLocaleCode)) {
            return "nb-no";
        } else if (LOCALE.ET_AR.equals(toyLocaleCode)) {
            return "es-ar";
        } else {
            return "en-us";
        }
    }

    /**
     * Throws if the package lookup fails or if either meta-data value is null or empty, so a
     * constructed instance always has both values.
     */
    public NPLegoId(Context applicationContext) throws Exception {
        super(applicationContext);

        //retrieve legoId experience, environment meta data from manifest
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA);

            this.environment = info.metaData.getString("LEGO_ENVIRONMENT");
            this.experience = info.metaData.getString("LEGO_EXPERIENCE");

            // The status object is created inside the try, before the singleton token store is
            // initialised, so both exist before any request can run.
            endpointConfigStatus = new AtomicInteger();
            endpointConfigStatus.set(LEGO_CONFIG_STATUS_FAILED);

            //Ensure singleton instance created
            NPLegoIdAccessToken.getInstance(getPref());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new Exception("Check LEGO_ENVIRONMENT, LEGO_EXPRIENCE meta-data in AndroidManifest.xml file!");
        }

        // Missing meta-data keys make getString return null; these checks turn that into a
        // descriptive exception.
        if (NXStringUtil.isNull(environment)) {
            throw new Exception("Check LEGO_ENVIRONMENT meta-data in AndroidManifest.xml file!");
        }

        if (NXStringUtil.isNull(experience)) {
            throw new Exception("Check LEGO_EXPRIENCE meta-data in AndroidManifest.xml file!");
        }
    }

    //entry point : login
    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // The check is needed because LoginRequest.doJob calls activity.runOnUiThread.
        if (activity == null) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.INVALID_ARGS.getCode(), "activity param is null", null);
            }
            return;
        }

        this.activity = activity;

        new LoginRequest(listener).execute();
    }

    @Override
    public void logout(Context applicationContext, NPAuthListener listener) {
        // Goes through execute, so a logout on a fresh instance first runs endpoint configuration.
        new LogoutRequest(listener).execute();
    }

    @Override
    public void getUserInfo(Context applicationContext, NPAuthListener listener) {
        new GetUserInfoRequest(listener).execute();
    }

    @Override
    public void getFriends(Context applicationContext, boolean nextPage, NPAuthFriendsListener listener) {
        if (listener != null) {
            listener.onResult(90200, "not support", false, null);
        }
    }

    @Override
    public void getAccessToken(Context applicationContext, final NPAuthListener listener) {
        if (listener == null) {
            NXLog.info("getAccessToken, listener is null!");
            return;
        }

        // On failure the upstream result, message and bundle pass through unchanged. On success
        // only the token is copied into a new bundle, with the service name added.
        NPLegoIdAccessToken.getInstance().requestAccessToken(experience, new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle bundle) {
                if (result != 0) {
                    listener.onResult(result, message, bundle);
                } else {
                    String accessToken = bundle.getString("KEY_ACCESSTOKEN");

                    Bundle b = new Bundle();
                    b.putString("KEY_SNS_NAME", SERVICE_NAME);
                    b.putString("KEY_ACCESSTOKEN", accessToken);

                    listener.onResult(0, "success", b);
                }
            }
        });
    }

    @Override
    public void isConnect(Context applicationContext, final NPAuthListener listener) {
        if (listener == null) {
            NXLog.info("isConnect, listener param is null");
            return;
        }

        // Bypasses LegoIdRequest, so no endpoint configuration is checked or started. Any
        // successful token request counts as connected.
        NPLegoIdAccessToken.getInstance().requestAccessToken(experience, new NPAuthListener() {
            @Override
            public void onResult(int result, String message, Bundle bundle) {
                if (result != 0) {
                    listener.onResult(result, "not connected", null);
                } else {
                    listener.onResult(0, "connected", null);
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Synchronous and offline: it checks only that a stored token string is non-empty, without
        // validating it.
        String savedAccessToken = NPLegoIdAccessToken.getInstance().getAccessToken();

        return NXStringUtil.isNotNull(savedAccessToken);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    //Request Process Base class
    private abstract class LegoIdRequest {
        /**
         * May be null; every result path checks it before calling.
         */
        protected NPAuthListener listener;

        public LegoIdRequest(NPAuthListener listener) {
            this.listener = listener;
        }

        /**
         * Example: the first call sees FAILED and runs init. A second call made while
         * configuration is pending sees IN_PROGRESS and gets LEGOID_CONFIGURATOR_IN_PROGRESS.
         * Calls made after configuration succeeds run doJob directly.
         */
        public void execute() {
            int status = endpointConfigStatus.get();
            switch (status) {
                case LEGO_CONFIG_STATUS_COMPLETED:
                    doJob();
                    break;
                case LEGO_CONFIG_STATUS_IN_PROGRESS:
                    handleResult(NXToyErrorCode.LEGOID_CONFIGURATOR_IN_PROGRESS.getCode(),
                            "Endpoint configration is not complete. try later.", null);
                    break;
                case LEGO_CONFIG_STATUS_FAILED:
                default:
                    init();
                    break;
            }
        }

        public void init() {
            // Marking IN_PROGRESS before the configurator starts is what makes concurrent requests
            // get the in-progress error instead of starting a second configuration.
            endpointConfigStatus.set(LEGO_CONFIG_STATUS_IN_PROGRESS);

            setLocaleOfEnvironment();

            // On failure the caller gets the configurator's code and message and the state resets
            // to FAILED. On success doJob runs inside this callback, so the original request
            // completes without being resubmitted.
            NPLegoIdReqeustManager.getInstance().executeEndpointConfigurator(
                    applicationContext, experience, environment, new NPAuthListener() {
                        @Override
                        public void onResult(int result, String message, Bundle bundle) {
                            if (result != 0) {
                                endpointConfigStatus.set(LEGO_CONFIG_STATUS_FAILED);

                                if (listener != null) {
                                    listener.onResult(result, message, null);
                                }
                            } else {
                                endpointConfigStatus.set(LEGO_CONFIG_STATUS_COMPLETED);
                                doJob();
                            }
                        }
                    });
        }

        public abstract void doJob();

        /**
         * Null-tolerant delivery used by every request type; LoginRequest routes its results here
         * through its handler.
         */
        protected void handleResult(int result, String message, Bundle bundle) {
            if (listener != null) {
                listener.onResult(result, message, bundle);
            }
        }
    }

    //userinfo request
    private class GetUserInfoRequest extends LegoIdRequest {
        public GetUserInfoRequest(NPAuthListener listener) {
            super(listener);
        }

        @Override
        public void doJob() {
            try {
                // The request manager's result passes through unchanged. Only exceptions thrown
                // while starting the call are mapped to LEGOID_NOT_SUPPORT_ERROR, with the
                // exception message.
                NPLegoIdReqeustManager.getInstance().getCurrentUser(applicationContext, new NPAuthListener() {
                    @Override
                    public void onResult(int result, String message, Bundle bundle) {
                        handleResult(result, message, bundle);
                    }
                });
            } catch (Exception e) {
                NXLog.error("getUserInfo exception:" + e.getMessage());

                handleResult(NXToyErrorCode.LEGOID_NOT_SUPPORT_ERROR.getCode(),
                        e.getMessage(), null);
            }
        }
    }

    //logout request
    private class LogoutRequest extends LegoIdRequest {
        public LogoutRequest(NPAuthListener listener) {
            super(listener);
        }

        @Override
        public void doJob() {
            try {
                // Same pattern as GetUserInfoRequest: the manager's result is forwarded as-is, and
                // exceptions thrown on the call map to LEGOID_NOT_SUPPORT_ERROR.
                NPLegoIdReqeustManager.getInstance().logout(applicationContext, new NPAuthListener() {
                    @Override
                    public void onResult(int result, String message, Bundle bundle) {
                        handleResult(result, message, bundle);
                    }
                });
            } catch (Exception e) {
                NXLog.error("logoutLegoId exception:" + e.getMessage());

                handleResult(NXToyErrorCode.LEGOID_NOT_SUPPORT_ERROR.getCode(),
                        e.getMessage(), null);
            }
        }
    }

    //login Request
    private class LoginRequest extends LegoIdRequest {
        /**
         * Created in login(), which runs on the UI thread, so every login result is delivered
         * through the main looper.
         */
        private Handler handler;

        public LoginRequest(NPAuthListener listener) {
            super(listener);
        }

        @Override
        public void doJob() {
            // Switching to the UI thread guarantees a looper for new Handler() in login(), which
            // would otherwise throw on a thread without one. It also gives the SDK call a
            // UI-thread context.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
        }

        //call lego sdk
        private void login() {
            try {
                // The handler is assigned before the SDK call, so the exception path below can
                // still post through handleLoginResult.
                handler = new Handler();
                NPLegoIdReqeustManager.getInstance().login(activity, new NPAuthListener() {
                    @Override
                    public void onResult(int result, String message, Bundle bundle) {
                        // A non-zero result is forwarded as-is. On success, the SDK's raw login
                        // JSON string is carried on to doLogin.
                        if (result != 0) {
                            handleLoginResult(result, message, bundle);
                        } else {
                            //login process
                            String loginResult = bundle.getString("key_legoId_login_result");
                            doLogin(loginResult);
                        }
                    }
                });
            } catch (Exception e) {
                NXLog.error("loginLegoId exception:" + e.getMessage());
                handleLoginResult(NXToyErrorCode.LEGOID_NOT_SUPPORT_ERROR.getCode(), e.getMessage(), null);
            }
        }

        //custom process after lego login
        private void doLogin(final String loginResult) {
            // A successful SDK login is not enough on its own: a token request must also succeed
            // before the user is reported as logged in.
            NPLegoIdAccessToken.getInstance().requestAccessToken(experience, new NPAuthListener() {
                @Override
                public void onResult(int result, String message, Bundle bundle) {
                    if (result != 0) {
                        handleLoginResult(result, message, bundle);
                    } else {
                        String userId;
                        try {
                            // The login result must have the shape {"Data":{"PublicUserId":…}}. A
                            // missing key or malformed JSON ends the login with code 90202 and the
                            // exception text.
                            JSONObject jsonObject = new JSONObject(loginResult);
                            JSONObject dataObject = jsonObject.getJSONObject("Data");
                            userId = dataObject.getString("PublicUserId");
                        } catch (JSONException e) {
                            NXLog.info("handleLoginResult, :" + e.toString());
                            handleLoginResult(90202, e.toString(), null);
                            return;
                        }
                        String accessToken = bundle.getString("KEY_ACCESSTOKEN");

                        // Both the user id and the token must be non-empty, otherwise the login
                        // fails with 90202.
                        if (NXStringUtil.isNull(userId) || NXStringUtil.isNull(accessToken)) {
                            NXLog.info("key field is invalid!.. => userId:" + userId + "  accessToken empty:" + NXStringUtil.isNull(accessToken));
                            handleLoginResult(90202, "userId or accessToken is invalid", null);
                            return;
                        }

                        NXLog.info("doLogin, userId:" + userId);

                        // Uses the same KEY_ID, KEY_SNS_NAME and KEY_ACCESSTOKEN keys as the
                        // Google plugin's login bundle, so callers can read either plugin's result
                        // the same way.
                        Bundle b = new Bundle();
                        b.putString("KEY_ID", userId);
                        b.putString("KEY_SNS_NAME", SERVICE_NAME);
                        b.putString("KEY_ACCESSTOKEN", accessToken);

                        handleLoginResult(0, "success", b);
                    }
                }
            });
        }

        //posts the result back to the thread that started the login
        private void handleLoginResult(final int result, final String message, final Bundle bundle) {
            // Successes and failures alike are posted rather than delivered inline, so the
            // listener always runs on the handler's thread, even when the token or SDK callback
            // arrives on another thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleResult(result, message, bundle);
                }
            });
        }
    }
}
