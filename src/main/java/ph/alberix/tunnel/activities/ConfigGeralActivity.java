/*
 * Inflates the preferences from the settings XML, and changes go to the default shared preferences
 * that ConfigManager and the service read.
 */
package ph.alberix.tunnel.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dynamicvpn.als.R;

/** The settings screen: vibrate on connect, hide the log window, DNS forward. */
public class ConfigGeralActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
