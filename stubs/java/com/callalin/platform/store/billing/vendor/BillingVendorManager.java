// Stand-in for the Google Play billing client (the in-app billing service the store SDK's vendor
// layer fronts), which cannot be had here. By default it knows no product and every purchase
// ends unpaid (the user cancels); only a test's own call (setProducts, setPaid) adds products and
// lets a purchase be paid. Every callback is called exactly once, synchronously.
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The store account of this device: the products on sale and the purchases it owns (bought and
 * not yet consumed). Until initializeIAB has run, the product, purchase and consume calls answer
 * "IAB not initialized" and the inventory is empty.
 */
public class BillingVendorManager {

    private static final BillingVendorManager instance = new BillingVendorManager();

    private final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private final List<VendorPurchase> ownedPurchases = new ArrayList<>();
    private boolean paid = false;
    private boolean setUp = false;

    public static BillingVendorManager getInstance() {
        return instance;
    }

    public interface IABInitCallback {
        void onSuccess();
        void onFailedToRequest(int code, String message);
    }

    public interface IABProductDetailsCallback {
        void onResult(List<SkuDetails> detailList, Constants.ErrorCode errorCode);
    }

    public interface IABPurchasableProductCallback {
        void onResult(SkuDetails skuDetails, Constants.ErrorCode errorCode);
    }

    public interface IABPurchaseCallback {
        void onFailed(Constants.ErrorCode error);
        void onSuccess(VendorPurchase purchase);
    }

    public interface IABConsumeCallback {
        void onFailed(Constants.ErrorCode error);
        void onSuccess();
    }

    public interface IABQueryInventoryCallback {
        void onResult(List<VendorPurchase> purchases);
    }

    // ---- test calls ----

    /** Products the store sells from now on (replacing the earlier ones). */
    public synchronized void setProducts(List<SkuDetails> details) {
        products.clear();
        for (SkuDetails d : details) {
            products.put(d.getSku(), d);
        }
    }

    /** Whether a purchase is paid (true) or cancelled by the user (false, the default). */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** Back to the defaults: no product, unpaid, no owned purchase, not set up. */
    public synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        paid = false;
        setUp = false;
    }

    // ---- the vendor calls of the store SDK ----

    public void initializeIAB(Context context, String clientId, IABInitCallback callback) {
        // Context and client id are ignored and setup always succeeds, so onFailedToRequest is
        // never called; Play billing setup can fail, for example when billing is unavailable.
        synchronized (this) {
            setUp = true;
        }
        callback.onSuccess();
    }

    public synchronized void dispose() {
        setUp = false;
    }

    /** Purchases answer at once, so no activity result is awaited. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The details of the requested ids the store sells, in the order asked. */
    public void requestProductDetails(List<String> productIds, IABProductDetailsCallback callback) {
        List<SkuDetails> details = new ArrayList<>();
        synchronized (this) {
            if (!setUp) {
                details = null;
            } else {
                for (String id : productIds) {
                    SkuDetails d = products.get(id);
                    if (d != null && !details.contains(d)) {
                        details.add(d);
                    }
                }
            }
        }
        if (details == null) {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
        } else {
            callback.onResult(details, null);
        }
    }

    public void checkPurchasbleProduct(String productId, IABPurchasableProductCallback callback) {
        SkuDetails details;
        boolean ready;
        synchronized (this) {
            ready = setUp;
            details = productId == null ? null : products.get(productId);
        }
        if (!ready) {
            callback.onResult(null, Constants.ErrorCode.BillingIabNotInitializedError);
        } else if (details == null) {
            callback.onResult(null, Constants.ErrorCode.BillingVendorItemUnavailableError);
        } else {
            callback.onResult(details, null);
        }
    }

    /**
     * Unpaid by default: the user cancels. When paid, the store owns the new purchase until it is
     * consumed; its purchase data is base64 JSON {product_id, purchase_token}.
     */
    public void purchaseProduct(Activity activity, String productId, String developerPayload, IABPurchaseCallback callback) {
        // The activity is unused and no purchase screen opens; on Play the user confirms the
        // purchase on a screen launched from it.
        Constants.ErrorCode error = null;
        VendorPurchase purchase = null;
        synchronized (this) {
            if (!setUp) {
                error = Constants.ErrorCode.BillingIabNotInitializedError;
            } else if (productId == null || !products.containsKey(productId)) {
                error = Constants.ErrorCode.BillingVendorItemUnavailableError;
            } else if (findOwned(productId) != null) {
                // the store's "item already owned" answer (response code 7)
                error = Constants.ErrorCode.convertIABCodeToErrorCode(7);
            } else if (!paid) {
                // the store's "user canceled" answer (response code 1)
                error = Constants.ErrorCode.convertIABCodeToErrorCode(1);
            } else {
                purchase = new VendorPurchase(productId, developerPayload, makePurchaseData(productId));
                ownedPurchases.add(purchase);
            }
        }
        if (error != null) {
            callback.onFailed(error);
        } else {
            callback.onSuccess(purchase);
        }
    }

    /** The callback may be null. */
    public void consumeProduct(String productId, IABConsumeCallback callback) {
        Constants.ErrorCode error = null;
        synchronized (this) {
            VendorPurchase owned = findOwned(productId);
            if (!setUp) {
                error = Constants.ErrorCode.BillingIabNotInitializedError;
            } else if (owned == null) {
                error = Constants.ErrorCode.BillingVendorItemNotOwned;
            } else {
                ownedPurchases.remove(owned);
            }
        }
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onFailed(error);
        } else {
            callback.onSuccess();
        }
    }

    /** The purchases the store still owns; empty when not set up. */
    public void queryInventory(IABQueryInventoryCallback callback) {
        List<VendorPurchase> purchases;
        synchronized (this) {
            purchases = setUp ? new ArrayList<>(ownedPurchases) : new ArrayList<VendorPurchase>();
        }
        callback.onResult(purchases);
    }

    private VendorPurchase findOwned(String productId) {
        for (VendorPurchase p : ownedPurchases) {
            if (p.getSku().equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private static String makePurchaseData(String productId) {
        JSONObject json = new JSONObject();
        try {
            json.put("product_id", productId);
            json.put("purchase_token", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Utility.base64EncodeStr(json.toString());
    }
}
