package com.callalin.platform.store.billing;

/**
 * Debug hook that Order passes every state change through; it lets each step go on at once.
 */
class BreakPoint {

    interface ActionCallback {
        void onContinued(Error error);
    }

    static void checkContinue(String stateName, boolean isCompletedState, ActionCallback callback) {
        // This continues at once with no error. stateName and isCompletedState are not read.
        callback.onContinued(null);
    }
}
