/*
 * Static helpers that query Android system services through a caller-supplied Context to describe
 * the device, the screen, the installed app version and network connectivity. The class has no
 * fields and each method fetches its service again on every call, so the methods can be called
 * independently and in any order.
 */
package com.valvorix.webbasedapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.valvorix.webbasedapp.data.DisplayInfo;

public class ClientInfo {

  public static String getDeviceId(Context context) {
    // The device's IMEI will be returned.
    // null will be returned for tablet, in this case, we can try using the
    // device's MAC address
    TelephonyManager telPhoneManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String id = telPhoneManager.getDeviceId();

    // For tablet, try to use mac address
    if (null == id) {
      // A MAC address is used as the fallback identifier when the telephony service returns no id.
      WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      id = wm.getConnectionInfo().getMacAddress();
      // A literal placeholder keeps the result non-null, so callers always receive a string.
      if (id == null) {
        id = "none";
      }
    }

    return id;
  }

  /**
   * Width and height come from the default display, and density is read from a separately filled
   * DisplayMetrics.
   */
  public static DisplayInfo getDisplayInfo(Context context) {
    DisplayInfo di = new DisplayInfo();
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    di.width = display.getWidth();
    di.height = display.getHeight();

    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);

    // This stores the integer dots-per-inch value (densityDpi), not the floating scale factor.
    di.density = metrics.densityDpi;

    return di;
  }

  /**
   * Looks up this app's own package with flags 0 and copies its version code and name into a new
   * holder.
   */
  public static AppVersionInfo getAppVersionInfo(Context context) {
    AppVersionInfo ret = null;
    String pkg = context.getPackageName();
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo pi = packageManager.getPackageInfo(pkg, 0);
      ret = new AppVersionInfo();
      ret.versionCode = pi.versionCode;
      ret.versionName = pi.versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return ret;
  }

  /**
   * Returns true as soon as any reported network is connected and stops scanning at the first
   * match; a null or empty array yields false.
   */
  public static boolean isInternetAvailable(Context context) {
    boolean connected = false;
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni[] = cm.getAllNetworkInfo();
    if (null != ni && ni.length > 0) {
      for (int i = 0; i < ni.length; i++) {
        if (ni[i].isConnected()) {
          connected = true;
          break;
        }
      }
    }
    return connected;
  }

  /**
   * Checks only the Wi-Fi network type, so a connected mobile network still gives false; a null
   * NetworkInfo also counts as not connected.
   */
  public static boolean isWifiAvailable(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // Logs the same condition that is returned, under the "test" tag.
    android.util.Log.i("test", "isWifiConnected: " + (null != ni && ni.isConnected() ? "true" : "false"));
    return (null != ni && ni.isConnected());
  }
}
