package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

/**
 * A product of requestProducts: valid with the vendor's details, or an id the vendor does not
 * know.
 */
public class Product {
    private final String productId;
    private final SkuDetails skuDetails;

    Product(SkuDetails skuDetails) {
        // The id is taken from the vendor's details, so a valid product always carries the
        // vendor's sku.
        this.productId = skuDetails.getSku();
        this.skuDetails = skuDetails;
    }

    Product(String invalidProductId) {
        this.productId = invalidProductId;
        // Null details mark an id the vendor does not know, and isValid reads that.
        this.skuDetails = null;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isValid() {
        return skuDetails != null;
    }
}
