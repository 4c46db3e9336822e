/*
 * Cancels the order's stamp on the server and then completes the order. Without a stamp id no
 * request is sent and the order fails with a parameter error. Otherwise a cancel request with a
 * fixed user-cancel reason is posted. On success the transaction is marked Canceled and completed;
 * on any other result the server error is recorded and the order fails.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyCancelRequest;
import com.callalin.platform.store.internal.Utility;

class OrderCancelState extends OrderState {

    private static final String TAG = OrderCancelState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        Logger.d(TAG,"[Billing#" + order.getLoggerSerialNumber() + "]");

        final String stampId = transaction.getStampId();
        // Null and empty both count as a missing stamp id.
        if (Utility.isNullOrEmpty(stampId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            order.setOrderState(new OrderFailState());
        } else {
            NXToyCancelRequest cancelRequest = new NXToyCancelRequest(
                    stampId, "user_cancel", "canceled by user");
            NXToyRequestPostman.getInstance().postRequest(cancelRequest, new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    // Any code other than success fails the order with the server's own code, text
                    // and detail.
                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        transaction.setError(Error.createError(result.errorCode, result.errorText, result.errorDetail));
                        order.setOrderState(new OrderFailState());
                        return;
                    }
                    // Set before the transition, so the completion state sees a Canceled
                    // transaction.
                    transaction.setState(Transaction.State.Canceled);
                    order.setOrderState(new OrderCompleteState());
                }
            });
        }
    }
}
