/*
 * Reads the installed package's version code, turning the package manager's not-found error into
 * an IOException so callers handle one checked type.
 */
package config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

public final class VersionHelper {

    private VersionHelper() {
    }

    /** The installed app's version code. */
    public static int getVersionCode(Context context) throws IOException {
        try {
            // Read with no flags, since only the version code field is needed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
    }
}
