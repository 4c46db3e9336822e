/*
 * Builds a POST request for /sdk/linkPaidGoogleAccount.nx that sends one googleID under NPSN
 * crypto in both directions, with NXToyLinkPaidGoogleAccountResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyLinkPaidGoogleAccountResult;

public class NXToyLinkPaidGoogleAccountRequest extends NXToyBoltRequest {
    public NXToyLinkPaidGoogleAccountRequest(String googleID){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/linkPaidGoogleAccount.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        super.setRequestHeader();

        // The body holds only googleID, stored as passed with no null or format check, so a null
        // argument is sent as a null-valued entry.
        HashMap<String,Object> map = new HashMap<>();
        map.put("googleID", googleID);

        super.setMessageBody(map);

        super.setResultClass(NXToyLinkPaidGoogleAccountResult.class);
    }
}
