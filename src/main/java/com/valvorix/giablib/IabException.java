/*
 * Checked exception holding a whole IabResult; its message is the result's message.
 */
package com.valvorix.giablib;

public class IabException extends Exception {
	private IabResult mResult;

	public IabException(IabResult result) {
		super(result.getMessage());
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}
