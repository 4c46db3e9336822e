/*
 * Recovers a user's unfinished and already-consumed purchases in two phases, starting on the main
 * thread. First the vendor inventory is queried, and each owned purchase becomes a Transaction
 * whose starting state depends on whether its developer payload carries a stamp id; these are run
 * one at a time through Order processing. Then the server is asked for the user's stamps; those
 * with consumed status become Consumed transactions, are processed the same way, and are handed to
 * the caller. The caller's callback receives only the second phase's transactions, and the first
 * phase's results are only logged.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class Restore {
    private static final String TAG = Restore.class.getName();

    private static final int EMPTY_INT = -18937;
    /**
     * This is the tx_status the server reports for a consumed stamp; it has the same value as
     * Transaction.State.Consumed.
     */
    private static final int TX_CONSUMED_STATUS = 30;

    interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    /**
     * Posting to the main looper starts the flow on the main thread whatever the calling thread.
     * Delivery restore begins only after payment restore signals completion.
     */
    static void restore(final String userId, final RestoreCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "==================================================");
                Logger.d(TAG, "*** Start to Restore ***");

                restorePayment(userId, new RestorePaymentCallback() {
                    @Override
                    public void onRestored() {
                        restoreDelivery(userId, callback);
                    }
                });
            }
        });
    }

    private static void restorePayment(final String userId, final RestorePaymentCallback callback) {
        BillingVendorManager.getInstance().queryInventory(new BillingVendorManager.IABQueryInventoryCallback() {
            public void onResult(List<VendorPurchase> purchases) {
                // The purchase list is dereferenced directly, so the inventory callback must pass
                // a non-null list. An empty list skips straight to the delivery phase.
                Logger.d(TAG, "In restorePayment, Restore purchases size:" + purchases.size());
                if(purchases.size() == 0) {
                    callback.onRestored();
                } else {
                    LinkedList<Transaction> transactions = new LinkedList<Transaction>();
                    for(int i = 0; i < purchases.size(); i++) {
                        VendorPurchase vp = purchases.get(i);
                        Transaction transaction;

                        String payload = vp.getDeveloperPayload();
                        String stampId = getStampIdFromPayload(payload);
                        // A purchase whose payload yields no stamp id (null payload, failed
                        // decoding or no stamp_id key) is treated as a promotion purchase and
                        // starts at PromotionInitialized without a stamp id or service payload.
                        // Otherwise it resumes at VendorPurchased with its stamp id and service
                        // payload.
                        if (Utility.isNullOrEmpty(stampId)) {
                            Logger.e(TAG, "In restorePayment, stampId is null. promotion purchase type!!!");
                            transaction = new Transaction(Transaction.State.PromotionInitialized)
                                    .setProductId(vp.getSku())
                                    .setUserId(userId)
                                    .setPurchaseData(vp.getPurchaseData());
                        } else {
                            JSONObject servicePayload = getServicePayloadFromPayload(payload);
                            transaction = new Transaction(Transaction.State.VendorPurchased)
                                    .setProductId(vp.getSku())
                                    .setStampId(stampId)
                                    .setUserId(userId)
                                    .setServicePayload(servicePayload)
                                    .setPurchaseData(vp.getPurchaseData());
                        }
                        transactions.add(transaction);
                    }

                    // The callback fires only after every transaction built here has finished
                    // processing.
                    resolve(transactions, new ResolveCallback() {
                        @Override
                        public void onResolved() {
                            callback.onRestored();
                        }
                    });
                }
            }
        });
    }

    /**
     * Processes the list sequentially. It pops the head, runs it through an Order, and recurses
     * from the completion callback, so each order starts only after the previous one finishes. The
     * list is emptied as it goes: three items take three pops, and the fourth call sees an empty
     * list and calls onResolved.
     */
    private static void resolve(LinkedList<Transaction> transactions, final ResolveCallback resolveCallback) {
        if(transactions == null || transactions.isEmpty()) {
            resolveCallback.onResolved();
            return;
        }

        Transaction transaction = transactions.pop();

        Order order = new Order(transaction);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                Logger.d(TAG, "*** Restored - " + transaction);
                resolve(transactions, resolveCallback);
            }
        });
    }

    private static void restoreDelivery(final String userId, final RestoreCallback callback) {
        if (Utility.isNullOrEmpty(userId)) {
            // With no user id the server is not asked, and the caller gets an empty list.
            callback.onRestored(new LinkedList<Transaction>());
            Logger.d(TAG, "Parameter is invalid. userId:" + userId);
            return;
        }

        NXToyRestoreRequest restoreRequest = new NXToyRestoreRequest(userId);
        NXToyRequestPostman.getInstance().postRequest(restoreRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult clog) {
                // Any non-zero error code gives the caller an empty list rather than an error.
                if ( clog.errorCode != 0) {
                    callback.onRestored(new LinkedList<Transaction>());
                } else {
                    LinkedList<Transaction> transactions = new LinkedList<Transaction>();
                    NXToyRestoreResult result = (NXToyRestoreResult) clog;
                    List<NXToyRestoreResult.RestoreStamp> infos = result.restore_stamps;
                    for (int i = 0; infos != null && i < infos.size(); i++){
                        Transaction transaction = null;

                        NXToyRestoreResult.RestoreStamp info = infos.get(i);
                        int txStatus = info.tx_status;
                        // Only stamps with the consumed status become transactions; any other
                        // status leaves transaction null, and the stamp is skipped below.
                        switch (txStatus) {
                            case TX_CONSUMED_STATUS:
                                Logger.d(TAG, "restoreItem:" + info);
                                String stampId = info.stamp_id;
                                String productId = null;
                                JSONObject servicePayload = null;
                                JSONObject stampParameters = null;

                                // A consumed stamp without an id is skipped, so it never reaches
                                // the caller.
                                if (Utility.isNullOrEmpty(stampId)) {
                                    Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + info);
                                    continue;
                                }
                                // Only the first product id is used, and it stays null when the
                                // list is missing or empty.
                                List<String> pIdList = info.product_ids;
                                if (pIdList != null && pIdList.size() > 0) {
                                    productId = pIdList.get(0);
                                }
                                // Both payloads are base64-encoded JSON. When one is absent, null
                                // is passed on and the Transaction setter substitutes an empty
                                // JSON object.
                                String encodedServicePayload = info.service_payload;
                                if (Utility.isNotEmpty(encodedServicePayload)) {
                                    String decodedServicePayload = Utility.base64DecodeStr(encodedServicePayload);
                                    servicePayload = Utility.toJSONObject(decodedServicePayload);
                                }
                                String encodedStampPayload = info.stamp_payload;
                                if (Utility.isNotEmpty(encodedStampPayload)) {
                                    String decodedStampPayload = Utility.base64DecodeStr(encodedStampPayload);
                                    stampParameters = Utility.toJSONObject(decodedStampPayload);
                                }
                                transaction = new Transaction(Transaction.State.Consumed)
                                        .setProductId(productId)
                                        .setStampId(stampId)
                                        .setServicePayload(servicePayload)
                                        .setStampParameters(stampParameters);

                                Logger.d(TAG, "restore Transaction info:" + transaction);
                                break;
                        }
                        if (transaction != null) {
                            transactions.add(transaction);
                        }
                    }
                    if (transactions == null || transactions.size() == 0) {
                        callback.onRestored(new LinkedList<Transaction>());
                    } else {
                        // resolve pops from the list it is given, so it gets a shallow clone, and
                        // the original list stays intact to hand to the caller once all orders
                        // finish. The Transaction objects themselves are shared with those orders.
                        LinkedList<Transaction> cloneTransactions = (LinkedList<Transaction>)transactions.clone();
                        resolve(cloneTransactions, new ResolveCallback() {
                            @Override
                            public void onResolved() {
                                Logger.d(TAG, "==================================================");
                                callback.onRestored(transactions);
                            }
                        });
                    }
                }

            }
        });
    }

    private interface ResolveCallback {
        void onResolved();
    }

    private interface RestorePaymentCallback {
        void onRestored();
    }

    /**
     * Decodes the base64 payload, parses it as JSON and reads stamp_id. Any failure, including a
     * missing key (getString throws), is logged and gives null.
     */
    private static String getStampIdFromPayload(String payload) {
        String stampId = null;
        try {
            if (payload != null) {
                String payloadJsonStr = Utility.base64DecodeStr(payload);
                stampId = (new JSONObject(payloadJsonStr)).getString("stamp_id");
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "In getStampIdFromPayload, exception:" + e.toString());
        }
        return stampId;
    }

    private static JSONObject getServicePayloadFromPayload(String payload) {
        JSONObject servicePayload = null;
        try {
            if (payload != null) {
                String payloadJsonStr = Utility.base64DecodeStr(payload);
                JSONObject payloadJson = new JSONObject(payloadJsonStr);
                Logger.d(TAG, "payloadJson:"+payloadJson);
                // optString returns an empty string when the key is missing, and parsing that
                // throws, so a missing service_payload gives null. setServicePayload later turns
                // that null into an empty object.
                String servicePayloadStr = payloadJson.optString("service_payload");
                servicePayload = new JSONObject(servicePayloadStr);
            }
        }
        catch (Exception e) {
            Logger.e(TAG, "In getServicePayloadFromPayload, exception:" + e.toString());
        }
        return servicePayload;
    }
}
