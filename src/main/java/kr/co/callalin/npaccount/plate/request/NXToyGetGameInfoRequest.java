/*
 * Describes the game-info call: a POST with no body to /sdk/getGameInfo.nx that is encrypted and
 * decrypted with the COMMON crypto type. Its response is parsed into NXToyGameInfoResult, the type
 * showGameInfo casts it to.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

public class NXToyGetGameInfoRequest extends NXToyBoltRequest {
	
	public NXToyGetGameInfoRequest(){
		
		super();
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToURI("/sdk/getGameInfo.nx");
		encryptType = NXToyCryptoType.COMMON;
		decryptType = NXToyCryptoType.COMMON;
		super.setRequestHeader();

		super.setResultClass(NXToyGameInfoResult.class);
	}
}
