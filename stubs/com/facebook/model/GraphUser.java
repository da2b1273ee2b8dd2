/*
 * Stand-in for the Facebook SDK's Graph user (Graph service, not rebuilt here).
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
	public String getId();

	public String getName();
}
