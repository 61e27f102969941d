/*
 * Stand-in of the Yandex Mobile Ads interstitial ad type, written for this project. The ad service
 * can't be had here; the app only names this type, so it is an empty class.
 */
package com.yandex.mobile.ads.interstitial;

/** An interstitial ad (stand-in: has no members). */
public class InterstitialAd {
}
