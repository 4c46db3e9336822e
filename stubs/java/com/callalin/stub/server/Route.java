// Part of the stand-in for the game's servers (see ToyStubServer): one path the server answers.
package com.callalin.stub.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

/**
 * A method + path, the kind of client that calls it and the handler that answers. Bolt routes
 * also name the request's encrypt type (how the body and npparams arrive) and decrypt type (how
 * the reply must be encrypted).
 */
public final class Route {

    /** Who calls the path: it decides how bodies are read and how errors are written. */
    public enum Kind {
        /** NXToyBoltRequest: encrypted JSON body, npsn/npparams headers; errors {errorCode,errorText,errorDetail}. */
        BOLT,
        /** NXToyPushRequest: plain JSON; errors {errorCode,error,errorDescription}. */
        PUSH,
        /** NXToyStoreRequest: form-encoded body, X-Toy-Ticket header; errors {error_code,error,error_description}. */
        STORE,
        /** Any other HTTP client (stats, analytics, uploads, partner token): body as it comes. */
        PLAIN
    }

    /** Answers one call. May throw: the server then replies 500. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    public final String method;
    public final String path;
    public final Kind kind;
    public final NXToyCryptoType encryptType;
    public final NXToyCryptoType decryptType;
    public final Handler handler;
    boolean checksToken;

    Route(String method, String path, Kind kind, NXToyCryptoType encryptType, NXToyCryptoType decryptType, Handler handler) {
        this.method = method;
        this.path = path;
        this.kind = kind;
        this.encryptType = encryptType;
        this.decryptType = decryptType;
        this.handler = handler;
        // A Bolt request sent with the npsn key belongs to a logged-in user, so its npToken is
        // checked: an unknown token is answered with 5002 (token expired) before the handler.
        this.checksToken = kind == Kind.BOLT && encryptType == NXToyCryptoType.NPSN;
    }

    /** Answers without checking the npToken (e.g. the token refresh itself). */
    public Route withoutToken() {
        checksToken = false;
        return this;
    }
}
