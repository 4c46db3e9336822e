/*
 * Builds a POST request for /sdk/migrationForGcid.nx that sends mgToken together with gcId under
 * COMMON crypto in both directions, with NXToyMigrationForGcidResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationForGcidResult;

public class NXToyMigrationForGcidRequest extends NXToyBoltRequest {

    public NXToyMigrationForGcidRequest(String mgToken, String gcId){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/migrationForGcid.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        // The body is NXToyMigrationRequest's single mgToken key plus gcId. Both strings are
        // stored as given, nulls included.
        map.put("mgToken", mgToken);
        map.put("gcId", gcId);

        super.setMessageBody(map);

        super.setResultClass(NXToyMigrationForGcidResult.class);
    }
}
