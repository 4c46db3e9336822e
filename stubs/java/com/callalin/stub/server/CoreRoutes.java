// Part of the stand-in for the game's servers (see ToyStubServer): the request layer's own path.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import java.util.HashMap;
import java.util.Map;

/**
 * /sdk/createNPToken.nx: the postman's token refresh. A known npsn gets a new npToken, which the
 * server accepts from then on.
 */
public class CoreRoutes implements ToyRoutes {

    @Override
    public void register(RouteTable table) {
        table.bolt("POST", "/sdk/createNPToken.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            if (call.state.accountByNpsn(call.npsn) == null) {
                return Reply.error(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "Unknown npsn " + call.npsn + ".");
            }
            Map<String, Object> result = new HashMap<>();
            result.put("npToken", call.state.issueToken(call.npsn));
            return Reply.ok(result);
        }).withoutToken();
    }
}
