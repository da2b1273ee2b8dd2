package com.valvorix.webbasedapp.billing;

/**
 * The requests that ResponseHandler passes on to the observer.
 */
public class BillingService {
	/**
	 * Carries only the product id of the requested purchase.
	 */
	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String itemId) {
			mProductId = itemId;
		}
	}

	public static class RestoreTransactions {
	}
}
