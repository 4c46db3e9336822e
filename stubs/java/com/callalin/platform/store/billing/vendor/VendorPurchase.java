// Stand-in for the Google Play billing client's purchase record; part of the BillingVendorManager
// stand-in.
package com.callalin.platform.store.billing.vendor;

/**
 * A purchase the store holds: the product, the developer payload given when it was bought, and
 * the purchase data (base64 JSON with "product_id") the server checks.
 */
public class VendorPurchase {
    /**
     * Play also gives a signature of the purchase data; none is kept here.
     */
    private final String sku;
    private final String developerPayload;
    private final String purchaseData;

    public VendorPurchase(String sku, String developerPayload, String purchaseData) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseData = purchaseData;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }
}
