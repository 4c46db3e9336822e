/*
 * Builds a POST request for /sdk/getTermsList.nx that sends a method string and a termsApiVer
 * number under COMMON crypto in both directions, with NXToyTermsListResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

public class NXToyGetTermsListRequest extends NXToyBoltRequest {

    /**
     * METHOD_BASEPLATE and METHOD_APP are the values offered for the method argument, but the
     * constructor passes any string through unchecked.
     */
    public static final String METHOD_BASEPLATE = "baseplate";
    public static final String METHOD_APP = "app";

    public NXToyGetTermsListRequest(String method, int termsApiVer){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getTermsList.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        map.put("method", method);
        // Example: ("app", 2) produces the body method "app", termsApiVer 2, with the int boxed to
        // Integer.
        map.put("termsApiVer", termsApiVer);

        super.setMessageBody(map);

        super.setResultClass(NXToyTermsListResult.class);
    }
}
