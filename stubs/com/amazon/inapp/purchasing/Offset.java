/*
 * Stand-in for Amazon's in-app purchasing SDK (the position in a user's purchase updates; here the count of receipts already seen; Amazon appstore billing, not rebuilt here).
 */
package com.amazon.inapp.purchasing;

public class Offset {
	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position) {
		this.position = position;
	}

	public static Offset fromString(String offset) {
		return offset == null || offset.length() == 0 ? BEGINNING : new Offset(Integer.parseInt(offset));
	}

	public String toString() {
		return String.valueOf(position);
	}
}
