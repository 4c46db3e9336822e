/*
 * Builds a POST to /sdk/validatePolicy.nx that sends an integer policy and a data map supplied by
 * the caller. It uses NPSN crypto both ways and reads the reply as NXToyValidatePolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

public class NXToyValidatePolicyRequest extends NXToyBoltRequest {
    /**
     * These public string constants are not referenced anywhere in this class, and the constructor
     * reads none of them.
     */
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD = "method";
    public static final String CODE_VALIDATE_POLICY_DATA_PHONE = "phone";
    public static final String CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE = "isTermsAgree";
    public NXToyValidatePolicyRequest( int policy, Map< String, Object > data ) {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/validatePolicy.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put( "policy", policy );
        // The data map is nested as-is under the key "data", beside the integer policy. Its keys
        // and values are set entirely by the caller.
        bodyArguments.put( "data", data );
        super.setMessageBody( bodyArguments );
        super.setResultClass( NXToyValidatePolicyResult.class );
    }
}
