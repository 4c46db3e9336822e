package com.callalin.platform.store.billing;

/**
 * Marks the transaction Failed (its error is already set) and ends the order.
 */
class OrderFailState extends OrderState {
    private static final String TAG = OrderFailState.class.getName();

    @Override
    void process(Order order) {
        Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Failed. error:" + transaction.getError());
        // Failed is set before the move, so the complete state logs Failed.
        transaction.setState(Transaction.State.Failed);
        // This uses the plain complete state, so a failed order never becomes PaymentCompleted.
        order.setOrderState(new OrderCompleteState());
    }
}
