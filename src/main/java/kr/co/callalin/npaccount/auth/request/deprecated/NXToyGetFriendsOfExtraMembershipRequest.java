/*
 * Builds a POST request to the getFriendsOfExtraMembership endpoint. It encrypts the body and
 * decrypts the reply with the NPSN crypto type, and binds the reply to NXToyFriendsResult.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyFriendsResult;

public class NXToyGetFriendsOfExtraMembershipRequest extends NXToyBoltRequest {
    public NXToyGetFriendsOfExtraMembershipRequest(String memToken, String memID, int memType, String filter) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getFriendsOfExtraMembership.nx");
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();

        // All four arguments go into the body under their own names, with memType boxed to an
        // Integer; HashMap accepts nulls, so a null argument becomes a null entry and is not
        // rejected here.
        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("memToken", memToken);
        bodyArguments.put("memID", memID);
        bodyArguments.put("memType", memType);
        bodyArguments.put("filter", filter);

        super.setMessageBody(bodyArguments);

        super.setResultClass(NXToyFriendsResult.class);
    }
}
