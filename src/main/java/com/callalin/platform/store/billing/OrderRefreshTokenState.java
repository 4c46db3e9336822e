package com.callalin.platform.store.billing;

/**
 * Restore of a consumed stamp: a consume of type restore gives it a fresh stamp token.
 */
class OrderRefreshTokenState extends OrderConsumeState {

    @Override
    protected String getConsumeType() {
        // The restore type makes the server give the consumed stamp a new stamp token.
        return OrderConsumeState.CONSUME_TYPE_RESTORE;
    }

    @Override
    protected OrderState getNextOrderState() {
        // With the new token the order goes straight to the paid end state.
        return new OrderCompletePaymentState();
    }
}
