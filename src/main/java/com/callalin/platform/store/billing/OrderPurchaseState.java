/*
 * Sends the vendor receipt held in an order's transaction to the server as a purchase request, and
 * moves the order to its next state from the asynchronous reply. The transaction's stamp id and
 * purchase data must already be set, and the vendor-purchase state fills in the purchase data. If
 * either is missing, the order fails at once and no request is sent. On a server error the
 * transaction records that error and the order fails; for three specific error codes the product
 * is first consumed at the vendor. On success the stamp id returned by the server replaces the
 * stored one, and the order moves to vendor pre-consume.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyPurchaseRequest;
import com.callalin.platform.store.billing.result.NXToyPurchaseResult;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState{
    private static final String TAG = OrderPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Attempt to server purchase");

        final String stampId = transaction.getStampId();
        final String purchaseData = transaction.getPurchaseData();

        // Both values go into the request, so an empty one ends the order here with
        // ParameterInvalidError instead of a round trip.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            transaction.setError(Error.createError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            order.setOrderState(new OrderFailState());
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "   purchaseData:" + purchaseData);
            return;
        }

        NXToyPurchaseRequest purchaseRequest = new NXToyPurchaseRequest(stampId, purchaseData);
        NXToyRequestPostman.getInstance().postRequest(purchaseRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult clog) {
                // Any code other than the SUCCESS code counts as failure, and the server's code,
                // text and detail are copied into the transaction's error below.
                if (clog.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    int errorCode = clog.errorCode;
                    // check already consumed, canceled or invalid receipt case.
                    if (errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue() ||
                            errorCode == Constants.ErrorCode.PurchaseCanceled.getValue() ||
                            errorCode == Constants.ErrorCode.InvalidTransactionFlow.getValue()) {
                        // The product id is read from the base64-encoded JSON purchase data, and
                        // the vendor consume is fired with a null callback, so its outcome never
                        // reaches this order, which still fails below.
                        String purchaseData = order.getTransaction().getPurchaseData();
                        String productId = null;
                        try {
                            // If the decoded text is not JSON, the exception is only printed and
                            // productId stays null, and consumeProduct is still called with it; if
                            // the key is absent, optString gives an empty string.
                            productId = new JSONObject(Utility.base64DecodeStr(purchaseData)).optString("product_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        BillingVendorManager.getInstance().consumeProduct(productId, null);
                        Logger.d(TAG, "receipt is invalid. force consume completed. productId:"+productId);
                    }
                    Transaction transaction = order.getTransaction();
                    transaction.setError(Error.createError(clog.errorCode, clog.errorText, clog.errorDetail));
                    order.setOrderState(new OrderFailState());
                } else {
                    Transaction transaction = order.getTransaction();
                    // On success the result is cast to NXToyPurchaseResult, so a successful reply
                    // for this request is expected to be that type.
                    NXToyPurchaseResult result = (NXToyPurchaseResult) clog;
                    String stampId = result.stamp_id;

                    // A success reply without a stamp id is treated as a bad server response
                    // rather than as a purchase.
                    if (Utility.isNullOrEmpty(stampId)) {
                        Logger.e(TAG, "stampId shouldn't be null " + " stampId:" + stampId);
                        transaction.setError(Constants.ErrorCode.ServerResponseInvalidError);
                        order.setOrderState(new OrderFailState());
                    } else {
                        transaction.setStampId(stampId);
                        transaction.setState(Transaction.State.Purchased);

                        order.setOrderState(new OrderVendorPreConsumeState());
                    }
                }
            }
        });
    }
}
