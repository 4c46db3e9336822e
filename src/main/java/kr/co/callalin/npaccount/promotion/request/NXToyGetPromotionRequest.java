/*
 * Builds the POST request that fetches a promotion for one placement. It targets
 * /sdk/getPromotion.nx, uses COMMON crypto in both directions, sends placementId as the only body
 * field and expects an NXToyPromotionResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyPromotionResult;

public class NXToyGetPromotionRequest extends NXToyBoltRequest
{
    public NXToyGetPromotionRequest(String placementId)
    {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getPromotion.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        // HashMap accepts null values, so a null placementId is put into the body as is rather
        // than rejected here.
        bodyArguments.put("placementId", placementId);
        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyPromotionResult.class);
    }
}
