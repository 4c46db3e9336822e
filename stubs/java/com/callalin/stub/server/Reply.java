// Part of the stand-in for the game's servers (see ToyStubServer): a route's answer.
package com.callalin.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a route answers. JSON answers of Bolt routes are encrypted with the route's decrypt type;
 * error() and raw() answers never are.
 */
public final class Reply {

    final int status;
    /** A Gson-serialisable body, or null for raw. */
    final Object body;
    final byte[] raw;
    /** Set for error(): written in the route kind's error shape. */
    final Integer errorCode;
    final String errorText;

    private Reply(int status, Object body, byte[] raw, Integer errorCode, String errorText) {
        this.status = status;
        this.body = body;
        this.raw = raw;
        this.errorCode = errorCode;
        this.errorText = errorText;
    }

    /** 200 {errorCode:0, errorText:"", errorDetail:""}. */
    public static Reply ok() {
        return code(0, "");
    }

    /** 200 {errorCode:0, errorText:"", errorDetail:"", result: result}, the shape of the result classes. */
    public static Reply ok(Object result) {
        Map<String, Object> body = codeBody(0, "");
        body.put("result", result);
        return new Reply(200, body, null, null, null);
    }

    /** 200 with a result code in the body (e.g. 5002 token expired, or codes callers read from a success answer). */
    public static Reply code(int errorCode, String errorText) {
        return new Reply(200, codeBody(errorCode, errorText), null, null, null);
    }

    /** 200 with this body as it is (Gson-serialised). */
    public static Reply json(Object body) {
        return new Reply(200, body, null, null, null);
    }

    /**
     * HTTP 400, plain JSON in the route kind's error shape: Bolt {errorCode,errorText,errorDetail},
     * push {errorCode,error,errorDescription}, store {error_code,error,error_description}.
     */
    public static Reply error(int errorCode, String errorText) {
        return new Reply(400, null, null, errorCode, errorText);
    }

    /** Any status with a Gson-serialised body (never encrypted). */
    public static Reply status(int status, Object body) {
        return new Reply(status, body, null, null, null);
    }

    /** Any status with this text (UTF-8) as the body, sent as it is. */
    public static Reply raw(int status, String text) {
        return new Reply(status, null, text.getBytes(StandardCharsets.UTF_8), null, null);
    }

    private static Map<String, Object> codeBody(int errorCode, String errorText) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", errorCode);
        body.put("errorText", errorText);
        body.put("errorDetail", "");
        return body;
    }
}
