package com.valvorix.webbasedapp.utils;

public class Constants {

  /**
   * Intent action strings; they must match the actions declared for the activities that receive
   * them.
   */
  public static final String ACTION_SHOW_SPLASH_SCREEN_ACTIVITY =
      "com.valvorix.webbasedapp.SPLASH_SCREEN";
  public static final String ACTION_SHOW_MAIN_WEBVIEW_ACTIVITY =
      "com.valvorix.webbasedapp.MAIN_WEBVIEW";

}
