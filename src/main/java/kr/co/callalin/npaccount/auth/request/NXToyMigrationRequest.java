/*
 * Builds a POST request for /sdk/migration.nx that sends only mgToken under COMMON crypto in both
 * directions, with NXToyMigrationResult as its result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;

public class NXToyMigrationRequest extends NXToyBoltRequest {

    public NXToyMigrationRequest(String mgToken){
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/migration.nx");

        this.encryptType = NXToyCryptoType.COMMON;
        this.decryptType = NXToyCryptoType.COMMON;

        super.setRequestHeader();


        HashMap<String,Object> map = new HashMap<>();

        // NXToyMigrationForGcidRequest sends this same key and adds gcId, while this variant sends
        // mgToken alone. A null token is stored as a null-valued entry.
        map.put("mgToken", mgToken);

        super.setMessageBody(map);

        super.setResultClass(NXToyMigrationResult.class);
    }
}
