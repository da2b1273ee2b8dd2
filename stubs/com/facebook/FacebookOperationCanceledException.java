/*
 * Stand-in for the Facebook SDK's cancel (sign-in and Graph service, not rebuilt here).
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
