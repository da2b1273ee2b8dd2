package ait.game.model;

import android.graphics.Point;
import android.os.Build;

public class Utils {
	/**
	 * Stays (0,0) until set, so getX and getY return 0 until then.
	 */
	public static Point screenDimession = new Point();
	public static int getX(final int x) {
		// Widths scale against a 960-wide design, taken as 1.5 times the screen height rather than
		// the width. With a height of 720, x=480 gives 480*720*1.5/960 = 540.
		return (int) (((float) x) * Utils.screenDimession.y * 3 / 2 / 960);
	}

	public static int getY(final int y) {
		// Heights scale against a 640-high design. With a height of 720, y=320 gives 360.
		return (int) (((float) y) * Utils.screenDimession.y / 640);
	}

	public static boolean hasFroyo() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
