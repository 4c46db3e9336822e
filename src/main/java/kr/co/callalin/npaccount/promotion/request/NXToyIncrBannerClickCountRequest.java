/*
 * Builds the POST request that reports a banner click to /sdk/incrBannerClickCount.nx, sending the
 * group code, banner serial number and click type in the body.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;

public class NXToyIncrBannerClickCountRequest extends NXToyBoltRequest
{
    public NXToyIncrBannerClickCountRequest(String groupCode, int bannerSN, int clickType)
    {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/incrBannerClickCount.nx");
        encryptType = NXToyCryptoType.COMMON;
        // Unlike the banner list and promotion requests, only the outgoing body uses COMMON
        // crypto, and the response decrypt type is NONE.
        decryptType = NXToyCryptoType.NONE;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        bodyArguments.put("groupCode", groupCode);
        bodyArguments.put("bannerSN", bannerSN);
        bodyArguments.put("clickType", clickType);
        super.setMessageBody(bodyArguments);
        // The base NXToyResult is the expected result class, so no typed payload is declared for
        // this call.
        super.setResultClass(NXToyResult.class);
    }
}
