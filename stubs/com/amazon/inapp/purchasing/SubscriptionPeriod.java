/*
 * Stand-in for Amazon's in-app purchasing SDK (a subscription's period; Amazon appstore billing, not rebuilt here).
 */
package com.amazon.inapp.purchasing;

public class SubscriptionPeriod {
}
