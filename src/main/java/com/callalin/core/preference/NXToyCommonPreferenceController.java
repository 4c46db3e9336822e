/*
 * Keeps device, service, user-choice and option values in one private SharedPreferences file
 * behind a singleton created on first getInstance. initialize must run first: until preference is
 * set, the private helpers make every getter return its default and every setter store nothing.
 * initialize also reads the app's version code and creates the random uuid and uuid2 only when
 * they are missing, so they persist across calls and launches. Writes use commit, so each setter
 * has stored its value before it returns.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXJsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device and service values the SDK keeps in the "NXToyCommonPref" SharedPreferences. Before
 * initialize, getters give their defaults and setters keep nothing.
 */
public class NXToyCommonPreferenceController {

    /**
     * Every key lives in this one file, and values kept under a different name would not be found.
     */
    private static final String PREFERENCE_NAME = "NXToyCommonPref";

    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_SERVICE_CLIENT_ID = "serviceClientId";
    private static final String KEY_SERVICE_TITLE = "serviceTitle";
    private static final String KEY_TERMS_API_VER = "termsApiVer";
    private static final String KEY_POLICY_API_VER = "policyApiVer";
    private static final String KEY_PUSH_SERVICE_VERSION = "pushServiceVersion";
    private static final String KEY_PUSH_AGREE = "pushAgree";
    private static final String KEY_CUSTOMER_SERVICE = "customerService";
    /**
     * Prefix keys: the stored key is the prefix plus the npsn, locale or sn, e.g. npsn 42 gives
     * "hasPhoneNumber_42", one entry each.
     */
    private static final String KEY_HAS_PHONE_NUMBER = "hasPhoneNumber_";
    private static final String KEY_IS_TERMS_OF_AGREE = "isTermsOfAgree";
    private static final String KEY_SAVE_TERMS = "saveTerms";
    private static final String KEY_ADDITIONAL_TERMS_AGREE = "additionalTermsAgree";
    private static final String KEY_OPTION_USE_MEMBERSHIPS = "optionUseMemberships";
    private static final String KEY_SKIP_PUSH_AGREE = "skipPushAgree";
    private static final String KEY_GOOGLE_SIGN_IN_INSTEAD_OF_GCID = "googleSignInInsteadOfGcidLogin";
    private static final String KEY_USE_NGSM = "useNgsm";
    private static final String KEY_DEFAULT_LOGIN_TYPE_LIST = "defaultLoginTypeList";
    private static final String KEY_BASE_PLATE = "basePlate_";
    private static final String KEY_NOT_SHOW_DATE_FOR_BANNER = "notShowDateForBanner_";
    private static final String KEY_ENDING_BANNER = "endingBanner";

    /**
     * Null until initialize. Every read and write checks it.
     */
    private SharedPreferences preference;
    /**
     * 0 until initialize, and still 0 if reading the package info throws.
     */
    private int appVersionCode;

    /**
     * The JVM creates the instance when getInstance first touches this holder, and only once.
     */
    private static class SingleTone {
        private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();
    }

    public static NXToyCommonPreferenceController getInstance() {
        return SingleTone.instance;
    }

    /**
     * Opens the preferences, reads the app version and makes the two device uuids the first time.
     */
    public void initialize(Context context) {
        // Set before the uuid checks; otherwise getString would give "" and setUUID would store
        // nothing.
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            NXLog.error("Can not read app version : " + e.getMessage());
        }
        // Only a missing or empty uuid is replaced, so an existing one is kept.
        if (getString(KEY_UUID, "").isEmpty()) {
            setUUID(UUID.randomUUID().toString());
        }
        if (getString(KEY_UUID2, "").isEmpty()) {
            setUUID2(UUID.randomUUID().toString());
        }
    }

    // Device

    public String getOs() {
        return "android";
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getUUID() {
        return getString(KEY_UUID, "");
    }

    public void setUUID(String uuid) {
        putString(KEY_UUID, uuid);
    }

    public String getUUID2() {
        return getString(KEY_UUID2, "");
    }

    public void setUUID2(String uuid2) {
        putString(KEY_UUID2, uuid2);
    }

    /** Never null; empty until the advertising id is known. */
    public String getAdvertisingId() {
        return getString(KEY_ADVERTISING_ID, "");
    }

    public void setAdvertisingId(String advertisingId) {
        putString(KEY_ADVERTISING_ID, advertisingId);
    }

    /** "ko_KR" form; the device's locale until one is set. */
    public String getLocale() {
        // The default follows Locale.getDefault().toString(). ko_KR gives "ko_KR", while a locale
        // the enum lacks, such as de_AT or "zh_CN_#Hans" with a script, gives "en_US".
        return getString(KEY_LOCALE, NXLocale.getLocaleCode(Locale.getDefault().toString()).getLocaleCode());
    }

    public void setLocale(String locale) {
        putString(KEY_LOCALE, locale);
    }

    /** "KR" form; the device's country until one is set. */
    public String getCountry() {
        // A default locale with an empty country gives "US".
        return getString(KEY_COUNTRY, NXLocale.getCountryCode(Locale.getDefault().getCountry()).getCountryCode());
    }

    public void setCountry(String country) {
        putString(KEY_COUNTRY, country);
    }

    // Service

    public String getServiceClientId() {
        return getString(KEY_SERVICE_CLIENT_ID, "");
    }

    public void setServiceClientId(String serviceClientId) {
        putString(KEY_SERVICE_CLIENT_ID, serviceClientId);
    }

    public String getServiceTitle() {
        return getString(KEY_SERVICE_TITLE, "");
    }

    public void setServiceTitle(String serviceTitle) {
        putString(KEY_SERVICE_TITLE, serviceTitle);
    }

    public int getTermsApiVer() {
        return getInt(KEY_TERMS_API_VER, 0);
    }

    public void setTermsApiVer(int termsApiVer) {
        putInt(KEY_TERMS_API_VER, termsApiVer);
    }

    public int getPolicyApiVer() {
        return getInt(KEY_POLICY_API_VER, 0);
    }

    public void setPolicyApiVer(int policyApiVer) {
        putInt(KEY_POLICY_API_VER, policyApiVer);
    }

    /** The push service version of the EnterToy answer (1 or 2); 2 until one is kept. */
    public int getPushServiceVersion() {
        // Unlike the other int values, the default here is 2, not 0.
        return getInt(KEY_PUSH_SERVICE_VERSION, 2);
    }

    public void setPushServiceVersion(int pushServiceVersion) {
        putInt(KEY_PUSH_SERVICE_VERSION, pushServiceVersion);
    }

    /** Never null; empty until the customer service info is stored. */
    public String getCustomerService() {
        return getString(KEY_CUSTOMER_SERVICE, "");
    }

    public void setCustomerService(String customerService) {
        putString(KEY_CUSTOMER_SERVICE, customerService);
    }

    /** The cached plate list (JSON) of a locale. */
    public String getBasePlate(String localeCode) {
        return getString(KEY_BASE_PLATE + localeCode, "");
    }

    public void setBasePlate(String localeCode, String basePlate) {
        putString(KEY_BASE_PLATE + localeCode, basePlate);
    }

    public String getEndingBanner() {
        return getString(KEY_ENDING_BANNER, "");
    }

    public void setEndingBanner(String endingBanner) {
        putString(KEY_ENDING_BANNER, endingBanner);
    }

    /** The day ("yyyyMMdd") on which the user asked not to see banner sn again. */
    public String getNotShowDateForBanner(int sn) {
        return getString(KEY_NOT_SHOW_DATE_FOR_BANNER + sn, "");
    }

    public void setNotShowDateForBanner(int sn, String date) {
        putString(KEY_NOT_SHOW_DATE_FOR_BANNER + sn, date);
    }

    // User choices

    public int getPushAgree() {
        return getInt(KEY_PUSH_AGREE, 0);
    }

    public void setPushAgree(int pushAgree) {
        putInt(KEY_PUSH_AGREE, pushAgree);
    }

    public boolean getHasPhoneNumberFlag(long npsn) {
        // Reads the preference directly with the same null guard, so it is false before
        // initialize.
        return preference != null && preference.getBoolean(KEY_HAS_PHONE_NUMBER + npsn, false);
    }

    public void setHasPhoneNumberFlag(long npsn, boolean hasPhoneNumber) {
        if (preference != null) {
            preference.edit().putBoolean(KEY_HAS_PHONE_NUMBER + npsn, hasPhoneNumber).commit();
        }
    }

    public boolean getIsTermsOfAgree() {
        return preference != null && preference.getBoolean(KEY_IS_TERMS_OF_AGREE, false);
    }

    public void setIsTermsOfAgree(boolean isTermsOfAgree) {
        if (preference != null) {
            preference.edit().putBoolean(KEY_IS_TERMS_OF_AGREE, isTermsOfAgree).commit();
        }
    }

    public String getSaveTerms() {
        return getString(KEY_SAVE_TERMS, "");
    }

    public void setSaveTerms(String saveTerms) {
        putString(KEY_SAVE_TERMS, saveTerms);
    }

    public void setAdditionalTermsAgree(String additionalTermsAgree) {
        putString(KEY_ADDITIONAL_TERMS_AGREE, additionalTermsAgree);
    }

    // Options

    /**
     * The game's login types as a JSON list; none set yet is an empty list.
     */
    public String getOptionUseMemberships() {
        // getDefaultLoginTypeList treats exactly "[]" as unset, so this default sends it to the
        // stored default list.
        return getString(KEY_OPTION_USE_MEMBERSHIPS, "[]");
    }

    public void setOptionUseMemberships(String optionUseMemberships) {
        putString(KEY_OPTION_USE_MEMBERSHIPS, optionUseMemberships);
    }

    public int getSkipPushAgree() {
        return getInt(KEY_SKIP_PUSH_AGREE, 0);
    }

    public void setSkipPushAgree(int skipPushAgree) {
        putInt(KEY_SKIP_PUSH_AGREE, skipPushAgree);
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return getInt(KEY_GOOGLE_SIGN_IN_INSTEAD_OF_GCID, 0);
    }

    public void setGoogleSignInInsteadOfGcidLogin(int googleSignInInsteadOfGcidLogin) {
        putInt(KEY_GOOGLE_SIGN_IN_INSTEAD_OF_GCID, googleSignInInsteadOfGcidLogin);
    }

    public int getUseNgsm() {
        return getInt(KEY_USE_NGSM, 0);
    }

    public void setUseNgsm(int useNgsm) {
        putInt(KEY_USE_NGSM, useNgsm);
    }

    /** The login types offered: the game's (the options'), else the ones set here; empty until set. */
    public List<Integer> getDefaultLoginTypeList() {
        // The game's list wins unless it is exactly "[]". Options "[1,2]" give [1,2] even when a
        // default list is stored, while options "[]" with a stored "[3]" give [3].
        String json = getOptionUseMemberships();
        if (json.equals("[]")) {
            json = getString(KEY_DEFAULT_LOGIN_TYPE_LIST, "");
        }
        // Neither list set gives a new empty list, not null.
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        return NXJsonUtil.fromObject(json, new TypeToken<ArrayList<Integer>>() {}.getType());
    }

    public void setDefaultLoginTypeList(List<Integer> loginTypeList) {
        // Stored as JSON through NXJsonUtil and read back through the same class in
        // getDefaultLoginTypeList.
        putString(KEY_DEFAULT_LOGIN_TYPE_LIST, NXJsonUtil.toJsonString(loginTypeList));
    }

    private String getString(String key, String defaultValue) {
        // The default is returned both before initialize and when the key is absent.
        return preference == null ? defaultValue : preference.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        if (preference != null) {
            // commit writes synchronously on the calling thread, and its boolean result is not
            // checked.
            preference.edit().putString(key, value).commit();
        }
    }

    private int getInt(String key, int defaultValue) {
        return preference == null ? defaultValue : preference.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        if (preference != null) {
            preference.edit().putInt(key, value).commit();
        }
    }
}
