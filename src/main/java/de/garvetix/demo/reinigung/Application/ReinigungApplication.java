/*
 * Application subclass whose start-up does nothing beyond the platform default.
 */
package de.garvetix.demo.reinigung.Application;

import android.app.Application;

public class ReinigungApplication extends Application {

    public void onCreate() {
        super.onCreate();
    }
}
