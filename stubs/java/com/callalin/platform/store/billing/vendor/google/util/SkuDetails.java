// Stand-in for the Google Play billing client's product details (the IAB helper's SkuDetails);
// part of the BillingVendorManager stand-in.
package com.callalin.platform.store.billing.vendor.google.util;

/**
 * A product the store sells: its id and price.
 */
public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * The IAB helper's SkuDetails parses JSON and has a title and description.
     */
    public SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
