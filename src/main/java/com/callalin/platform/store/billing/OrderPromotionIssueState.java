package com.callalin.platform.store.billing;

/**
 * Issues a promotion stamp for a purchase the vendor already holds, then goes straight on to the
 * server purchase with the vendor's purchase data.
 */
class OrderPromotionIssueState extends OrderIssueState {

    @Override
    protected String getIssueType() {
        return OrderIssueState.ISSUE_TYPE_PROMOTION;
    }

    @Override
    protected OrderState getNextOrderState() {
        // The vendor purchase step is skipped because the vendor already holds the purchase.
        return new OrderPurchaseState();
    }

    @Override
    protected Transaction.State getCompletionState() {
        // The transaction is reported as VendorPurchased, since a vendor purchase already exists.
        return Transaction.State.VendorPurchased;
    }
}
