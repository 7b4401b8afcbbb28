package t0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (minified t0.a_2): broadcasts
 * inside the process, delivered on the main thread.
 */
public final class a_2 {
    private static a_2 instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<>();

    private a_2(Context context) {
        this.context = context;
    }

    /** getInstance */
    public static synchronized a_2 b(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new a_2(context.getApplicationContext());
        }
        return instance;
    }

    /** registerReceiver */
    public synchronized void c(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /** sendBroadcast: true when a receiver matched */
    public synchronized boolean d(Intent intent) {
        boolean matched = false;
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                    intent.getCategories(), "LocalBroadcast") < 0) continue;
            BroadcastReceiver receiver = entry.getKey();
            handler.post(() -> receiver.onReceive(context, intent));
            matched = true;
        }
        return matched;
    }

    /** unregisterReceiver */
    public synchronized void e(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }
}
