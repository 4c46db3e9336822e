package com.callalin.platform.store.billing;

/**
 * Last state of a paid order: the transaction holds its stamp token and is PaymentCompleted.
 */
class OrderCompletePaymentState extends OrderCompleteState {

    @Override
    void process(Order order) {
        // The state is set before super.process so that its log line shows PaymentCompleted.
        order.getTransaction().setState(Transaction.State.PaymentCompleted);
        super.process(order);
    }
}
