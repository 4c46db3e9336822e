package com.callalin.platform.store;

/**
 * Thrown (undeclared) when the store SDK is used wrongly: a missing argument, permission or
 * client id, or a call before initialize.
 */
public class NexonStoreException extends RuntimeException {

    /**
     * It is unchecked, so callers need no throws clause for it.
     */
    public NexonStoreException(String message) {
        super(message);
    }
}
