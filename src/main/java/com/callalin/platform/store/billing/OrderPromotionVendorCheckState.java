package com.callalin.platform.store.billing;

/**
 * Vendor check of a promotion-code purchase (bought at the vendor without a stamp); a promotion
 * stamp is issued next.
 */
class OrderPromotionVendorCheckState extends OrderVendorCheckState {

    @Override
    protected OrderState getNextOrderState() {
        // A promotion stamp comes next because this purchase has no stamp yet.
        return new OrderPromotionIssueState();
    }
}
