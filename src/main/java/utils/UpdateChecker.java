/*
 * Reads the update URL from preferences, falling back to the bundled string resource, and
 * downloads it on a new thread. The body, or ERROR, is posted back through a main-looper Handler,
 * so the listener always runs on the main thread.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dynamicvpn.als.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import config.ConfigManager;

/** Fetches the update document from the setting "update_url" off the main thread. */
public class UpdateChecker {
    public static final String ERROR = "Error on getting data";
    private final Context context;
    private final Listener listener;

    public UpdateChecker(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Fetches the document and hands its body, or ERROR, to the listener on the main thread.
     * @param silent the caller shows nothing when the check fails; the fetch is the same
     */
    public void check(boolean silent) {
        String url = new ConfigManager(context).getPreferences().getString("update_url", context.getString(R.string.update_url));
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String body;
            try {
                body = fetch(url);
            } catch (IOException | RuntimeException e) {
                body = ERROR;
            }
            // Copied into an effectively final local so the posted lambda may capture it.
            String result = body;
            main.post(() -> listener.onResult(result));
        }, "UpdateChecker").start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 10 seconds.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and failure alike.
            connection.disconnect();
        }
    }

    public interface Listener {
        void onResult(String response);
    }
}
