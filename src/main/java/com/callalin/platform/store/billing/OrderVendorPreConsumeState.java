/*
 * Consumes the transaction's product at the vendor after the server has accepted the purchase.
 * Success records VendorPreConsumed and hands the order to the consume state; failure stores the
 * vendor error and fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

class OrderVendorPreConsumeState extends OrderState{
	private static final String TAG = OrderVendorPreConsumeState.class.getName();
	
	@Override
	void process(final Order order) {
		final Transaction transaction = order.getTransaction();

		Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Attempt to vendor-consume in Android In-App Billing");
		
		BillingVendorManager.getInstance().consumeProduct(transaction.getProductId(), new BillingVendorManager.IABConsumeCallback() {
			@Override
			public void onFailed(Constants.ErrorCode error) {
				// The error code is dereferenced here, so the callback must pass a non-null code.
				Logger.d(TAG, "[Billing#"+order.getLoggerSerialNumber()+"] Vendor consume failure - errorCode:"+error.getValue()+", errorMsg:"+error.getMessage());
				transaction.setError(Error.createError(error));
				order.setOrderState(new OrderFailState());
			}
			
			@Override
			public void onSuccess() {
				transaction.setState(Transaction.State.VendorPreConsumed);
				order.setOrderState(new OrderConsumeState());
			}
		});
	}
}
