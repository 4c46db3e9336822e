/*
 * Builds a POST request to the getMigrationInfo endpoint that carries the current account, a
 * stored account and the stored account's type. It uses the COMMON crypto type in both directions
 * and maps the reply onto NXToyMigrationInfoResult.
 */
package kr.co.callalin.npaccount.auth.request.deprecated;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationInfoResult;

public class NXToyGetMigrationInfoRequest extends NXToyBoltRequest {
    public NXToyGetMigrationInfoRequest(long currentAccount, String storedAccount, String storedType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToURI("/sdk/getMigrationInfo.nx");
        super.encryptType = NXToyCryptoType.COMMON;
        super.decryptType = NXToyCryptoType.COMMON;
        super.setRequestHeader();

        HashMap<String, Object> bodyArguments = new HashMap<>();
        // The body keys differ from the parameter names: currentAccount is sent as "current"
        // (boxed to a Long) and storedAccount as "stored".
        bodyArguments.put("current", currentAccount);
        bodyArguments.put("stored", storedAccount);
        bodyArguments.put("storedType", storedType);

        super.setMessageBody(bodyArguments);

        super.setResultClass(NXToyMigrationInfoResult.class);
    }
}
