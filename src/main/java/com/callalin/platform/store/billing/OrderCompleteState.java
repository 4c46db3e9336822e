package com.callalin.platform.store.billing;

/**
 * Last state of an order; the order calls back once it is reached.
 */
class OrderCompleteState extends OrderState {
    private static final String TAG = OrderCompleteState.class.getName();

    @Override
    void process(Order order) {
        // No next state is set here, so the order stops in this state.
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Completed. state:" + order.getTransaction().getState());
    }
}
