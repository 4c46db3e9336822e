/*
 * Builds the POST request for the banner list of one banner group. It targets
 * /sdk/getBannerList.nx, sets COMMON crypto for both the request and the response, sends groupCode
 * as the only body field and expects an NXToyBannerListResult.
 */
package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.promotion.result.NXToyBannerListResult;

public class NXToyGetBannerListRequest extends NXToyBoltRequest
{
    public NXToyGetBannerListRequest(int groupCode)
    {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getBannerList.nx");
        encryptType = NXToyCryptoType.COMMON;
        decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<String, Object>();
        // groupCode goes into the body as an int, while the click-count request sends the same
        // field name as a String.
        bodyArguments.put("groupCode", groupCode);
        super.setMessageBody(bodyArguments);
        super.setResultClass(NXToyBannerListResult.class);
    }
}
