package c4;

import android.app.Activity;
import android.content.IntentSender;

/** Stand-in for com.google.android.play.core.appupdate.AppUpdateManager (minified c4.b_2): it never has an update. */
public class b_2 {

    /** getAppUpdateInfo */
    public n4.e_2<a_2> b() {
        return new n4.e_2<>(new a_2(), true);
    }

    /** startUpdateFlowForResult: there is no update to start */
    public boolean a(a_2 info, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}
