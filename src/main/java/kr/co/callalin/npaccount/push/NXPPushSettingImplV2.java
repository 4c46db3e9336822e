/*
 * Reads and writes the user's push consent settings on the server for the current session.
 * getPolicy turns the response into an NXPPushPolicies object: entries of the push map go into the
 * ad and night slots, and every entry of the kind map goes into the game list. It then wraps that
 * object in an NXToyGetPushPolicyResult. setPolicy does the reverse, flattening the same object
 * into two key-to-enabled maps and posting them. Both report through the NPListener only when it
 * is non-null.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.interfaces.NXPPushSetting;
import kr.co.callalin.npaccount.push.request.v2.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.push.request.v2.NXToyPostPolicyRequest;
import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 유저 동의 설정을 가져오는 매니저
 */

public class NXPPushSettingImplV2 implements NXPPushSetting {

    /**
     * Keys of the push policy map: "1" fills the ad slot and "2" fills the night slot. The switch
     * in getPolicy depends on these exact values.
     */
    public static final String KEY_AD_PUSH_POLICY = "1";
    public static final String KEY_NIGHT_PUSH_POLICY = "2";
    public static final String RESPONSE_PUSH = "push";
    public static final String RESPONSE_KIND = "kind";
    public static final String RESPONSE_NAME = "name";
    public static final String RESPONSE_ENABLE = "enable";
    public static final String RESPONSE_POLICIES = "policies";

    /**
     * Fetches consent using the session's service id and nptoken. A non-null listener is called
     * once from the request callback, with either a failure result or a success result.
     */
    @Override
    public void getPolicy(Context context, final NPListener listener) {
        String serviceId = NXToySessionManager.getInstance().getSession().getServiceId();
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();

        NXToyGetPolicyRequest request = new NXToyGetPolicyRequest(serviceId, nptoken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                if( nxToyResult.errorCode != 0) {
                   NXPPushLog.d("get policy failed. errorCode:" + nxToyResult.errorCode + " , message:" + nxToyResult.errorText);
                    // Failures keep the server's code, text and detail and get the GetPushPolicy
                    // tag, like the success path, so callers can tell which request answered.
                    NXToyGetPushPolicyResult failGetPolicyResult = new NXToyGetPushPolicyResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail);
                    failGetPolicyResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
                    if (listener != null) {
                        listener.onResult(failGetPolicyResult);
                    }
                } else {
                    NXPPushPolicies nxpPushPolicies = new NXPPushPolicies();
                    // The cast relies on the postman returning the typed NXToyGetPolicyResult
                    // whenever errorCode is 0.
                    NXToyGetPolicyResult getPolicyResult = (NXToyGetPolicyResult) nxToyResult;
                    NXToyGetPolicyResult.Push push = getPolicyResult.push;
                    NXToyGetPolicyResult.PoliciesAgreeStatement policiesAgreeStatement;
                    // With no push section, the ad and night slots stay unset in nxpPushPolicies.
                    if (push != null && push.policies != null) {
                        for(String key : push.policies.keySet()) {
                            policiesAgreeStatement = push.policies.get(key);
                            // enable is a Boolean and is passed on unchanged, so a null value
                            // reaches NXPPushPolicy as null.
                            Boolean isEnable = policiesAgreeStatement.enable;
                            String pushName = policiesAgreeStatement.name;

                            NXPPushPolicy policy = new NXPPushPolicy(key, isEnable, pushName);
                            // Only keys "1" and "2" are kept. For example, a push entry under key
                            // "3" is read but then dropped by the default branch.
                            switch (key) {
                                case KEY_AD_PUSH_POLICY  :
                                    nxpPushPolicies.setAdPolicy(policy);
                                    break;
                                case KEY_NIGHT_PUSH_POLICY :
                                    nxpPushPolicies.setNightPolicy(policy);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Every kind entry goes into the game list with no key filtering, in the key
                    // set's iteration order.
                    NXToyGetPolicyResult.Kind kind = getPolicyResult.kind;
                    if(kind != null && kind.policies != null) {
                        for (String key : kind.policies.keySet()) {
                            policiesAgreeStatement = kind.policies.get(key);
                            Boolean isEnable = policiesAgreeStatement.enable;
                            String pushName = policiesAgreeStatement.name;

                            NXPPushPolicy policy = new NXPPushPolicy(key, isEnable, pushName);
                            nxpPushPolicies.putGamePolicy(policy);
                    }}

                    // The success result uses NXToyErrorCode.SUCCESS's code and the text
                    // "success", and carries the built policies in result.policies.
                    NXToyGetPushPolicyResult getPushPolicyResult = new NXToyGetPushPolicyResult(NXToyErrorCode.SUCCESS.getCode(), "success");
                    getPushPolicyResult.requestTag = NXToyRequestTag.GetPushPolicy.getValue();
                    getPushPolicyResult.result.policies = nxpPushPolicies;
                    if (listener != null) {
                        listener.onResult(getPushPolicyResult);
                    }
                }
            }
        });
    }

    /**
     * Posts the given consent as two maps, ad/night and game, along with the session's service id
     * and nptoken and ANDROID_ID as the uuid.
     */
    @Override
    public void setPolicy(Context context, @NonNull final NXPPushPolicies nxpPushPolicies, String policyVersion, final NPListener listener) {


        Map adPolicy = makeToyPolicyParams(nxpPushPolicies);
        Map gamePolicy = makeGamePolicyParams(nxpPushPolicies);

        String serviceId = NXToySessionManager.getInstance().getSession().getServiceId();
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();
        String uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        NXToyPostPolicyRequest request = new NXToyPostPolicyRequest(serviceId, nptoken, uuid, adPolicy, gamePolicy);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                // Error results are passed on unchanged, without the SetPushPolicy tag that the
                // success branch adds.
                if (nxToyResult.errorCode != 0) {
                    if(listener != null) {
                        listener.onResult(nxToyResult);
                    }
                } else {
                    nxToyResult.requestTag = NXToyRequestTag.SetPushPolicy.getValue();
                    if(listener != null) {
                        listener.onResult(nxToyResult);
                    }
                }
            }
        });
    }

    /**
     * Builds the ad/night map from policy key to enabled flag. For example, ad key "1" enabled and
     * night key "2" disabled give {"1"=true, "2"=false}. An unset slot adds no entry, and if both
     * slots share a key the night value wins.
     */
    private Map makeToyPolicyParams(NXPPushPolicies nxpPushPolicies){
        Map toyPolicies = new HashMap<String, Object>();

        NXPPushPolicy adPolicy = nxpPushPolicies.getAdPolicy();
        NXPPushPolicy nightPolicy = nxpPushPolicies.getNightPolicy();

        NXPPushLog.d( "========  toyPush setting info ======");
        if (adPolicy != null) {
            NXPPushLog.d("adPolicy index:" + adPolicy.getKey() + "  , isEnabled:" + adPolicy.isEnabled());
            toyPolicies.put(adPolicy.getKey(), adPolicy.isEnabled());
        }

        if(nightPolicy != null) {
            NXPPushLog.d("nightPolicy index:" + nightPolicy.getKey() + "  , isEnabled:" + nightPolicy.isEnabled());
            toyPolicies.put(nightPolicy.getKey(), nightPolicy.isEnabled());
        }

        return toyPolicies;
    }

    private Map makeGamePolicyParams(NXPPushPolicies nxpPushPolicies){
        Map gamePolicies = new HashMap<String, Object>();

        // Requires getGamePolicyList to return a non-null list, since the loop would throw on
        // null.
        List<NXPPushPolicy> nxpPushPolicyList = nxpPushPolicies.getGamePolicyList();
        NXPPushLog.d( "========  gamePush setting info ======");
        for( NXPPushPolicy policy : nxpPushPolicyList ){
            NXPPushLog.d( "policy index:" + policy.getKey() + "  , isEnabled:" + policy.isEnabled());
            // Policies with the same key collapse to one entry, holding the last one in list
            // order.
            gamePolicies.put(policy.getKey(), policy.isEnabled());
        }
        return gamePolicies;
    }
}
