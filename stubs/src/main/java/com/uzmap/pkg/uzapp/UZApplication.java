// Stand-in for the app engine's Application (named in AndroidManifest.xml): keeps the running instance.
package com.uzmap.pkg.uzapp;

import android.app.Application;

public class UZApplication extends Application {

    private static UZApplication sInstance;

    public static UZApplication instance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
