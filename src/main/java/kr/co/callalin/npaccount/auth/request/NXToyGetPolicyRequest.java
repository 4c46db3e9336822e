/*
 * Builds a POST request for /sdk/getPolicy.nx that sends mcc, mnc and a policy type string under
 * NPSN crypto in both directions. It also offers string constants for the type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;

public class NXToyGetPolicyRequest extends NXToyBoltRequest {

    /**
     * The four TYPE_POLICY_* constants are the values offered for the type argument. The
     * constructor never checks type against them, so any string, null included, goes into the body
     * as given.
     */
    public static final String TYPE_POLICY_SIGNUP = "signup"; //회원가입
    public static final String TYPE_POLICY_SIGNIN = "signin"; //로그인
    public static final String TYPE_POLICY_PURCHASE = "purchase"; //구매
    public static final String TYPE_POLICY_TERMS = "terms"; //약관

    public NXToyGetPolicyRequest(int mcc, int mnc, String type){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getPolicy.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        HashMap<String,Object> map = new HashMap<>();
        map.put("mcc", mcc);
        map.put("mnc", mnc);
        // Example: new NXToyGetPolicyRequest(1, 2, TYPE_POLICY_TERMS) yields a body with mcc 1,
        // mnc 2 and type "terms".
        map.put("type", type);

        super.setMessageBody(map);

        super.setResultClass(NXToyPolicyResult.class);
    }
}
