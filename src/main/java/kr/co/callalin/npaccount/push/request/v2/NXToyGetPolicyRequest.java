package kr.co.callalin.npaccount.push.request.v2;

import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;

import kr.co.callalin.npaccount.push.result.v2.NXToyGetPolicyResult;

/**
 * Reads the push policy over GET, sending its arguments in the query string rather than a body.
 */
public class NXToyGetPolicyRequest extends NXToyPushRequest {

    public NXToyGetPolicyRequest(String svcID, String npToken){

        // set common
        super.setMethod(NXToyRequestMethod.GET);
        // The token is URL-encoded and the service ID is not; a null becomes the text "null".
        super.addPathToURI("/sdk/push/policy?svcID=" + svcID +"&npToken=" + Uri.encode(npToken));

        // set result
        super.setResultClass(NXToyGetPolicyResult.class);
    }
}
