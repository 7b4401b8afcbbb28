/*
 * Looks up each listed package name in order. The first one that is installed gets a long toast
 * naming it and ends the app, and the names after it are not checked.
 */
package guard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import utils.AppUtils;

/** Closes the app when one of the listed packages is installed. */
public class PackageBlocker {
    private final Context context;
    private final String[] packages;

    public PackageBlocker(Context context, String[] packages) {
        this.context = context;
        this.packages = packages;
    }

    public void check() {
        for (String name : packages) {
            try {
                // Throws NameNotFoundException for a package that is not installed, which moves on
                // to the next name.
                context.getPackageManager().getPackageInfo(name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            Toast.makeText(context, "Please uninstall " + name + " to use this app", Toast.LENGTH_LONG).show();
            // The cast requires the context to be an Activity; any other context throws
            // ClassCastException here.
            AppUtils.exitApp((Activity) context);
            return;
        }
    }
}
