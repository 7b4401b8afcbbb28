/*
 * Static helpers that each wrap one platform call: reading the app's own package info, closing all
 * of its activities, and drawing a bounded random number from a Random the caller supplies.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Random;

public final class AppUtils {

    private AppUtils() {
    }

    /** The installed app's package info, or null. */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Closes every screen of the app. */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /** A number from min up to, not including, max. */
    public static int randomInt(int min, int max, Random random) {
        // Example: min 2 and max 5 give nextInt(3), which is 0 to 2, so the result is 2 to 4. max
        // must be above min, or nextInt throws.
        return min + random.nextInt(max - min);
    }
}
