/*
 * Builds the POST to /sdk/agreeTerms.nx that sends term agreements with NPSN encryption both ways.
 * The body holds a trimmed copy of each term plus termsApiVer, and the reply is parsed as
 * NXToyAgreeTermResult. The body layout matches NXPAgreeTermsWithoutUpdateToyTokenRequest; only
 * the path and result type differ.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

public class NXToyAgreeTermsRequest extends NXToyBoltRequest {
    public NXToyAgreeTermsRequest(final int termsApiVer, final List<NXToyTerm> terms) {
        super.setMethod(NXToyRequestMethod.POST);
        this.addPathToURI("/sdk/agreeTerms.nx");
        this.encryptType = NXToyCryptoType.NPSN;
        this.decryptType = NXToyCryptoType.NPSN;

        this.setRequestHeader();
        List<NXToyTerm> tmpLists = new ArrayList<>();

        for (NXToyTerm toyTerms : terms)
        {
            // A fresh NXToyTerm per entry leaves the caller's list unchanged and copies only the
            // ID and the two flags; a null terms list fails in this loop.
            NXToyTerm tmpTerm = new NXToyTerm();
            tmpTerm.termID = toyTerms.termID;
            tmpTerm.isAgree = toyTerms.isAgree;
            tmpTerm.isUpdate = toyTerms.isUpdate;

            // The text is blanked so only the agreement state is sent.
            tmpTerm.contents = "";
            tmpTerm.title = "";

            tmpLists.add(tmpTerm);
        }

        HashMap<String, Object> bodyArguments = new HashMap<>();
        bodyArguments.put("terms", tmpLists);
        bodyArguments.put("termsApiVer", termsApiVer);

        this.setMessageBody(bodyArguments);

        this.setResultClass(NXToyAgreeTermResult.class);
    }

}
