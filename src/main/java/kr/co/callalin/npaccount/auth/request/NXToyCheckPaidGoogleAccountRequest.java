/*
 * Builds an NPSN-encrypted POST to /sdk/checkPaidGoogleAccount.nx that asks about one Google
 * account and parses the reply as NXToyCheckPaidGoogleAccountResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyCheckPaidGoogleAccountResult;

public class NXToyCheckPaidGoogleAccountRequest extends NXToyBoltRequest {
    public NXToyCheckPaidGoogleAccountRequest(final String gmail) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/checkPaidGoogleAccount.nx");

        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The gmail parameter is sent under the key googleID exactly as given, with no format
        // check.
        bodyArguments.put("googleID", gmail);

        this.setMessageBody(bodyArguments);

        this.setResultClass(NXToyCheckPaidGoogleAccountResult.class);
    }
}
