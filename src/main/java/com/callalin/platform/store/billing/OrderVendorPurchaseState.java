/*
 * Starts the vendor purchase flow for the transaction's product, using the order's activity and
 * payload, and routes the callback into the order's state machine. A user cancel leads to the
 * cancel state and any other error to the fail state; in both cases the error is kept on the
 * transaction. On success the SKU, developer payload and purchase data reported by the vendor
 * overwrite the transaction's fields, and the order moves to server purchase.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;

class OrderVendorPurchaseState extends OrderState {
	private static final String TAG = OrderVendorPurchaseState.class.getName();

	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();

		Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Attempt to vendor-purchase in Android In-App Billing");

		BillingVendorManager.getInstance().purchaseProduct(order.getActivity(), transaction.getProductId(),  transaction.getPayload(),
				new BillingVendorManager.IABPurchaseCallback() {
                      @Override
                      public void onFailed(Constants.ErrorCode error){
                          Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Vendor purchase failure");
                          transaction.setError(Error.createError(error));

                          // Only the user-cancel code is split off, so the caller can tell a
                          // cancelled purchase from a failed one.
                          if (error == Constants.ErrorCode.BillingVendorPurchaseUserCancel) {
                              order.setOrderState(new OrderCancelState());
                          } else {
                              order.setOrderState(new OrderFailState());
                          }
                      }

                      @Override
                      public void onSuccess(VendorPurchase purchase) {
                          Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Vendor purchase success");

                          // The vendor's values replace the requested ones, so the later states
                          // work with what was actually bought and with the payload that came
                          // back.
                          transaction.setProductId(purchase.getSku());
                          transaction.setPayload(purchase.getDeveloperPayload());
                          transaction.setPurchaseData(purchase.getPurchaseData());

                          transaction.setState(Transaction.State.VendorPurchased);
                          order.setOrderState(new OrderPurchaseState());
                      }
		});
	}
}
