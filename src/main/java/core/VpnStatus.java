/*
 * A static hub between the tunnel service and the screens. updateState and logInfo may be called
 * from any thread, but every change to the stored state, the log list and every listener call
 * happen in posts to the main looper, so listeners hear reports in the order they were made. State
 * listeners get the last state replayed when they register; log listeners get only new lines and
 * read older ones from getLogs. The active flag is set directly by the service but cleared by a
 * second post after the final state's listeners have run.
 */
package core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The tunnel's state and log, reported by the service from any thread and handed to the listeners on the
 * main thread. The tunnel counts as active from its start until its last state has reached the listeners.
 */
public final class VpnStatus {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<VpnStatusListener> stateListeners = new ArrayList<>();
    private static final List<LogListener> logListeners = new ArrayList<>();
    private static final List<String> logs = new ArrayList<>();
    /**
     * volatile because the service's thread sets it while the screens read it on the main thread.
     */
    private static volatile boolean tunnelActive;
    private static String lastState, lastMessage;
    private static int lastResId;
    private static ConnectionLevel lastLevel;

    private VpnStatus() {
    }

    public static boolean isTunnelActive() {
        return tunnelActive;
    }

    public static String getLastState() {
        return lastState;
    }

    /** The service has started a tunnel. */
    public static void setTunnelActive() {
        tunnelActive = true;
    }

    /** Reports a state; a final one (not connected, auth failed) ends the tunnel once the listeners have it. */
    public static void updateState(String state, String message, int resId, ConnectionLevel level) {
        // Logged first, so the message's log line is posted before the state change and reaches
        // log listeners before state listeners hear the state.
        logInfo(message);
        MAIN.post(() -> {
            lastState = state;
            lastMessage = message;
            lastResId = resId;
            lastLevel = level;
            // A copy is iterated, so a listener can remove itself or add another during the
            // callback without a ConcurrentModificationException.
            for (VpnStatusListener listener : new ArrayList<>(stateListeners)) {
                listener.updateState(state, message, resId, level, null);
            }
            if (level == ConnectionLevel.LEVEL_NOTCONNECTED || level == ConnectionLevel.LEVEL_AUTH_FAILED) {
                // Posted again rather than set here, so it runs only after the posts already
                // queued behind this one, such as later log lines.
                MAIN.post(() -> tunnelActive = false);
            }
        });
    }

    /** Adds a listener, which hears the last state at once. Call on the main thread. */
    public static void addStateListener(VpnStatusListener listener) {
        // Duplicates are ignored, so a listener registered twice hears each state once.
        if (stateListeners.contains(listener)) return;
        stateListeners.add(listener);
        // Replayed synchronously, so the new listener hears the last state before this returns;
        // nothing is replayed before the first report.
        if (lastState != null) listener.updateState(lastState, lastMessage, lastResId, lastLevel, null);
    }

    public static void removeStateListener(VpnStatusListener listener) {
        stateListeners.remove(listener);
    }

    /** Adds a line to the log, stamped with the time. */
    public static void logInfo(String message) {
        // The time is taken on the calling thread, so a line shows when it was reported, not when
        // the main thread added it.
        String line = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + message;
        MAIN.post(() -> {
            logs.add(line);
            for (LogListener listener : new ArrayList<>(logListeners)) listener.newLog(line);
        });
    }

    /** The log lines so far. Read on the main thread. */
    public static List<String> getLogs() {
        // Returns the live list, not a copy; it only grows, with no limit on its size.
        return logs;
    }

    public static void addLogListener(LogListener listener) {
        // Unlike the state listeners, duplicates are not checked here, so a listener added twice
        // gets each line twice.
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    public interface VpnStatusListener {
        void updateState(String state, String message, int resId, ConnectionLevel level, Intent intent);
    }

    public interface LogListener {
        void newLog(String line);
    }
}
