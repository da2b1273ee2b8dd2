/*
 * Stand-in for the Facebook SDK's logging switches (sign-in service, not rebuilt here).
 */
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
