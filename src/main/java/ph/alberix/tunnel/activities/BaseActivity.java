/*
 * A base activity that gives subclasses loading and saving of the config. Loading is delegated to
 * ServerRepository, and saving writes the JSON as UTF-8 under the same file name that
 * ServerRepository reads.
 */
package ph.alberix.tunnel.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import utils.ServerRepository;

public class BaseActivity extends AppCompatActivity {

    /** The current config: the saved Config.json, else the one shipped in the assets. */
    public JSONObject loadConfig(Context context) throws JSONException {
        return ServerRepository.loadConfig(context);
    }

    /** Stores the config as Config.json in the app's files. */
    public void saveConfig(JSONObject config) throws IOException {
        // MODE_PRIVATE replaces the whole file, so each save fully overwrites the last one.
        try (FileOutputStream out = openFileOutput(ServerRepository.CONFIG_FILE, MODE_PRIVATE)) {
            out.write(config.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
