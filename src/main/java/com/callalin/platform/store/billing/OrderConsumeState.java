/*
 * Asks the server to consume the order's stamp and, on success, stores the returned stamp token
 * and product id on the transaction. The next state, the completion state and the consume type
 * come from three overridable methods, so a subclass can reuse the same request and checks, for
 * example with the restore type. By default the order moves to OrderVendorPostConsumeState with
 * the transaction marked Consumed and the type set to normal.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyConsumeRequest;
import com.callalin.platform.store.billing.result.NXToyConsumeResult;
import com.callalin.platform.store.internal.Utility;

import java.util.List;

class OrderConsumeState extends OrderState {

    public static final String CONSUME_TYPE_NORMAL  = "normal";
    public static final String CONSUME_TYPE_RESTORE = "restore";
    private static final String TAG = OrderConsumeState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderVendorPostConsumeState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Consumed;
    }

    protected String getConsumeType() {
        return OrderConsumeState.CONSUME_TYPE_NORMAL;
    }

    /**
     * <p>
     * Consume the transaction.
     *
     * @param order {@link Order}
     */
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        Logger.d(TAG,"[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume");

        final String stampId = transaction.getStampId();
        final String consumeType = getConsumeType();
        // Checked before any request, so a missing stamp id or a subclass returning an empty type
        // fails the order at once with a parameter error.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(consumeType)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(
                    eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. " +
                    "stampId:" + stampId + "  consumeType:" + consumeType);
            order.setOrderState(new OrderFailState());
            return;
        }

        NXToyConsumeRequest consumeRequest = new NXToyConsumeRequest(stampId, consumeType);
        NXToyRequestPostman.getInstance().postRequest(consumeRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Read again from the order; it is the same object as the captured one, since
                    // Order has no way to replace its transaction.
                    Transaction transaction = order.getTransaction();
                    transaction.setError(Error.createError(result.errorCode, result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                Transaction transaction = order.getTransaction();
                // The cast relies on the postman returning the result type that belongs to the
                // consume request.
                NXToyConsumeResult consumeResult = (NXToyConsumeResult)result;
                String token = consumeResult.stamp_token;
                List<String> productIds = consumeResult.product_id;
                String productId = null;
                // Only the first product id is kept: a response of [p1, p2] sets p1, and a null or
                // empty list leaves it null, so the check below fails the order.
                if (productIds != null && !productIds.isEmpty()) {
                    productId = productIds.get(0);
                }
                if (Utility.isNullOrEmpty(token) || Utility.isNullOrEmpty(productId)) {
                    Logger.e(TAG, "token or productId shouldn't be null " +
                            " token:" + token +
                            ", productId:" + productId);
                    // A malformed success response is reported with the client code
                    // ServerResponseInvalidError, not a server code.
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // Token, product id and state are written before the transition, so they are in
                // place when the next state is processed.
                transaction.setStampToken(token);
                transaction.setProductId(productId);
                transaction.setState(getCompletionState());
                order.setOrderState(getNextOrderState());
            }
        });
    }
}
