/*
 * Static entry points for the store: fetching product details from the vendor, starting a
 * purchase, restoring past transactions and passing activity results on to the vendor manager. A
 * purchase builds a Transaction in the Initialized state and wraps it in an Order bound to the
 * calling Activity. It then hands control to Order.process, which walks the order states and
 * reports the finished Transaction through one callback. A loading progress bar is shown before
 * the order starts and dismissed in that completion callback, so it stays up for the whole
 * asynchronous flow.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.callalin.platform.store.internal.LoadingProgressBar;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Billing {

    private static final String TAG = Billing.class.getName();

    /**
     * <p>
     * Requests product details from the vendor. Product ids the vendor does not return
     * are reported as invalid products.
     * </p>
     */
    public static  void requestProducts(final List<String> productIds, final RequestProductsCallback callback) {
        BillingVendorManager.getInstance().requestProductDetails(productIds, new BillingVendorManager.IABProductDetailsCallback() {
            @Override
            public void onResult(List<SkuDetails> detailList, Constants.ErrorCode errorCode) {
                // Stays empty on a vendor error, so the caller then gets an empty list together
                // with a non-null Error.
                List<Product> resultList = new ArrayList<>();
                Error error = null;
                if (errorCode != null) {
                    error = Error.createError(errorCode);
                } else {
                    // Starts as a copy of every requested id; each id the vendor returns is
                    // removed, so what remains is the ids the vendor did not return. Example:
                    // requesting [a, b, c] and getting details for a and c leaves [b], which
                    // becomes an invalid Product listed after the two valid ones.
                    LinkedList<String> totalPIdList = new LinkedList<>();
                    totalPIdList.addAll(productIds);
                    for (SkuDetails skuDetail : detailList) {
                        resultList.add(new Product(skuDetail));
                        // remove drops only the first matching entry, so an id requested twice but
                        // returned once still leaves one copy that is reported as invalid.
                        totalPIdList.remove(skuDetail.getSku());
                    }

                    for (String invalidPId : totalPIdList) {
                        resultList.add(new Product(invalidPId));
                    }
                }
                // The callback is optional; when it is null the result is discarded.
                if (callback != null) {
                    callback.onRequestProductsCompleted(resultList, error);
                }
            }
        });
    }

    @Deprecated
    public static void requestPayment(final String productId, final String userId, final JSONObject meta, final Activity activity, final RequestPaymentCallback callback) {
        // Delegates with a null service payload; otherwise identical to the overload below.
        requestPayment(productId, userId, meta, null, activity, callback);
    }

    @Deprecated
    public static void requestPayment(final String productId, final String userId, final JSONObject meta, final JSONObject servicePayload, final Activity activity, final RequestPaymentCallback callback) {
        // Shown here and dismissed only in the completion callback, so the bar covers every
        // asynchronous step of the order.
        LoadingProgressBar.show(activity);
        // Initialized is the state Order.process routes to the vendor check, so each new purchase
        // starts at the beginning of the flow.
        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload);
        Order order = new Order(transaction);
        // Kept on the order so later states can reach it through getActivity.
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    /**
     * Same flow as the deprecated overloads, but the values come from PaymentInfo and stamp
     * parameters are attached to the transaction.
     */
    public static void requestPayment(PaymentInfo paymentInfo, final Activity activity, final RequestPaymentCallback callback) {
        LoadingProgressBar.show(activity);

        String itemId = paymentInfo.getItemId();
        String characterId = paymentInfo.getCharacterId();
        String mapClientMetadata = paymentInfo.getMapClientMetadata();

        // Only non-empty values are added, so when all three are empty the transaction carries an
        // empty JSON object rather than null.
        JSONObject stampParameters = new JSONObject();
        try {
            if (Utility.isNotEmpty(itemId)) {
                stampParameters.put("item_id", itemId);
            }
            if (Utility.isNotEmpty(characterId)) {
                stampParameters.put("character_id", characterId);
            }
            if (Utility.isNotEmpty(mapClientMetadata)) {
                stampParameters.put("map_client_metadata", mapClientMetadata);
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the purchase continues with whatever keys were already
            // added.
            Logger.e(TAG, e.toString());
        }

        Transaction transaction = new Transaction(Transaction.State.Initialized)
                .setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId())
                .setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload())
                .setStampParameters(stampParameters);
        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                LoadingProgressBar.dismiss();
                if (callback != null) {
                    callback.onRequestPaymentCompleted(transaction);
                }
            }
        });
    }

    public interface RequestProductsCallback {
        void onRequestProductsCompleted(List<Product> productList, Error error);
    }

    public interface RequestPaymentCallback {
         void onRequestPaymentCompleted(Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> list);
    }

    /**
     * The callback must not be null here, since it is invoked without a check, unlike the payment
     * and product callbacks.
     */
    public static void restore(String userId, final RestoreCallback callback) {
        Restore.restore(userId, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> list) {
                callback.onRestored(list);
            }
        });
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the Activity result as is to the vendor manager singleton; nothing here filters
        // by request code.
        BillingVendorManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }
}
