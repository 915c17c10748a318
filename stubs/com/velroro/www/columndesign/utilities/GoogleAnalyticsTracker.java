package com.velroro.www.columndesign.utilities;

import android.app.Application;

/**
 * Stand-in for the analytics Application class, whose service can't be had here: nothing is
 * tracked or sent.
 */
public class GoogleAnalyticsTracker extends Application {

    public void startTracking() {
    }
}
