/*
 * Builds a POST to /sdk/unregisterSVC.nx that has no body, uses NPSN crypto both ways and reads
 * the reply as NXToyUnregisterSVCResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyUnregisterSVCResult;

public class NXToyUnregisterSVCRequest extends NXToyBoltRequest {
    public NXToyUnregisterSVCRequest() {
        super.setMethod( NXToyRequestMethod.POST );
        super.addPathToURI("/sdk/unregisterSVC.nx");
        encryptType = NXToyCryptoType.NPSN;
        decryptType = NXToyCryptoType.NPSN;
        // This constructor adds no body arguments and no extra header fields beyond
        // setRequestHeader.
        super.setRequestHeader();
        super.setResultClass( NXToyUnregisterSVCResult.class );
    }
}
