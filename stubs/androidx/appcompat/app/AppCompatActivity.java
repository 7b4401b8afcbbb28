package androidx.appcompat.app;

import android.app.Activity;
import android.widget.Toolbar;

/** Stand-in for androidx.appcompat.app.AppCompatActivity, built on the framework's Activity. */
public class AppCompatActivity extends Activity {

    /** The toolbar becomes the action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        // Sets the framework action bar, not the library's own.
        setActionBar(toolbar);
    }
}
