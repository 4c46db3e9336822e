package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.android.NPNexonCom;
import com.callalin.ngsm.Ngsm;
import com.callalin.ngsm.NgsmResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyEnterRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NPAuthUserInfoResult;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.legoid.NPLegoId;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.auth.request.NXPRegisterFbBizTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyCheckPaidGoogleAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXToyCreateMGTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyCreateNPTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetCountryRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNaverChannelRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyIsNewGCIDRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkGCIDToNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkPaidGoogleAccountRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest;
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserWithGcidRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInWithGCIDRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnregisterSVCRequest;
import kr.co.callalin.npaccount.auth.request.deprecated.NXToyGetFriendsOfExtraMembershipRequest;
import kr.co.callalin.npaccount.auth.request.deprecated.NXToyGetIDRequest;
import kr.co.callalin.npaccount.auth.request.deprecated.NXToyGetInitDataRequest;
import kr.co.callalin.npaccount.auth.request.deprecated.NXToyGetMigrationInfoRequest;
import kr.co.callalin.npaccount.auth.request.deprecated.NXToyPutCouponPinRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToyRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyCountryResult;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToyNpsnResult;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.npaccount.promotion.request.NXToyGetPromotionRequest;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.npaccount.stats.NexonLog;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.NPAccountMenuDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.auth.NPLoginSelectDialog;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPEventWebDialog;
import kr.co.callalin.toy.android.ui.board.NPFAQDialog;
import kr.co.callalin.toy.android.ui.board.NPForumDialog;
import kr.co.callalin.toy.android.ui.board.NPNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPShopDialog;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;
import kr.co.callalin.toy.android.ui.etc.NPShareDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account SDK's entry point: one instance for the process. It starts the SDK against the
 * server, logs in and out and carries the account calls; the screens of the SDK call it, and Unity
 * reaches each public method by name through NPAccountForUnity.ExecuteMethod.
 */
public class NPAccount {

    /**
     * The int values of NXToyLoginType, so games and Unity can pass login types as plain ints.
     */
    public static final int LoginTypeNotLogined = NXToyLoginType.LoginTypeNotLogined.getValue();
    public static final int LoginTypeNXCom = NXToyLoginType.LoginTypeNXCom.getValue();
    public static final int LoginTypeEmail = NXToyLoginType.LoginTypeEmail.getValue();
    public static final int LoginTypeGoogle = NXToyLoginType.LoginTypeGoogle.getValue();
    public static final int LoginTypeLegoId = NXToyLoginType.LoginTypeLegoId.getValue();
    public static final int LoginTypeGameCenter = NXToyLoginType.LoginTypeGameCenter.getValue();
    public static final int LoginTypeGuest = NXToyLoginType.LoginTypeGuest.getValue();

    /** The newest terms and policy APIs this SDK handles; the server answers the ones to use. */
    private static final int TERMS_API_VER = 2;
    private static final int POLICY_API_VER = 2;

    /** The login types offered until the game sets its own (NPOptions) or the service's list is kept. */
    private static final List<Integer> DEFAULT_LOGIN_TYPES = Arrays.asList(LoginTypeGameCenter, LoginTypeGuest);

    /** Keys of the pending login kept in the session's temporary login info (recover, resolve). */
    private static final String KEY_MEM_TYPE = "memType";
    private static final String KEY_GCID = "gcId";
    /** A sign-in plug-in's login: the member id and password (or the provider's token). */
    private static final String KEY_MEM_ID = "id";
    private static final String KEY_MEM_PW = "pw";

    /**
     * Made at the first getInstance() call, under the class lock.
     */
    private static NPAccount instance;

    /** The application the SDK was started for; a new one (a new process) starts it again. */
    private Context initializedApplication;
    /**
     * Guarded by its own lock. changeAccount copies it before calling out.
     */
    private final List<NPListener> resultListeners = new ArrayList<>();
    /** The sign-in plug-ins by login type, made at their first use. */
    private final HashMap<Integer, NPAuthPlugin> authPlugins = new HashMap<>();
    /**
     * The application the cached plug-ins were made for. A different application clears
     * authPlugins.
     */
    private Context authPluginsApplication;

    /**
     * Synchronized so callers racing on the first call all get the same instance.
     */
    public static synchronized NPAccount getInstance() {
        if (instance == null) {
            instance = new NPAccount();
        }
        return instance;
    }

    /**
     * The activity isn't used. Every activity gets the same instance.
     */
    public static NPAccount getInstance(Activity activity) {
        return getInstance();
    }

    /**
     * The SDK start: sets up the postman, the preferences, the session, the locale and the options,
     * then enters the service. serviceId null means the manifest's NPAServiceID ("NPA_" + id).
     * Only the first call for an application does the work.
     */
    public static synchronized NPAccount getInstance(Activity activity, String serviceId) {
        NPAccount account = getInstance(activity);
        // Compared by identity, so a new application object runs initialize again. The field is
        // set before initialize, so a start that throws isn't retried for that application.
        if (account.initializedApplication != activity.getApplicationContext()) {
            account.initializedApplication = activity.getApplicationContext();
            account.initialize(activity, serviceId);
        }
        return account;
    }

    private void initialize(Activity activity, String serviceId) {
        // The application context, so nothing set up here holds on to the activity.
        Context context = activity.getApplicationContext();
        if (NXStringUtil.isNull(serviceId)) {
            // The manifest id comes back without its "NPA_" prefix, the same form as a serviceId
            // the caller passes.
            serviceId = getManifestServiceId(context);
        }
        NXLog.debug("NPAccount initialize, serviceId:" + serviceId);

        // The postman, preferences and session are set up first, because everything below reads
        // them or posts requests.
        NXToyRequestPostman.getInstance().initialize(context);
        NXToyCommonPreferenceController prefCtl = NXToyCommonPreferenceController.getInstance();
        prefCtl.initialize(context);
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        sessionManager.initialize(context);
        // The service's NPA code, which the event page sends as x-toy-npacode.
        sessionManager.getSession().setNpaCode("NPA_" + serviceId);
        sessionManager.setServiceId(serviceId);
        NXToyLocaleManager.getInstance().initialize(context);

        // Only an empty list is filled, so a list kept in the preferences from an earlier start
        // stays.
        if (prefCtl.getDefaultLoginTypeList().isEmpty()) {
            prefCtl.setDefaultLoginTypeList(DEFAULT_LOGIN_TYPES);
        }
        // The advertising id (Bolt's gaid header, getUserInfo), looked up off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks and may not run on the main thread, hence the thread. Any
                    // failure, such as a missing Play services, just leaves the id unset.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // With ad tracking limited, nothing is written, and an id stored earlier
                    // stays.
                    if (!info.isLimitAdTrackingEnabled()) {
                        prefCtl.setAdvertisingId(info.getId());
                    }
                } catch (Exception e) {
                    NXLog.error("no advertising id:" + e.getMessage());
                }
            }
        }).start();
        NPOptions options = NPOptionManager.getInstance().getOptions();
        NXLog.debug("options:" + options);

        NPMapWrapper.initialize(activity);
        // Push: the push version's preferences; an activity opened from a push reports the tap.
        NXPPush.initialize(context);
        NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(activity.getApplication());
        // Only with the option on. The service id must then be numeric, because startNgsm parses
        // it.
        if (options.isNgsmEnabled()) {
            startNgsm(activity, serviceId);
        }

        // Last, so its requests go out with the session and service id already set.
        enterToy(activity);
    }

    /**
     * Starts the anti-cheat module with the numeric part of the service id.
     */
    private void startNgsm(Activity activity, String serviceId) {
        // The id parses the same with or without "NPA_": both "NPA_123" and "123" give 123. A
        // non-numeric id throws NumberFormatException out of initialize.
        Ngsm.getInst().ngsmInit(activity, Integer.parseInt(serviceId.replace("NPA_", "")), new Ngsm.OnInitListener() {
            @Override
            public void onInit(NgsmResult result) {
                NXLog.debug("Ngsm init:" + result.getErrorCode() + " " + result.getMessage());
            }
        });
    }

    /**
     * Enters the service, whose answer fills the service settings in the preferences, and asks for
     * the country of the device's network.
     */
    private void enterToy(Activity activity) {
        // {mcc, mnc}, with both 0 when there is no network operator.
        final int[] mccMnc = getMccMnc(activity);
        // This request gets the pair as (mnc, mcc), the reverse of the GetCountry request below.
        // The two requests are independent, and their answers can come in either order.
        post(new NXToyEnterToyRequest(mccMnc[1], mccMnc[0], TERMS_API_VER, POLICY_API_VER), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    saveEnterResult(((NXToyEnterResult) result).result);
                    // At the start, checkTerms returns at once unless the session already holds a
                    // logged-in account.
                    checkTerms(activity, null);
                } else {
                    NXLog.error("enterToy failed:" + result);
                }
            }
        });
        post(new NXToyGetCountryRequest(mccMnc[0], mccMnc[1]), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String country = ((NXToyCountryResult) result).result.country;
                    // An empty country keeps the one stored before.
                    if (NXStringUtil.isNotNull(country)) {
                        NXToyCommonPreferenceController.getInstance().setCountry(country);
                    }
                }
            }
        });
    }

    private void saveEnterResult(NXToyEnterResult.ResultSet enter) {
        NXToyCommonPreferenceController prefCtl = NXToyCommonPreferenceController.getInstance();
        prefCtl.setTermsApiVer(enter.termsApiVer);
        prefCtl.setPolicyApiVer(enter.policyApiVer);
        prefCtl.setPushServiceVersion(enter.pushServiceVersion);
        prefCtl.setServiceTitle(enter.serviceTitle);
        prefCtl.setServiceClientId(enter.serviceClientId);
        // A missing part of the answer leaves its stored value as it was.
        if (enter.basePlate != null) {
            // Stored under the locale code current when the answer arrives. Reading it under
            // another locale won't find this one.
            prefCtl.setBasePlate(getLocale().getLocaleCode(), NXJsonUtil.toJsonString(enter.basePlate));
        }
        if (enter.customerService != null) {
            prefCtl.setCustomerService(NXJsonUtil.toJsonString(enter.customerService));
        }
        if (enter.endingBanner != null) {
            prefCtl.setEndingBanner(NXJsonUtil.toJsonString(enter.endingBanner));
        }
    }

    // ------------------------------------------------------------------ state

    public boolean isGlobal() {
        return NXToySessionManager.getInstance().getSession().isGlobal();
    }

    public NXLocale.LOCALE getLocale() {
        return NXToyLocaleManager.getInstance().getLocale();
    }

    /** The SDK's language, in which its screens and error texts show whatever the device's is. */
    public void setLocale(NXLocale.LOCALE locale) {
        NXToyLocaleManager.getInstance().setLocale(locale);
    }

    public NXLocale.COUNTRY getCountry() {
        return NXToyLocaleManager.getInstance().getCountry();
    }

    public int getLoginType() {
        return NXToySessionManager.getInstance().getSession().getType();
    }

    public String getUUID() {
        return NXToyCommonPreferenceController.getInstance().getUUID();
    }

    public NPOptions getOptions() {
        return NPOptionManager.getInstance().getOptions();
    }

    public void setOptions(NPOptions options) {
        NPOptionManager.getInstance().setOptions(options);
    }

    /**
     * Asks for runtime permissions, after an alert with explanation when it is not null.
     */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String explanation,
                                   NXRuntimePermissionListener listener) {
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, explanation, listener);
    }

    /**
     * True for the server's answers that mean the session is no longer valid.
     */
    public boolean isAuthCrashError(int errorCode) {
        return errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()
                || errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()
                || errorCode == NXToyErrorCode.TOYSERVER_EXTERNAL_TOKEN_EXPIRED.getCode();
    }

    // ------------------------------------------------------------------ login

    /**
     * The login types offered: the game's (NPOptions), else the service's.
     */
    public List<Integer> getLoginTypes() {
        // The list kept in the preferences. initialize puts DEFAULT_LOGIN_TYPES there when it is
        // empty.
        return NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList();
    }

    /**
     * Shows the login select screen with the login types offered.
     */
    public void showLogin(Activity activity, NPListener listener) {
        NPLoginSelectDialog dialog = NPLoginSelectDialog.newInstance(activity, getLoginTypes());
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPLoginSelectDialog.TAG);
    }

    /**
     * Logs in with a login type. The current account goes along (npsn): logging in to another
     * account in use answers USING_NPSN_USER_NEED_RESOLVE. GameCenter uses the player id of the
     * session (loginWithGCID, linkGCIDToNPSN).
     */
    public void login(Activity activity, int loginType, NPListener listener) {
        // checkingTerms wraps the listener, so the terms check runs after the game has heard the
        // result. A GameCenter type may be turned into Google by the
        // googleSignInInsteadOfGcidLogin option.
        signInWith(activity, loginType, NXToySessionManager.getInstance().getSession().getNpsn(), checkingTerms(activity, listener));
    }

    /**
     * GameCenter login with the player id the game got from the game platform.
     */
    public void loginWithGCID(Activity activity, String gcId, NPListener listener) {
        // A null or empty gcId falls back to the session's. With neither, the answer is
        // NOT_FOUND_LOGIN_INFO and no request is sent.
        signIn(LoginTypeGameCenter, gcId, NXToySessionManager.getInstance().getSession().getNpsn(), checkingTerms(activity, listener));
    }

    /**
     * Like login; the listeners of registerResultListener hear the result too.
     */
    public void changeAccount(Activity activity, int loginType, final NPListener listener) {
        signInWith(activity, loginType, NXToySessionManager.getInstance().getSession().getNpsn(), checkingTerms(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The caller hears the result first, then the registered listeners.
                listener.onResult(result);
                List<NPListener> others;
                synchronized (resultListeners) {
                    // Copied under the lock, so a listener may register or unregister from its own
                    // onResult without disturbing the loop.
                    others = new ArrayList<>(resultListeners);
                }
                for (NPListener other : others) {
                    // Skipped when the caller also registered itself, so it hears the result once.
                    if (other != listener) {
                        other.onResult(result);
                    }
                }
            }
        }));
    }

    public void registerResultListener(NPListener listener) {
        synchronized (resultListeners) {
            // A listener is kept only once, however often it is registered.
            if (!resultListeners.contains(listener)) {
                resultListeners.add(listener);
            }
        }
    }

    public void unregisterResultListener(NPListener listener) {
        synchronized (resultListeners) {
            resultListeners.remove(listener);
        }
    }

    /**
     * The login that answered USING_NPSN_USER_NEED_RESOLVE is done again on its own, leaving the
     * current account; if it fails, the current account stays.
     */
    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        // A guest account has no sign-in plug-in to log out.
        resolveAlreadyLoginedUser(activity, getLoginType() != LoginTypeGuest, listener);
    }

    /**
     * notGuest tells whether the account left behind is a member account; its sign-in plug-in is
     * logged out once the other account is in.
     */
    public void resolveAlreadyLoginedUser(Activity activity, boolean notGuest, final NPListener listener) {
        HashMap<String, Object> pending = NXToySessionManager.getInstance().getSession().getTempUserLoginInfo();
        if (pending == null) {
            listener.onResult(notFoundLoginInfo());
            return;
        }
        NXLog.debug("resolveAlreadyLoginedUser notGuest:" + notGuest + " pending:" + pending);
        final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        // Read before the sign-in replaces the session.
        final int leftLoginType = getLoginType();
        // Backed up before the sign-in overwrites the session's pending login. A failure restores
        // the backup.
        sessionManager.backupToLastSession();
        // npsn 0 sends the pending login without the current account. For a plug-in's type, signIn
        // continues with the id and password kept in pending.
        signIn(getInt(pending, KEY_MEM_TYPE), (String) pending.get(KEY_GCID), 0, checkingTerms(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // checkingTerms calls this before its terms check, so that check sees the session
                // as left here.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    sessionManager.removeLastSession();
                    // The plug-in is logged out only when the new account's type differs. With the
                    // same type, it now serves the new account.
                    if (notGuest && leftLoginType != getLoginType()) {
                        logoutAuthPlugin(leftLoginType);
                    }
                } else {
                    sessionManager.restoreLastSession();
                    // Written back, because signIn saved the session with the new pending login.
                    sessionManager.save();
                }
                listener.onResult(result);
            }
        }));
    }

    /**
     * Takes back the withdrawal of the account whose login answered
     * WITHDRAWAL_PROCESSING_BY_THE_USER, and logs in with it.
     */
    public void recoverUser(Activity activity, NPListener listener) {
        HashMap<String, Object> pending = NXToySessionManager.getInstance().getSession().getTempUserLoginInfo();
        if (pending == null) {
            listener.onResult(notFoundLoginInfo());
            return;
        }
        int memType = getInt(pending, KEY_MEM_TYPE);
        String gcId = (String) pending.get(KEY_GCID);
        NXToyCommonPreferenceController prefCtl = NXToyCommonPreferenceController.getInstance();
        NXToyRequest request;
        // A GameCenter account is recovered by its player id, and the other types by their kept
        // member id and password.
        if (memType == LoginTypeGameCenter) {
            request = new NXToyRecoverUserWithGcidRequest(gcId, prefCtl.getUUID(), memType, prefCtl.getTermsApiVer());
        } else {
            // A sign-in plug-in's login kept its member id and password; a guest has none.
            request = new NXToyRecoverUserRequest(pending.containsKey(KEY_MEM_ID) ? (String) pending.get(KEY_MEM_ID) : "",
                    pending.containsKey(KEY_MEM_PW) ? (String) pending.get(KEY_MEM_PW) : "",
                    memType, prefCtl.getUUID(), prefCtl.getTermsApiVer());
        }
        // A successful recovery becomes the session like any login, and its terms are checked.
        post(request, loginResultListener(memType, gcId, checkingTerms(activity, listener)));
    }

    public void logout(final NPListener listener) {
        post(new NXToyLogoutSVCRequest(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // Only on success are push, the plug-in and the session cleared. A failed logout
                // leaves everything as it was.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXPPush.unregisterPush();
                    // Reads the login type from the session, so it must run before remove().
                    logoutAuthPlugin(getLoginType());
                    NXToySessionManager.getInstance().remove();
                }
                listener.onResult(result);
            }
        });
    }

    public void getUserInfo(NPListener listener) {
        // The advertising id is null while the lookup from the start is still running, or when ad
        // tracking is limited.
        post(new NXToyGetUserInfoRequest(null, NXToyCommonPreferenceController.getInstance().getAdvertisingId()), listener);
    }

    /**
     * Guest logins go with the device's uuid, GameCenter logins with the player id; the other
     * types come with their sign-in plug-ins.
     */
    private void signIn(int loginType, String gcId, long npsn, NPListener listener) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NXToyCommonPreferenceController prefCtl = NXToyCommonPreferenceController.getInstance();
        NXToyRequest request;
        if (loginType == LoginTypeGuest) {
            // A guest is identified by the device's uuids, with empty id and password. An npsn of
            // 0 goes as "0", meaning no current account.
            request = new NXToySignInRequest(String.valueOf(npsn), "", "", prefCtl.getUUID(), prefCtl.getUUID2(),
                    loginType, prefCtl.getTermsApiVer(), optionalBody());
        } else if (loginType == LoginTypeGameCenter) {
            if (NXStringUtil.isNull(gcId)) {
                gcId = sessionManager.getSession().getGcId();
            }
            if (NXStringUtil.isNull(gcId)) {
                listener.onResult(notFoundLoginInfo());
                return;
            }
            request = new NXToySignInWithGCIDRequest(String.valueOf(npsn), gcId, prefCtl.getUUID(), prefCtl.getUUID2(),
                    loginType, prefCtl.getTermsApiVer(), optionalBody());
        } else {
            // A sign-in plug-in's pending login (resolve) goes on with the id and password it gave.
            HashMap<String, Object> kept = sessionManager.getSession().getTempUserLoginInfo();
            // Only a kept login of the same type that carries an id goes on. Any other case is
            // answered UNSUPPORTED without a request.
            if (kept != null && getInt(kept, KEY_MEM_TYPE) == loginType && kept.get(KEY_MEM_ID) != null) {
                signInMember(loginType, (String) kept.get(KEY_MEM_ID), (String) kept.get(KEY_MEM_PW), npsn, listener);
                return;
            }
            listener.onResult(new NXToyLoginResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                    "Login type not supported", "Login type " + loginType + " is not supported yet."));
            return;
        }

        // Kept before the request, so recoverUser and resolveAlreadyLoginedUser can repeat this
        // login after the server's answer. A new map drops any id and password kept before.
        HashMap<String, Object> pending = new HashMap<>();
        pending.put(KEY_MEM_TYPE, loginType);
        // A guest login leaves gcId null, so the key is left out.
        if (gcId != null) {
            pending.put(KEY_GCID, gcId);
        }
        sessionManager.getSession().setTempUserLoginInfo(pending);
        sessionManager.save();

        post(request, loginResultListener(loginType, gcId, listener));
    }

    /**
     * A successful login becomes the session: its npsn, token and login type.
     */
    private NPListener loginResultListener(final int loginType, final String gcId, final NPListener listener) {
        return new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyLoginResult.ResultSet login = ((NXToyLoginResult) result).result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    NXToySession current = sessionManager.getSession();
                    // A fresh session. Only the service id, global flag and npa code carry over,
                    // so the previous account's e-mail, account id and pending login are gone.
                    NXToySession session = new NXToySession();
                    session.setServiceId(current.getServiceId());
                    session.setGlobal(current.isGlobal());
                    session.setNpaCode(current.getNpaCode());
                    session.setNpsn(login.npSN);
                    session.setNPToken(login.npToken);
                    session.setUMKey(login.umKey);
                    session.setType(loginType);
                    session.setGcId(gcId);
                    session.setLoginTermsList(login.termsAgree);
                    sessionManager.setSession(session);
                    // Push: this device's push token goes to the push server.
                    NXPPush.registerPush(initializedApplication);
                }
                // Heard after the session is set, so the listener already reads the new login type
                // and npsn.
                listener.onResult(result);
            }
        };
    }

    private NXToyRequestOptionalBody optionalBody() {
        return new NXToyRequestOptionalBody(Build.MODEL, Build.DEVICE, NPMapWrapper.base64JSONClientMetadata(), null, null);
    }

    private static NXToyResult notFoundLoginInfo() {
        return new NXToyLoginResult(NXToyErrorCode.NOT_FOUND_LOGIN_INFO.getCode(),
                "Login info not found", "There is no pending login to go on with.");
    }

    // ------------------------------------------------------------------ sign-in plug-ins

    /**
     * The sign-in plug-in of a login type (e-mail, NX.com, Google, Lego ID) holding the current
     * session as its extra data; null for the types logged in without one, and for Lego ID without
     * its manifest settings.
     */
    private NPAuthPlugin getAuthPlugin(Context context, int loginType) {
        // Plug-ins are made for the application context, so none holds on to an activity.
        Context application = context.getApplicationContext();
        NPAuthPlugin plugin;
        // Under the lock, so two threads can't make two plug-ins of one type.
        synchronized (authPlugins) {
            // Plug-ins live as long as the application they were made for.
            if (authPluginsApplication != application) {
                authPlugins.clear();
                authPluginsApplication = application;
            }
            plugin = authPlugins.get(loginType);
            if (plugin == null) {
                if (loginType == LoginTypeEmail) {
                    plugin = new NPEmail(application);
                } else if (loginType == LoginTypeNXCom) {
                    plugin = new NPNexonCom(application);
                } else if (loginType == LoginTypeGoogle) {
                    plugin = new NPGoogleSignIn(application);
                } else if (loginType == LoginTypeLegoId) {
                    // NPLegoId's constructor throws without its manifest settings. Nothing is
                    // cached then, so the next call tries again.
                    try {
                        plugin = new NPLegoId(application);
                    } catch (Exception e) {
                        NXLog.error("Lego ID is not set up: " + e.getMessage());
                        return null;
                    }
                } else {
                    // Types without a plug-in, such as guest and GameCenter, are not cached and
                    // return null.
                    return null;
                }
                authPlugins.put(loginType, plugin);
            }
        }
        // The current session goes to the plug-in on every call, whether it was just made or
        // cached.
        plugin.setExtraData(NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession()));
        return plugin;
    }

    /**
     * Logs in through the login type's sign-in plug-in, or as signIn does for the types without
     * one. E-mail and NX.com sign in to the service in their dialogs and hand back the answer
     * ("toyresult"); Google and Lego ID hand back the player's id and token, which sign in here.
     */
    private void signInWith(Activity activity, final int loginType, final long npsn, final NPListener listener) {
        // With the googleSignInInsteadOfGcidLogin option on, a GameCenter login signs in with Google.
        if (loginType == LoginTypeGameCenter && getOptions().isGoogleSignInInsteadOfGcidLogin()) {
            // LoginTypeGoogle doesn't match the check above, so this recursion stops after one
            // step. The session's type becomes Google.
            signInWith(activity, LoginTypeGoogle, npsn, listener);
            return;
        }
        NPAuthPlugin plugin = getAuthPlugin(activity, loginType);
        if (plugin == null) {
            // With no plug-in (guest, GameCenter, or Lego ID not set up), signIn answers
            // UNSUPPORTED for member types unless a login of that type is pending.
            signIn(loginType, null, npsn, listener);
            return;
        }
        plugin.login(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle data) {
                // The dialog has already signed in to the service. Its answer goes through
                // loginResultListener instead of a second request.
                if (data != null && data.containsKey(NPEmail.KEY_TOY_RESULT)) {
                    // An empty session text gives a blank session, so no id or password is kept.
                    String json = data.getString(NPEmail.KEY_TOY_SESSION);
                    final NXToySession dialogSession = NXStringUtil.isNull(json) ? new NXToySession()
                            : NXJsonUtil.fromObject(json, NXToySession.class);
                    // Resolve and recover go on with the id and password the dialog kept.
                    HashMap<String, Object> kept = dialogSession.getTempUserLoginInfo();
                    keepPendingLogin(loginType, kept == null ? null : (String) kept.get(KEY_MEM_ID),
                            kept == null ? null : (String) kept.get(KEY_MEM_PW));
                    // A dialog login has no GameCenter id, so gcId is null.
                    loginResultListener(loginType, null, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            // The session keeps the address (e-mail policy) and id the dialog signed in with.
                            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                                // Runs after loginResultListener has replaced the session, so
                                // these values land on the new account.
                                sessionManager.getSession().setEmailId(dialogSession.getEmailId());
                                sessionManager.getSession().setAccountId(dialogSession.getAccountId());
                                sessionManager.save();
                            }
                            listener.onResult(result);
                        }
                    }).onResult(toyResult(errorCode, errorText, data, NXToyLoginResult.class));
                } else if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // A success without "toyresult" carries the provider's id and access token.
                    // These go in as the member id and password.
                    signInMember(loginType, data.getString("KEY_ID"), data.getString("KEY_ACCESSTOKEN"), npsn, listener);
                } else {
                    // errorText becomes both texts of the result.
                    listener.onResult(new NXToyLoginResult(errorCode, errorText, errorText));
                }
            }
        });
    }

    /** Signs in to the service with a member id and password (or a provider's id and token). */
    private void signInMember(int loginType, String memId, String memPw, long npsn, NPListener listener) {
        NXToyCommonPreferenceController prefCtl = NXToyCommonPreferenceController.getInstance();
        // Kept before posting, so resolve and recover can repeat this login with the same id and
        // password.
        keepPendingLogin(loginType, memId, memPw);
        post(new NXToySignInRequest(String.valueOf(npsn), memId, memPw, prefCtl.getUUID(), prefCtl.getUUID2(),
                loginType, prefCtl.getTermsApiVer(), optionalBody()), loginResultListener(loginType, null, listener));
    }

    private void keepPendingLogin(int loginType, String memId, String memPw) {
        HashMap<String, Object> pending = new HashMap<>();
        pending.put(KEY_MEM_TYPE, loginType);
        if (memId != null) {
            pending.put(KEY_MEM_ID, memId);
            pending.put(KEY_MEM_PW, memPw);
        }
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        sessionManager.getSession().setTempUserLoginInfo(pending);
        sessionManager.save();
    }

    private void logoutAuthPlugin(int loginType) {
        // Needs the application from the SDK start; before that, there is nothing to log out.
        // getAuthPlugin makes the plug-in if it isn't cached yet.
        NPAuthPlugin plugin = initializedApplication == null ? null : getAuthPlugin(initializedApplication, loginType);
        if (plugin != null) {
            plugin.logout(initializedApplication, null);
        }
    }

    /** The dialog's answer ("toyresult") as a result of the type, else one made of the code. */
    private static <T extends NXToyResult> T toyResult(int errorCode, String errorText, Bundle data, Class<T> type) {
        // data may be null, for example from a plug-in that answers only with a code.
        String json = data == null ? null : data.getString(NPEmail.KEY_TOY_RESULT);
        if (NXStringUtil.isNotNull(json)) {
            return NXJsonUtil.fromObject(json, type);
        }
        // Without a dialog answer, the result is built from the code, with errorText as both
        // texts.
        return type.cast(NXNetworkUtil.makeErrorResult(errorCode, errorText, errorText, type));
    }

    /**
     * The profile the sign-in plug-in of the session's login type gives (e-mail: id and address;
     * Google: id, name, address, picture; Lego ID: also age, birthday and gender).
     */
    public void getSNSUserInfo(final NPListener listener) {
        // Null before the SDK start and for login types without a plug-in. Both answer
        // UNSUPPORTED.
        NPAuthPlugin plugin = initializedApplication == null ? null : getAuthPlugin(initializedApplication, getLoginType());
        if (plugin == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Login type not supported",
                    "Login type " + getLoginType() + " has no sign-in plug-in."));
            return;
        }
        plugin.getUserInfo(initializedApplication, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle data) {
                listener.onResult(new NPAuthUserInfoResult(errorCode, errorText, data));
            }
        });
    }

    /**
     * The npsn of an e-mail or NX.com account, found with its id and password typed into the
     * plug-in's dialog (no login, no sign-up).
     */
    public void queryNpsn(Activity activity, int loginType, final NPListener listener) {
        NPAuthPlugin plugin = getAuthPlugin(activity, loginType);
        NPAuthListener answer = new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle data) {
                listener.onResult(toyResult(errorCode, errorText, data, NXToyNpsnResult.class));
            }
        };
        // Also false for a null plug-in, so a type without one gets UNSUPPORTED.
        if (plugin instanceof NPEmail) {
            ((NPEmail) plugin).queryNpsn(activity, answer);
        } else if (plugin instanceof NPNexonCom) {
            ((NPNexonCom) plugin).queryNpsn(activity, answer);
        } else {
            listener.onResult(new NXToyNpsnResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Login type not supported",
                    "Login type " + loginType + " has no npsn lookup."));
        }
    }

    /** The Nexon SN of an NX.com account, found with its id and password typed into the dialog. */
    public void getNexonSN(Activity activity, final NPListener listener) {
        ((NPNexonCom) getAuthPlugin(activity, LoginTypeNXCom)).getNexonSN(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle data) {
                listener.onResult(toyResult(errorCode, errorText, data, NXToyNexonSNResult.class));
            }
        });
    }

    // ------------------------------------------------------------------ account calls

    /** Withdraws the account from the service; the session is closed. */
    public void unregisterService(final NPListener listener) {
        post(new NXToyUnregisterSVCRequest(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // Only on success is the local session removed. A failed withdrawal keeps the
                    // login.
                    NXToySessionManager.getInstance().remove();
                }
                listener.onResult(result);
            }
        });
    }

    /** The npsns of the service's members with these member ids of one login type. */
    public void getNPSNs(int memType, List<String> memIDs, NPListener listener) {
        // Stays 0 when the session's service id isn't numeric. The request still goes out with 0.
        int svcID = 0;
        try {
            svcID = Integer.parseInt(NXToySessionManager.getInstance().getSession().getServiceId());
        } catch (NumberFormatException e) {
            NXLog.error("service id is not a number:" + e.getMessage());
        }
        post(new NXToyGetNPSNsRequest(memType, memIDs, svcID), listener);
    }

    /** The country of the device's network as the server sees it (getCountry() is the kept one). */
    public void getCountryFromServer(Activity activity, NPListener listener) {
        // mcc first here, as in the country request at the start.
        int[] mccMnc = getMccMnc(activity);
        post(new NXToyGetCountryRequest(mccMnc[0], mccMnc[1]), listener);
    }

    public void registerFbBizToken(String fbId, String fbBizToken, NPListener listener) {
        post(new NXPRegisterFbBizTokenRequest(fbId, fbBizToken), listener);
    }

    public void checkPaidGoogleAccount(String googleID, NPListener listener) {
        post(new NXToyCheckPaidGoogleAccountRequest(googleID), listener);
    }

    public void linkPaidGoogleAccount(String googleID, NPListener listener) {
        post(new NXToyLinkPaidGoogleAccountRequest(googleID), listener);
    }

    public void isNewGCID(String gcId, NPListener listener) {
        post(new NXToyIsNewGCIDRequest(gcId), listener);
    }

    /** Links a GameCenter player id to the current account, which can then log in with it. */
    public void linkGCIDToNPSN(final String gcId, final NPListener listener) {
        post(new NXToyLinkGCIDToNPSNRequest(gcId), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // Kept in the session, so a later GameCenter login can use it without passing
                    // a gcId.
                    sessionManager.getSession().setGcId(gcId);
                    sessionManager.save();
                }
                listener.onResult(result);
            }
        });
    }

    public void linkMemIDtoNPSN(String memID, int memType, NPListener listener) {
        post(new NXToyLinkMemIDtoNPSNRequest(memID, memType), listener);
    }

    /**
     * Asks for a new npToken for the logged-in account and keeps it in the session.
     */
    public void createNPToken(final NPListener listener) {
        post(new NXToyCreateNPTokenRequest(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // The new token replaces the old one only on success. A failure keeps the old
                    // token.
                    sessionManager.getSession().setNPToken(((NXToyCreateTokenResult) result).result.npToken);
                    sessionManager.save();
                }
                listener.onResult(result);
            }
        });
    }

    /**
     * Enters the store with the store's client id (NexonStore.initialize sets it).
     */
    public void enterStore(NPListener listener) {
        post(new NXToyEnterRequest(NexonStore.getClientId()), listener);
    }

    public void unlinkMemIDtoNPSN(int memType, NPListener listener) {
        post(new NXToyUnlinkMemIDtoNPSNRequest(memType), listener);
    }

    public void getNexonSNByNaverChannel(String passwd, NPListener listener) {
        post(new NXToyGetNexonSNByNaverChannelRequest(passwd), listener);
    }

    /** @deprecated friends of an extra membership; kept for old games. */
    @Deprecated
    public void getFriends(String memToken, String memID, int memType, String filter, NPListener listener) {
        post(new NXToyGetFriendsOfExtraMembershipRequest(memToken, memID, memType, filter), listener);
    }

    /** @deprecated coupons are entered on the web. */
    @Deprecated
    public void putCouponPin(String cpPin, NPListener listener) {
        post(new NXToyPutCouponPinRequest(cpPin), listener);
    }

    /** @deprecated the client id comes with the EnterToy answer. */
    @Deprecated
    public void getClientID(NPListener listener) {
        post(new NXToyGetIDRequest(), listener);
    }

    /** @deprecated the migration of the current account to a stored one. */
    @Deprecated
    public void getMigrationInfo(String storedAccount, String storedType, NPListener listener) {
        // The npsn of the current session, 0 when no one is logged in.
        post(new NXToyGetMigrationInfoRequest(NXToySessionManager.getInstance().getSession().getNpsn(),
                storedAccount, storedType), listener);
    }

    /** @deprecated replaced by the EnterToy of the SDK start. */
    @Deprecated
    public void getInitData(NPListener listener) {
        post(new NXToyGetInitDataRequest(), listener);
    }

    // ------------------------------------------------------------------ account menu, backup and restore

    /**
     * The account menu: the current login type, changing or linking the account and, for Game
     * Center accounts, linking another device. Results are tagged ShowAccountMenu.
     */
    public void showAccountMenu(Activity activity, NPListener listener) {
        new NPAccountMenuDialog(activity, listener).show();
    }

    /**
     * Shows a code that moves this guest account's data to another device (showDataRestore
     * there). Other accounts get BACKUP_NOT_GUEST_USER; closing the code answers BACKUP_CANCEL.
     */
    public void showDataBackup(final Activity activity, final String title, final NPListener listener) {
        // Decided on the device, so no request goes out for other login types.
        if (getLoginType() != LoginTypeGuest) {
            listener.onResult(new NXToyResult(NXToyErrorCode.BACKUP_NOT_GUEST_USER.getCode(),
                    "Only a guest account is backed up", "Login type " + getLoginType() + " keeps its data itself.",
                    NXToyRequestTag.DataBackup.getValue()));
            return;
        }
        post(new NXToyCreateMGTokenRequest(), new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Tagged DataBackup, so the game can tell this failure from the dialog's own
                    // answers.
                    result.requestTag = NXToyRequestTag.DataBackup.getValue();
                    listener.onResult(result);
                    return;
                }
                NPDataBackupDialog dialog = NPDataBackupDialog.newInstance(activity, title,
                        ((NXToyCreateMGTokenResult) result).result.mgToken);
                // On success the listener hears the dialog's outcome, not this token result.
                dialog.setResultListener(listener);
                dialog.showDialog(activity, NPDataBackupDialog.TAG);
            }
        });
    }

    /**
     * Takes the code of showDataBackup: the account it was made for becomes this device's guest
     * account. Results are tagged DataRestore.
     */
    public void showDataRestore(Activity activity, String title, NPListener listener) {
        NPDataRestoreDialog dialog = NPDataRestoreDialog.newInstance(activity, title);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPDataRestoreDialog.TAG);
    }

    // ------------------------------------------------------------------ banners and promotion

    /** The full-screen banners of groupCode; the listener hears a failure, clicks and the close. */
    public void showBanner(Activity activity, int groupCode, NPBannerListener listener) {
        NXBannerManager.getInstance(activity).showBanner(activity, groupCode, listener);
    }

    /** The banner kept from the service's EnterToy answer, shown when the game is left. */
    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        NXBannerManager.getInstance(activity).showEndingBanner(activity, listener);
    }

    public void getPromotion(String placementId, NPListener listener) {
        post(new NXToyGetPromotionRequest(placementId), listener);
    }

    // ------------------------------------------------------------------ boards, web pages, CS and share

    public void showNotice(Activity activity) {
        // Null means no close listener.
        showNotice(activity, null);
    }

    /** The notice board; closeListener (may be null) hears when it is closed. */
    public void showNotice(Activity activity, NPCloseListener closeListener) {
        NPNoticeDialog dialog = NPNoticeDialog.newInstance(activity);
        dialog.setCloseListener(closeListener);
        dialog.showDialog(activity, NPNoticeDialog.TAG);
    }

    public void showFAQ(Activity activity) {
        NPFAQDialog.newInstance(activity).showDialog(activity, NPFAQDialog.TAG);
    }

    /** The forum forumId (-1: the forum's front page). */
    public void showForum(Activity activity, int forumId) {
        NPForumDialog.newInstance(activity, forumId).showDialog(activity, NPForumDialog.TAG);
    }

    public void showToday(Activity activity, int groupCode) {
        NPShowTodayDialog.newInstance(activity, groupCode).showDialog(activity, NPShowTodayDialog.TAG);
    }

    public void showEvent(Activity activity, String url) {
        NPEventWebDialog.newInstance(activity, url).showDialog(activity, NPEventWebDialog.TAG);
    }

    public void showWeb(Activity activity, String title, String url) {
        NPWebDialogTitleBar.newInstance(activity, title, url).showDialog(activity, NPWebDialogTitleBar.TAG);
    }

    /** The web shop shopId; the listener gets each item the page hands back (NXToyWebShopResult's meta). */
    public void showWebShop(Activity activity, int shopId, NPListener listener) {
        NPShopDialog dialog = NPShopDialog.newInstance(activity, shopId);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPShopDialog.TAG);
    }

    /** The 1:1 inquiry page; metaData is the game's JSON the page gets with the device's info. */
    public void showCS(Activity activity, String metaData) {
        NPCSDialog.newInstance(activity, metaData).showDialog(activity, NPCSDialog.TAG);
    }

    /** The share targets; the listener gets the chosen one (NXToyShareResult's shareAppNo). */
    public void share(Activity activity, String title, String content, String url, NPListener listener) {
        NPShareDialog dialog = NPShareDialog.newInstance(activity, title, content, url);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPShareDialog.TAG);
    }

    // ------------------------------------------------------------------ plate (settings menu) and its screens

    /**
     * The plate menu of group (0 is the base plate). What its items do (meta items, backup,
     * restore, push settings) and a failed fetch reach the listener.
     */
    public void showPlate(Activity activity, int group, Map<String, Object> params, NPPlateListener listener) {
        NXToyPlateManager.getInstance(activity).showPlate(activity, group, params, listener);
    }

    /** The customer service with the game's rating; a global service shows plate group 0 instead. */
    public void showCustomerService(Activity activity, Map<String, Object> params) {
        NXToyPlateManager.getInstance(activity).showCustomerService(activity, params);
    }

    /** The plate's customer-center item: the customer service. */
    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        showCustomerService(activity, params);
    }

    /** The terms of the plate ("baseplate"), each opening its text page. */
    public void showTermsList(Activity activity, String title) {
        NXToyPlateManager.getInstance(activity).showTermsList(activity, title);
    }

    /** The login type of the signed-in account. */
    public void showMyAccount(Activity activity, String title) {
        NXToyPlateManager.getInstance(activity).showMyAccount(activity, title);
    }

    /** The game's rating information. */
    public void showGameInfo(Activity activity) {
        NXToyPlateManager.getInstance(activity).showGameInfo(activity);
    }

    // ------------------------------------------------------------------ push

    /**
     * Ad push consent on push version 1: 1 agrees, another value refuses. The answer is an
     * NXToyOnPushResult or NXToyOffPushResult.
     */
    public void setPushAgreement(int agree, NPListener listener) {
        NXPPolicyManager.getInstance().setPushPolicy(initializedApplication, agree, listener);
    }

    /**
     * The ad, night and game push consent on push version 2: an NXToyGetPushPolicyResult.
     */
    public void getPushPolicy(NPListener listener) {
        NXPPolicyManager.getInstance().getPushPolicy(initializedApplication, listener);
    }

    /**
     * Changes the push consent on push version 2; with ad push refused, night push is refused too.
     */
    public void setPushPolicy(NXPPushPolicies policies, NPListener listener) {
        NXPPolicyManager.getInstance().setPushPolicy(initializedApplication, policies, listener);
    }

    /**
     * Registers a push token the game got itself (a login registers this device's GCM token).
     */
    public void registerPush(String token) {
        NXPPush.registerPush(initializedApplication, token);
    }

    /**
     * The push settings screen of the service's push and policy versions; option (may be null)
     * names its title and items.
     */
    public void showPushSetting(Activity activity, NXPPushMenuOption option, NPListener listener) {
        NXPPush.showPushSettingDialog(activity, option, listener);
    }

    /** The push and SMS settings screen (push version 1). */
    public void showPushNSmsSetting(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().showPushNSmsSetting(activity, listener);
    }

    /** The ad and night push settings screen (push version 2). */
    public void showPolicySettings(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().showPolicySettings(activity, listener);
    }

    // ------------------------------------------------------------------ terms and policies

    /**
     * At the start (loginTerms null) and after a login, terms a logged-in account has not answered
     * open the agree-terms screen (version 1: NPAgreeTermsDialog, else NPTermsDialog); the outcome
     * is only logged. Before a login the game shows the terms itself (showTermsOfAgree); those
     * answers stand for the login's terms, and the server gets them for the account.
     */
    private void checkTerms(final Activity activity, final List<NXToyTerm> loginTerms) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // No account, with npsn 0 or not logged in. This is the case at the start before any
        // login.
        if (session.getNpsn() == 0 || session.getType() == LoginTypeNotLogined) {
            return;
        }
        final NXPTermsManager termsManager = NXPTermsManager.getInstance();
        NPListener check = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXLog.error("getTermsList failed:" + result);
                    return;
                }
                final List<NXToyTerm> terms = ((NXToyTermsListResult) result).result.terms;
                termsManager.checkAdditionalTermsFromEnterToy(activity, terms, 1, new NPListener() {
                    @Override
                    public void onResult(NXToyResult termsResult) {
                        NXLog.debug("terms check:" + termsResult);
                        // Answered without the screen, but not on the server: the answers kept before the login.
                        if (termsResult.requestTag == NXToyRequestTag.EnterToy.getValue() && !termsManager.checkLoginTermsList(loginTerms)) {
                            // Reuses this listener, so the agree's answer is logged too.
                            termsManager.agree(activity, terms, this);
                        }
                    }
                });
            }
        };
        // Null at the start, so the server's terms list is used. After a login, the list is built
        // from the login's own terms.
        if (loginTerms == null) {
            termsManager.getTermsList(check);
        } else {
            termsManager.getTermsList(loginTerms, check);
        }
    }

    /** After a successful login, the result reaches listener and the login's terms are checked. */
    private NPListener checkingTerms(final Activity activity, final NPListener listener) {
        return new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The game hears the result before the terms check, which may open a screen
                // afterwards.
                listener.onResult(result);
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // Only successful answers are cast. Every path wrapped here answers with an
                    // NXToyLoginResult.
                    checkTerms(activity, ((NXToyLoginResult) result).result.termsAgree);
                }
            }
        };
    }

    /** The terms screen before a login: the answers are kept on the device (SaveTermsOfAgree). */
    public void showTermsOfAgree(Activity activity, NPListener listener) {
        NXPTermsManager.getInstance().showTermsOfAgree(activity, listener);
    }

    public void getTermsList(NPListener listener) {
        NXPTermsManager.getInstance().getTermsList(listener);
    }

    /** Sends the answers (termID, isAgree) to terms. */
    public void agreeTerms(Activity activity, List<NXToyTerm> terms, NPListener listener) {
        NXPTermsManager.getInstance().agree(activity, terms, listener);
    }

    /** The text of one term, full screen. */
    public void showTerms(Activity activity, int termID) {
        NXPTermsManager.getInstance().showTerms(activity, termID);
    }

    /** The policies of a type ("terms", "purchase") for the device's network (NXToyPolicyResult). */
    public void getPolicy(String type, NPListener listener) {
        NXPPolicyManager.getInstance().getPolicyListV1(initializedApplication, type, listener);
    }

    public void validatePolicy(int policyCode, Map<String, Object> data, NPListener listener) {
        NXPPolicyManager.getInstance().validatePolicy(policyCode, data, listener);
    }

    public void getSmsEnabled(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().getSmsEnabled(activity, listener);
    }

    public void getEmailPolicy(NPListener listener) {
        NXPPolicyManager.getInstance().getEmailPolicy(listener);
    }

    public void putEmailPolicy(String email, NPListener listener) {
        NXPPolicyManager.getInstance().putEmailPolicy(email, listener);
    }

    public void deleteEmailPolicy(String email, NPListener listener) {
        NXPPolicyManager.getInstance().deleteEmailPolicy(email, listener);
    }

    public void getPhoneNumberPolicy(Activity activity, String phoneNumber, NPListener listener) {
        NXPPolicyManager.getInstance().getPhoneNumberPolicy(activity, phoneNumber, listener);
    }

    public void putPhoneNumberPolicy(String phoneNumber, NPListener listener) {
        NXPPolicyManager.getInstance().putPhoneNumberPolicy(phoneNumber, listener);
    }

    public void deletePhoneNumberPolicy(String phoneNumber, NPListener listener) {
        NXPPolicyManager.getInstance().deletePhoneNumberPolicy(phoneNumber, listener);
    }

    public void getFundsSettlementPolicy(Activity activity, NPListener listener) {
        NXPPolicyManager.getInstance().getFundsSettlementPolicy(activity, listener);
    }

    /** Gives the birth month (yyyyMM) of the funds-settlement policy. */
    public void putFundsSettlementPolicy(Activity activity, String birth, NPListener listener) {
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(activity, birth, listener);
    }

    /** The purchase age check of the funds-settlement policy before buying an item. */
    public void showFundsSettlement(Activity activity, String itemName, String itemPrice, NPListener listener) {
        NXPPolicyManager.getInstance().showFundsSettlement(activity, itemName, itemPrice, listener);
    }

    // ------------------------------------------------------------------ analytics

    public void sendFunnel(Activity activity, String funnelName, String funnelInfo) {
        NexonLog.getInstance().sendFunnel(activity, funnelName, funnelInfo);
    }

    public void sendNXLog(Activity activity, String type, String logData) {
        NexonLog.getInstance().sendNXLog(activity, type, logData);
    }

    public void reportCustomEvent(String eventType, Map<String, Object> fields) {
        NPMapWrapper.reportCustomEvent(eventType, toJSONObject(fields));
    }

    public void reportRevenueEvent(String productId, String displayedPrice, String priceLocale, String receiptId,
                                   String storeId, String paymentType, Map<String, Object> fields) {
        NPMapWrapper.reportRevenueEvent(productId, displayedPrice, priceLocale, receiptId, storeId, paymentType,
                toJSONObject(fields));
    }

    public void setFieldDefaultValues(Map<String, Object> fieldDefaultValues) {
        NPMapWrapper.setFieldDefaultValues(toJSONObject(fieldDefaultValues));
    }

    private static JSONObject toJSONObject(Map<String, Object> fields) {
        // A null map gives an empty object, so the events still go out.
        return fields == null ? new JSONObject() : new JSONObject(fields);
    }

    // ------------------------------------------------------------------ helpers

    private static void post(NXToyRequest request, final NPListener listener) {
        // The listener hears every result, success or error, as the postman answers it.
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /** {mcc, mnc} of the network operator; 0 when there is none. */
    private static int[] getMccMnc(Context context) {
        int[] mccMnc = new int[]{0, 0};
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        // Needs at least one mnc digit after the 3-digit mcc. For example, "45005" gives mcc 450
        // and mnc 5, since leading zeros drop.
        if (operator != null && operator.length() > 3) {
            try {
                mccMnc[0] = Integer.parseInt(operator.substring(0, 3));
                // If only this part fails to parse, mcc keeps its value and mnc stays 0.
                mccMnc[1] = Integer.parseInt(operator.substring(3));
            } catch (NumberFormatException e) {
                NXLog.error("network operator is not numeric:" + operator);
            }
        }
        return mccMnc;
    }

    private static String getManifestServiceId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A purely numeric manifest value is stored as an integer, and getString returns null
            // for it. A value like "NPA_123" reads as a string.
            String serviceId = info.metaData == null ? null : info.metaData.getString("NPAServiceID");
            // The prefix is removed, so initialize adds "NPA_" back once.
            return serviceId == null ? null : serviceId.replace("NPA_", "");
        } catch (PackageManager.NameNotFoundException e) {
            NXLog.error("no NPAServiceID:" + e.getMessage());
            return null;
        }
    }

    /** Numbers of the temporary login info come back as doubles once it went through JSON. */
    private static int getInt(HashMap<String, Object> map, String key) {
        Object value = map.get(key);
        // Missing and non-number values give LoginTypeNotLogined. A value of 3.0 gives 3.
        return value instanceof Number ? ((Number) value).intValue() : LoginTypeNotLogined;
    }
}
