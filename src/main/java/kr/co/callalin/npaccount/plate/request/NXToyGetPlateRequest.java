/*
 * Describes the plate call for one group: a POST to /sdk/getPlate.nx that uses COMMON crypto both
 * ways. Its response is parsed into NXToyPlateInfoResult.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.plate.result.NXToyPlateInfoResult;

public class NXToyGetPlateRequest extends NXToyBoltRequest {

	public NXToyGetPlateRequest(int plateGrp){

		super();
		super.setMethod(NXToyRequestMethod.POST);
		super.addPathToURI("/sdk/getPlate.nx");
		encryptType = NXToyCryptoType.COMMON;
		decryptType = NXToyCryptoType.COMMON;
		super.setRequestHeader();

		// The group goes in under the "group" key, so group 0 gives a map holding group → 0.
		// showPlate puts the same number on the plate it builds from the reply.
		HashMap<String,Object> bodyArguments = new HashMap<String,Object>();
		bodyArguments.put("group",plateGrp);
		super.setMessageBody(bodyArguments);

		super.setResultClass(NXToyPlateInfoResult.class);
	}
}
