package com.callalin.platform.store.billing;

/**
 * Debug hook that Order calls before each state runs; it does nothing.
 */
class Processor {

    /**
     * This is empty and neither reads nor changes the transaction.
     */
    static void willProcess(Transaction transaction) {
    }
}
