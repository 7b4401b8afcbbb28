/*
 * Keeps running byte totals in public static fields: start zeroes them and sets started, and
 * update adds each delta to them.
 */
package utils;

/** The traffic of this run of the app, added up from the main screen's polls. */
public final class TrafficMonitor {
    public static boolean started;
    public static long received, sent;

    private TrafficMonitor() {
    }

    public static void start() {
        received = 0;
        sent = 0;
        started = true;
    }

    public static void update(long newReceived, long newSent) {
        received += newReceived;
        sent += newSent;
    }
}
