/*
 * Wraps the default shared preferences: it reads the hideLog flag, and its static helpers write
 * the settings' defaults or drop the saved server and payload positions. Each helper works through
 * a fresh instance and a synchronous commit.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's settings: the default shared preferences, which the settings screen writes. */
public class ConfigManager {
    private final SharedPreferences preferences;

    public ConfigManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isLogWindowHidden() {
        // False when the key has never been written.
        return preferences.getBoolean("hideLog", false);
    }

    /** Writes the settings screen's defaults. */
    public static void setDefaultSettings(Context context) {
        // The values overwrite whatever the user had chosen, and commit writes synchronously, so
        // they are stored when this returns.
        new ConfigManager(context).preferences.edit()
                .putBoolean("vibrate", true)
                .putBoolean("hideLog", false)
                .putBoolean("dnsForward", true)
                .commit();
    }

    /** Forgets the chosen server and payload, whose positions belong to an older config. */
    public static void clearSettings(Context context) {
        // Removing keys that are absent does nothing, so a second call is harmless.
        new ConfigManager(context).preferences.edit()
                .remove("ServerPos")
                .remove("TweakPos")
                .commit();
    }
}
