/*
 * Stand-in for AdMob's ad request (ad service, not rebuilt here).
 */
package com.google.ads;

public class AdRequest {
}
