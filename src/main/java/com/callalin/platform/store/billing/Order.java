/*
 * Runs one purchase as a state machine: the Transaction's current state picks the first
 * OrderState, and each state does its work and passes the next state back through setOrderState.
 * Every transition first goes through BreakPoint.checkContinue, and the new state is processed
 * only when the breakpoint continues; an error from the breakpoint replaces the requested state
 * with a completion. The ProcessCallback fires once, when a finished state is current after
 * processing, and is then cleared. Each Order also takes a serial number from a static counter so
 * its log lines can be told apart.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.platform.store.internal.LogSender;

class Order {

    private static final String TAG = Order.class.getName();
    /**
     * Static, so numbering continues across orders in the same process: the first order gets 1111,
     * the next 1112.
     */
    private static Integer g_serialNumberCounter = 1111;
    private Transaction transaction;
    private OrderState orderState;
    private ProcessCallback processCallback;
    private Integer loggerSerialNumber;
    private Activity activity;

    /**
     * @param transaction Reference to the param of the Transaction class.
     */
    Order(Transaction transaction) {
        this.transaction = transaction;
        // Assigned at construction, so an order keeps the same number in every log line of its
        // flow.
        this.loggerSerialNumber = this.generateSerialNumber();
    }

    /**
     * <p>
     * Process the next processing with reference to Transaction`s state and callback function.
     *
     * @param callback {@link ProcessCallback}
     */
    void process(ProcessCallback callback) {
        Logger.d(TAG, "==================================");
        // Stored before the first state is set, since setOrderState reads it once a finished state
        // is reached.
        this.processCallback = callback;
        // Only four transaction states can start an order; any other, such as Issued or Canceled,
        // is recorded as an invalid-state error and goes straight to the fail state.
        switch (this.transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;

            case PromotionInitialized:
                setOrderState(new OrderPromotionVendorCheckState());
                break;

            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;

            case Consumed:
                // A transaction that is already Consumed resumes at the token refresh step.
                setOrderState(new OrderRefreshTokenState());
                break;

            default:
                Logger.e(TAG, "In process, transaction state not matched. state:" + transaction.getState());
                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
                break;
        }
    }

    /**
     * <p>
     * Set the next OrderState and continue breakpoint.
     *
     * @param orderState {@link OrderState}
     */
    void setOrderState(OrderState orderState) {
        this.orderState = orderState;
        final Order currentOrder = this;
        // The breakpoint is told whether the new state is a finished one; the state runs only
        // inside onContinued, so if the breakpoint never calls back, the flow stops here.
        BreakPoint.checkContinue(this.orderState.getClass().getSimpleName(), isCompletedOrderState(this.orderState), new BreakPoint.ActionCallback() {
            @Override
            public void onContinued(Error error) {
                // A breakpoint error overrides the requested state: the order is forced to
                // OrderCompleteState with the error on the transaction, and that state is
                // processed in place of the one asked for.
                if (error != null) {
                    currentOrder.transaction.setError(error);
                    currentOrder.orderState = new OrderCompleteState();
                }
                // The state being processed may call setOrderState again before returning, so
                // orderState below can already be a newer state.
                processOrderState();

                // Checked after processing, against whatever state is current now; clearing the
                // callback keeps nested transitions of the same order from reporting twice.
                if (isCompletedOrderState(currentOrder.orderState)) {
                    if (currentOrder.processCallback != null) {
                        currentOrder.processCallback.onCompleted(currentOrder.transaction);
                        currentOrder.processCallback = null;
                    }
                }
            }
        });
    }

    /**
     * <p>
     * Record about Transaction up to the current time.
     * And run the process().
     */
    void processOrderState() {
        // Called before the null check, so it runs even when no state is set.
        Processor.willProcess(transaction);
        if (orderState != null) {
            Logger.d(TAG, "--------------------------------");
            Logger.d(TAG, "[Billing#" + this.getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            Logger.d(TAG, "[" + transaction + "]");
            LogSender.sendBillingLog(transaction);
            orderState.process(this);
        }
    }

    /**
     * <p>
     * Returns the information about completed or not.
     * </p>
     *
     * @param orderState {@link OrderState} class
     * @return Boolean
     */
    boolean isCompletedOrderState(OrderState orderState) {
        if (orderState == null) {
            return false;
        }

        // The ten in-flight states are ruled out first, so any subclass of one of them also counts
        // as unfinished.
        if (orderState instanceof OrderPromotionVendorCheckState
                || orderState instanceof OrderVendorCheckState
                || orderState instanceof OrderPromotionIssueState
                || orderState instanceof OrderIssueState
                || orderState instanceof OrderVendorPurchaseState
                || orderState instanceof OrderPurchaseState
                || orderState instanceof OrderVendorPreConsumeState
                || orderState instanceof OrderRefreshTokenState
                || orderState instanceof OrderConsumeState
                || orderState instanceof OrderVendorPostConsumeState) {
            return false;
        }

        // Finished means OrderCompletePaymentState, or OrderCompleteState that is not also a
        // cancel or fail state; OrderCancelState and OrderFailState themselves return false, so
        // reaching one does not by itself fire the completion callback.
        return orderState instanceof OrderCompletePaymentState ||
                (!(orderState instanceof OrderCancelState) &&
                        !(orderState instanceof OrderFailState) &&
                        orderState instanceof OrderCompleteState);
    }

    Transaction getTransaction() {
        return this.transaction;
    }
    Integer getLoggerSerialNumber() {
        return this.loggerSerialNumber;
    }

    private Integer generateSerialNumber() {
        // Returns the counter's current value and then advances it.
        Integer serial = g_serialNumberCounter;
        g_serialNumberCounter++;
        return serial;
    }

    Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    interface ProcessCallback {
        /**
         * <p>
         * Called once the order reaches a completed state.
         */
        void onCompleted(Transaction transaction);
    }
}
