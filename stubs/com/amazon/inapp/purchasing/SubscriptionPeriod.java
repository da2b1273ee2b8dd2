/*
 * Stand-in for Amazon's in-app purchasing SDK (a subscription's period; Amazon appstore billing, not rebuilt here).
 */
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
	private final Date startDate;

	SubscriptionPeriod(Date startDate) {
		this.startDate = startDate;
	}
}
