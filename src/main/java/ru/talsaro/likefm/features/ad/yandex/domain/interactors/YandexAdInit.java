/*
 * Exposes one static entry point that takes an interstitial ad and a callback, and calling it does
 * nothing.
 */
package ru.talsaro.likefm.features.ad.yandex.domain.interactors;

import com.yandex.mobile.ads.interstitial.InterstitialAd;

public class YandexAdInit {

    public static void invoke(InterstitialAd interstitialAd, Runnable runnable ) {
    }
}
