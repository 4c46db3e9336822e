package com.callalin.platform.store.billing;

/**
 * After the server consume: the vendor item was already consumed before it, so this only records
 * the step and completes the payment.
 */
class OrderVendorPostConsumeState extends OrderState {

    @Override
    void process(Order order) {
        // This records the step only. No vendor call is made here.
        order.getTransaction().setState(Transaction.State.VendorPostConsumed);
        order.setOrderState(new OrderCompletePaymentState());
    }
}
