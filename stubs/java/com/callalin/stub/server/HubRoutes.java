// Part of the stand-in for the game's servers (see ToyStubServer): the hub's login rule.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.Map;

/**
 * The sign-in paths of AuthRoutes (listed before this class), with the rule of a device that is
 * already signed in: when the npsn header names an account and the guest uuid or Game Center id
 * belongs to another one, the answer is 1202 (USING_NPSN_USER_NEED_RESOLVE). The client then signs
 * in again without its npsn (NPAccount.resolveAlreadyLoginedUser). Other logins pass unchanged.
 */
public class HubRoutes implements ToyRoutes {

    @Override
    public void register(RouteTable table) {
        checkSignedInAccount(table, "/sdk/signIn.nx");
        checkSignedInAccount(table, "/sdk/signInWithGCID.nx");
    }

    private static void checkSignedInAccount(RouteTable table, String path) {
        final Route signIn = table.find("POST", path);
        table.bolt("POST", path, signIn.encryptType, signIn.decryptType, call -> {
            ToyStubState.Account owner = owner(call);
            if (call.npsn != 0 && call.state.accountByNpsn(call.npsn) != null && owner != null && owner.npsn != call.npsn) {
                return Reply.error(NXToyErrorCode.USING_NPSN_USER_NEED_RESOLVE.getCode(),
                        "The device is signed in to another account.");
            }
            return signIn.handler.handle(call);
        });
    }

    /** The account of the guest uuid or the Game Center id, or null. */
    private static ToyStubState.Account owner(Call call) {
        String gcId = call.param("gcId");
        if (gcId != null) {
            synchronized (call.state.members) {
                for (Map.Entry<Long, AuthRoutes.Member> entry : call.state.members.entrySet()) {
                    if (gcId.equals(entry.getValue().gcId)) {
                        return call.state.accountByNpsn(entry.getKey());
                    }
                }
            }
            return null;
        }
        if (call.intParam("memType", 0) == NXToyLoginType.LoginTypeGuest.getValue()) {
            return call.state.accountByUuid(call.param("uuid"));
        }
        return null;
    }
}
