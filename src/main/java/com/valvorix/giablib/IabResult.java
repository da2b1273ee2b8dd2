package com.valvorix.giablib;

/**
 * Outcome of a billing operation: 0 is success, other values are the store's response codes or
 * this library's own negative codes (-1005 user cancelled).
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	/**
	 * Only 0 counts as success; user cancellation (-1005) is a failure here too.
	 */
	public boolean isSuccess() {
		return mResponse == 0;
	}
}
