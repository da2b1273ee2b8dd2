/*
 * Stand-in for the Facebook SDK's request methods (Graph service, not rebuilt here).
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
