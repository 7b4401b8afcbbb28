package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory. */
public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        // Context ignored, unlike the library's.
        return new AppUpdateManager();
    }
}
