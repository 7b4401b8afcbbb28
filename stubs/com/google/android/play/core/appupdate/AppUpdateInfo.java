package com.google.android.play.core.appupdate;

/** Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo: no update is available. */
public class AppUpdateInfo {

    /** 1, UPDATE_NOT_AVAILABLE */
    public int updateAvailability() {
        return 1;
    }

    public boolean isUpdateTypeAllowed(int type) {
        // Every update type is refused.
        return false;
    }
}
