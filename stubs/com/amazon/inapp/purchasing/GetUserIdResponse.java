/*
 * Stand-in for Amazon's in-app purchasing SDK (the user id answer; Amazon appstore billing, not rebuilt here).
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	private final String userId;

	GetUserIdResponse(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
