/*
 * Reports device-wide bytes received and sent since the last call. The previous totals are kept in
 * static fields, which are first filled when the class loads.
 */
package utils;

import android.net.TrafficStats;

import java.util.Arrays;
import java.util.List;

/** The device's traffic, in bytes, since the previous call. */
public final class NetworkStats {
    private static long lastReceived = TrafficStats.getTotalRxBytes();
    private static long lastSent = TrafficStats.getTotalTxBytes();

    private NetworkStats() {
    }

    /** [received, sent] since the previous call. */
    public static synchronized List<Long> getTraffic() {
        long received = TrafficStats.getTotalRxBytes(), sent = TrafficStats.getTotalTxBytes();
        // A total below the stored one gives 0 rather than a negative delta. Example: a last
        // reading of 1000 and a current one of 1500 give 500.
        List<Long> traffic = Arrays.asList(Math.max(0, received - lastReceived), Math.max(0, sent - lastSent));
        lastReceived = received;
        lastSent = sent;
        return traffic;
    }
}
