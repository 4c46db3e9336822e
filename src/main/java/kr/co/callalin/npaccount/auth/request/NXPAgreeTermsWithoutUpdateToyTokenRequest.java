/*
 * Builds the POST request to /sdk/agreeTermsWithoutUpdateToyToken.nx that records term agreements,
 * with NPSN encryption both ways. The constructor sets the method, path and crypto types, then the
 * base headers. It then sets a body holding a trimmed copy of the terms and the terms API version,
 * and last the result class used to parse the reply.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyBoltRequest {
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(final int termsApiVer, final List<NXToyTerm> terms) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/agreeTermsWithoutUpdateToyToken.nx");
        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();

        List<NXToyTerm> tmpLists = new ArrayList<>();

        for (NXToyTerm toyTerms : terms)
        {
            // Each term is copied rather than sent as is, so the caller's objects stay untouched
            // and only termID, isAgree and isUpdate carry over. terms must not be null, and an
            // empty list sends an empty terms array.
            NXToyTerm tmpTerm = new NXToyTerm();
            tmpTerm.termID = toyTerms.termID;
            tmpTerm.isAgree = toyTerms.isAgree;
            tmpTerm.isUpdate = toyTerms.isUpdate;

            // The text fields are blanked so the body carries only the agreement state, not the
            // term wording.
            tmpTerm.contents = "";
            tmpTerm.title = "";

            tmpLists.add(tmpTerm);
        }

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("terms", tmpLists);
        bodyArguments.put("termsApiVer", termsApiVer);

        this.setMessageBody(bodyArguments);

        this.setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }

}
