package com.valvorix.webbasedapp.billing;

/**
 * The market billing service's response codes and purchase states.
 */
public class BillingConsts {
	/**
	 * Compile-time constant, so code guarded by it is left out of the build while it is false.
	 */
	public static final boolean DEBUG = false;

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
