// Part of the stand-in for the game's servers (see ToyStubServer): the Lego ID partner-token path.
package com.callalin.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Lego ID account server's partner token (NPLegoIdAccessToken:
 * GET https://account2.lego.com/account/v1/partnertoken/<experience>.json with the SDK's cookies)
 * for the experience of the manifest's LEGO_EXPERIENCE. A request carrying the LEGOSESSION cookie
 * the Lego ID stand-in sets gets {"Token": ...} for that session; without it 401.
 */
public class SignInRoutes implements ToyRoutes {

    /** The manifest's LEGO_EXPERIENCE. */
    public static final String LEGO_EXPERIENCE = "returners";

    private static final String SESSION_COOKIE = "LEGOSESSION=";

    @Override
    public void register(RouteTable table) {
        table.plain("GET", "/account/v1/partnertoken/" + LEGO_EXPERIENCE + ".json", call -> {
            String session = null;
            String cookies = call.header("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    if (cookie.trim().startsWith(SESSION_COOKIE)) {
                        session = cookie.trim().substring(SESSION_COOKIE.length());
                    }
                }
            }
            if (session == null || session.isEmpty()) {
                return Reply.status(401, error("No LEGO ID session"));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("Token", "lego-partner-token-" + session);
            return Reply.json(body);
        });
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Message", message);
        return body;
    }
}
