/*
 * Asks the vendor billing manager whether the transaction's product can be bought, then either
 * fails the order or records the product details and advances it. On success the price in micros
 * and the currency code are written into the transaction's stamp parameters and the SKU details
 * are stored. The state from getCompletionState is recorded before the order moves to the state
 * returned by getNextOrderState. Both hooks are protected, so a subclass can change the recorded
 * state and the next step while reusing the check.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

class OrderVendorCheckState extends OrderState {
    private static final String TAG = OrderVendorCheckState.class.getName();

    protected OrderState getNextOrderState() {
        return new OrderIssueState();
    };

    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorChecked;
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Checking the product is available.");
        BillingVendorManager.getInstance().checkPurchasbleProduct(transaction.getProductId(), new BillingVendorManager.IABPurchasableProductCallback() {
            @Override
            public void onResult(SkuDetails skuDetails, Constants.ErrorCode error) {
                // The error is checked first, so a reported error fails the order even if details
                // were also passed.
                if (error != null) {
                    transaction.setError(Error.createError(error));
                    order.setOrderState(new OrderFailState());
                } else if (skuDetails == null) {
                    Logger.d(TAG, "In OrderVendorCheckState, skuDetails is null!!! internal logic error.");
                    transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                    order.setOrderState(new OrderFailState());
                } else {
                    // This is never null, because Transaction's setter replaces null with an empty
                    // JSON object.
                    JSONObject stampParameters = transaction.getStampParameters();

                    try {
                        // The price is stored as text in micros, so a price of 1.99 becomes
                        // "1990000". A failed put is only printed and the flow still advances.
                        stampParameters.put("price", String.valueOf(skuDetails.getPriceAmountMicros()));
                        stampParameters.put("currency", skuDetails.getPriceCurrencyCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    transaction.setProduct(skuDetails);
                    transaction.setStampParameters(stampParameters);
                    transaction.setState(getCompletionState());

                    order.setOrderState(getNextOrderState());
                }
            }
        });
    }
}
