package com.valvorix.webbasedapp.data;

/**
 * Width and height in pixels, density in dpi.
 */
public class DisplayInfo {
	/**
	 * Plain fields with no checks; all three stay 0 until set.
	 */
	public int width;
	public int height;
	public int density;
}
