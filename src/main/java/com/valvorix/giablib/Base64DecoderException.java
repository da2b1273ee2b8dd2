/*
 * Checked exception carrying only a message; Base64.decode throws it for malformed input.
 */
package com.valvorix.giablib;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String s) {
		super(s);
	}
}
