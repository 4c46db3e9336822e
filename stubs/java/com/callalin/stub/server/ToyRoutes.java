// Part of the stand-in for the game's servers (see ToyStubServer).
package com.callalin.stub.server;

/**
 * The paths of one area (core, auth, push, store, ...). Each area writes one class and lists it
 * with one line in ToyStubServer.ROUTES.
 */
public interface ToyRoutes {
    void register(RouteTable table);
}
