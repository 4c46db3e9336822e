/*
 * Bridges string-named calls from a Unity script to the NPAccountForUnity singleton. Each
 * constructor only makes sure the singleton has been obtained for the activity, with or without a
 * service ID. ExecuteMethod checks the method name against a fixed set of names. A getter name
 * stores its result in the matching public field, which the caller reads after the call returns.
 * showEndingBanner runs with the callback, and any other name is passed unchanged to the
 * singleton's own ExecuteMethod.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;

public class NPAccountForUnityObject {
    /**
     * Calls getInstance only for its effect and throws away the returned object; ExecuteMethod
     * looks the singleton up again on every call.
     */
    public NPAccountForUnityObject(Activity activity) {
        NPAccountForUnity.getInstance(activity);
    }

    /**
     * Same as the one-argument constructor, but also passes serviceID to getInstance.
     */
    public NPAccountForUnityObject(Activity activity, String serviceID) {
        NPAccountForUnity.getInstance(activity, serviceID);
    }

    /**
     * Output fields: each holds the value last fetched by its ExecuteMethod branch and keeps the
     * language default (0, false or null) until that branch runs.
     */
    public int country;
    public int locale;
    public int loginType;
    public boolean isEnableGamePlatform;
    public String uuid;
    public String mapNexonDeviceId;
    public String npOptionJsonStr;
    public String getMapFieldDefaultValues;
    public String mapJsonClientMetadata;
    public String countryLetterCode;

    //-------------------------------[FOR UNITY SDK]------------------------------------
    public void ExecuteMethod(Activity activity, String method, String arguments, String callback) {

        // None of the intercepted branches use arguments, and only showEndingBanner and the final
        // else pass callback on.
        if (method.equals("showEndingBanner")){
            NPAccountForUnity.getInstance(activity).showEndingBanner(activity, callback);
        }
        else if (method.equals("loadCountry")) {
            // Country and locale are stored as their numeric codes, not as the objects the
            // singleton returns.
            country = NPAccountForUnity.getInstance(activity).getCountry().getCountryCodeNumber();
        } else if (method.equals("loadLocale")) {
            locale = NPAccountForUnity.getInstance(activity).getLocale().getLocaleCodeNumber();
        } else if (method.equals("loadLoginType")) {
            loginType = NPAccountForUnity.getInstance(activity).getLoginType();
        } else if (method.equals("loadUUID")) {
            uuid = NPAccountForUnity.getInstance(activity).getUUID();
        } else if (method.equals("isEnableGamePlatform")) {
            isEnableGamePlatform = NPAccountForUnity.getInstance(activity).isEnableGamePlatform();
        } else if (method.equals("getMapNexonDeviceId")) {
            mapNexonDeviceId = NPAccountForUnity.getInstance(activity).getMapNexonDeviceId();
        } else if (method.equals("getOptions")) {
            npOptionJsonStr = NPAccountForUnity.getInstance(activity).getNpOptionJsonStr();
        } else if (method.equals("getMapFieldDefaultValues")) {
            getMapFieldDefaultValues = NPAccountForUnity.getInstance(activity).getMapFieldDefaultValues();
        }  else if (method.equals("getMapJsonClientMetadata")) {
            mapJsonClientMetadata = NPAccountForUnity.getInstance(activity).getMapJsonClientMetadata();
        }else if (method.equals("getCountryLetterCode")) {
            countryLetterCode = NPAccountForUnity.getInstance(activity).getCountryLetterCode();
        } else {
            // Any name not matched above is forwarded here, including one that differs only in
            // letter case, so a new branch above takes that name away from the singleton.
            NPAccountForUnity.getInstance(activity).ExecuteMethod(activity, method, arguments, callback);
        }

    }
}
