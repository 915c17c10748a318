package com.velroro.www.columndesign.utilities;

import android.app.Activity;

/**
 * Stand-in for the ad loader, whose ad service can't be had here: no ad is loaded or shown.
 */
public class EigenAdLoader {

    public static void loadBannerAd(Activity activity) {
    }

    public static void loadInterstitialAd(Activity activity) {
    }
}
