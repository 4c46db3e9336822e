/*
 * Builds a POST request for /sdk/getTerms.nx that may carry a term ID, with NXToyTermResult as its
 * result class. It encrypts with COMMON but names NONE as its decrypt type.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyTermResult;

public class NXToyGetTermsRequest extends NXToyBoltRequest {

    public NXToyGetTermsRequest(int termID){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getTerms.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.NONE;

        // Only positive IDs are sent. termID 7 gives a body holding termID 7, while 0 or -1 skips
        // setMessageBody entirely.
        if(termID > 0){

            HashMap<String,Object> map = new HashMap<>();

            map.put("termID", termID);

            super.setMessageBody(map);
        }

        // Here the header is set after the body, the reverse of the order used by the other
        // requests in this package.
        super.setRequestHeader();



        super.setResultClass(NXToyTermResult.class);
    }
}
