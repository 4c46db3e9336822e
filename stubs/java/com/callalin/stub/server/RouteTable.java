// Part of the stand-in for the game's servers (see ToyStubServer).
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The routes of a running server, by "METHOD path" (the path without its query).
 */
public final class RouteTable {

    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** A path of the API server (NXToyBoltRequest). */
    public Route bolt(String method, String path, NXToyCryptoType encryptType, NXToyCryptoType decryptType, Route.Handler handler) {
        return add(new Route(method, path, Route.Kind.BOLT, encryptType, decryptType, handler));
    }

    /** A path of the push server (NXToyPushRequest). */
    public Route push(String method, String path, Route.Handler handler) {
        return add(new Route(method, path, Route.Kind.PUSH, NXToyCryptoType.NONE, NXToyCryptoType.NONE, handler));
    }

    /** A path of the store server (NXToyStoreRequest). */
    public Route store(String method, String path, Route.Handler handler) {
        return add(new Route(method, path, Route.Kind.STORE, NXToyCryptoType.NONE, NXToyCryptoType.NONE, handler));
    }

    /** A path any other HTTP client calls. */
    public Route plain(String method, String path, Route.Handler handler) {
        return add(new Route(method, path, Route.Kind.PLAIN, NXToyCryptoType.NONE, NXToyCryptoType.NONE, handler));
    }

    Route find(String method, String path) {
        return routes.get(method + " " + path);
    }

    private Route add(Route route) {
        routes.put(route.method + " " + route.path, route);
        return route;
    }
}
