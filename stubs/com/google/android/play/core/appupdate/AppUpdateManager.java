package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;

/** Stand-in for com.google.android.play.core.appupdate.AppUpdateManager: it never has an update. */
public class AppUpdateManager {

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        // Always succeeds at once without asking the Play Store.
        return new Task<>(new AppUpdateInfo(), true);
    }

    /** There is no update to start. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}
