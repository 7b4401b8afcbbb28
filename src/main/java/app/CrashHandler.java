/*
 * Installed as an uncaught-exception handler, it appends each crash with the time and the thread
 * name to a file in the app's files directory. It then passes the error to the handler that was
 * the default when this object was built, so the platform's usual crash handling still runs.
 */
package app;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** Writes an uncaught exception to crash.log in the app's files, then hands it on. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String CRASH_LOG = "crash.log";
    private final File log;
    /**
     * Captured at construction, so this object must be built before it is installed as the
     * default, or it would end up calling itself.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Context context) {
        log = new File(context.getFilesDir(), CRASH_LOG);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Opened in append mode, so earlier crashes stay in the file.
        try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
            out.println(new Date() + " in thread " + thread.getName() + ":");
            error.printStackTrace(out);
        } catch (IOException ignored) {
            // nothing more can be done while the app is going down
        }
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
