/*
 * Builds a POST request that sends one coupon PIN to the putCouponPin endpoint, uses NPSN
 * encryption in both directions and maps the reply onto NXToyPutCouponResult.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyPutCouponResult;

public class NXToyPutCouponPinRequest extends NXToyBoltRequest {
    public NXToyPutCouponPinRequest(String cpPin) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/putCouponPin.nx");
        super.encryptType = NXToyCryptoType.NPSN;
        super.decryptType = NXToyCryptoType.NPSN;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The PIN is the only body field and is stored exactly as given, so a null cpPin becomes a
        // null entry.
        bodyArguments.put("cpPin", cpPin);

        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyPutCouponResult.class);
    }
}
