/*
 * Registers a purchase with the server before the vendor purchase starts. It sends the user id,
 * product id, client id, meta, service payload, stamp parameters and issue type, and keeps the
 * stamp id and developer payload the server returns. The next state, the completion state and the
 * issue type come from overridable methods. The defaults move the order to
 * OrderVendorPurchaseState with the transaction marked Issued and the type set to normal; any
 * failure records an error and switches to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.request.NXToyIssueRequest;
import com.callalin.platform.store.billing.result.NXToyIssueResult;
import com.callalin.platform.store.internal.Utility;

class OrderIssueState extends OrderState {

    public static final String ISSUE_TYPE_NORMAL    = "normal";
    public static final String ISSUE_TYPE_PROMOTION = "promotion";
    private static final String TAG = OrderIssueState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    protected String getIssueType() {
        return OrderIssueState.ISSUE_TYPE_NORMAL;
    }

    /**
     * <p>
     * Issue the transaction.
     *
     * @param order {@link Order}
     */
    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Checked first because the request needs the client id from the initialized store; if the
        // store is not initialized, the order fails with the IAB-not-initialized code.
        if (!NexonStore.isInitialized()) {
            Error error = Error.createError(Constants.ErrorCode.BillingIabNotInitializedError);
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
            return;
        }

        // Meta, service payload and stamp parameters pass through as the payment call set them and
        // may be unset, as on the deprecated paths.
        NXToyIssueRequest issueRequest = new NXToyIssueRequest(
                transaction.getUserId(), transaction.getProductId(), NexonStore.getClientId(),
                transaction.getMeta(), transaction.getServicePayload(), transaction.getStampParameters(), getIssueType());

        NXToyRequestPostman.getInstance().postRequest(issueRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    Transaction transaction = order.getTransaction();
                    transaction.setError(Error.createError(result.errorCode, result.errorText, result.errorDetail));
                    order.setOrderState(new OrderFailState());
                    return;
                }

                Transaction transaction                    = order.getTransaction();
                final NXToyIssueResult issueResult = (NXToyIssueResult) result;
                String stampId                             = issueResult.stamp_id;
                String developerPayload                    = issueResult.payload;

                // Both values are required; either one null or empty is treated as a malformed
                // response.
                if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(developerPayload)) {
                    Logger.e(TAG, "stampId or developerPayload shouldn't be null " +
                            " stampId:" + stampId +
                            ", developerPayload:" + developerPayload);
                    transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                    order.setOrderState(new OrderFailState());
                    return;
                }

                // The stamp id stored here is the one the consume and cancel states later read
                // through getStampId.
                transaction.setPayload(developerPayload);
                transaction.setStampId(stampId);
                transaction.setState(getCompletionState());
                order.setOrderState(getNextOrderState());
            }
        });
    }
}
