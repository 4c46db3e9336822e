/*
 * Immutable billing error that is built only through the two package factories. One copies a
 * Constants.ErrorCode's value and message; the other takes the server's values as given.
 */
package com.callalin.platform.store.billing;

/**
 * An error of a billing call: the SDK's or the server's code, message and description.
 */
public class Error {
    private final int code;
    private final String message;
    private final String description;

    private Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    static Error createError(Constants.ErrorCode errorCode) {
        // The SDK code's message fills both message and description, so toString shows it twice.
        return new Error(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
    }

    static Error createError(int code, String message, String description) {
        return new Error(code, message, description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // description has no getter, so toString is the only place it appears.
        return "{code:" + code + ", message:" + message + ", description:" + description + "}";
    }
}
