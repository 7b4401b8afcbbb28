package c4;

/** Stand-in for com.google.android.play.core.appupdate.AppUpdateInfo (minified c4.a_2): no update is available. */
public class a_2 {

    /** updateAvailability: 1, UPDATE_NOT_AVAILABLE */
    public int r() {
        return 1;
    }

    /** isUpdateTypeAllowed */
    public boolean n(int type) {
        return false;
    }
}
