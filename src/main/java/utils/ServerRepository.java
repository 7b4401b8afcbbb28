/*
 * Every call parses the config anew through loadConfig. It prefers a saved copy in the app's files
 * directory over the bundled asset and passes the text through ConfigCipher.decrypt before
 * parsing. Each getter picks one key from that fresh parse, while isNewerVersion compares version
 * strings without touching the config.
 */
package utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ph.alberix.tunnel.view.CircleImageView;

/** The servers and payloads of the config, read anew on each call so that a saved change shows at once. */
public class ServerRepository {
    public static final String CONFIG_FILE = "Config.json";
    private final Context context;

    public ServerRepository(Context context) {
        this.context = context;
    }

    /** The saved Config.json in the app's files when there is one, else the one shipped in the assets. */
    public static JSONObject loadConfig(Context context) throws JSONException {
        File saved = new File(context.getFilesDir(), CONFIG_FILE);
        // try-with-resources closes whichever stream was opened. The saved file wins as soon as it
        // exists, so a Config.json written there replaces the asset for every later call.
        try (InputStream in = saved.exists() ? new FileInputStream(saved) : context.getAssets().open(CONFIG_FILE)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new JSONObject(ConfigCipher.decrypt(CircleImageView.PLEX_SOURCE, CircleImageView.PLEX_KEY, text));
        } catch (IOException e) {
            // Read failures surface as JSONException, so callers handle a single checked type.
            throw new JSONException("Config unreadable: " + e.getMessage());
        }
    }

    public JSONArray getServers() throws JSONException {
        return loadConfig(context).getJSONArray("Servers");
    }

    public JSONArray getPayloads() throws JSONException {
        return loadConfig(context).getJSONArray("Networks");
    }

    public String getNotificationMessage() {
        try {
            // A missing key and an unreadable config both give an empty string, so this method
            // never throws.
            return loadConfig(context).optString("Notification");
        } catch (JSONException e) {
            return "";
        }
    }

    public String getCurrentVersion() throws JSONException {
        return loadConfig(context).getString("Version");
    }

    /** Whether the dotted version newer is above older, number by number ("1.10" is above "1.9"). */
    public boolean isNewerVersion(String newer, String older) {
        String[] a = newer.trim().split("\\."), b = older.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "1.0.0" equals "1.0" and is not newer. A non-numeric
            // part makes parseInt throw NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
