/*
 * Base class for the Robolectric tests. start builds each activity through its full setup and
 * records its controller, so closeScreens can tear it down after every test. The static helpers
 * find views by type or by shown text, click them and drive dialogs. Most helpers call idle after
 * acting, so posted work has run before a test checks results. await adds real sleeps for work on
 * other threads.
 */
package ph.alberix.tunnel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** What the tests share: starting screens as the app does, and tapping through them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * Controllers in start order, walked by closeScreens after each test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main loop until the condition holds, for background work. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds of idle plus a 10 ms sleep, so about 15 seconds of waiting before the
        // test fails.
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    static Dialog dialog() {
        idle();
        // Null when no dialog has been shown in the test.
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    /** Clicks the latest dialog's button (DialogInterface.BUTTON_POSITIVE or another). */
    static void press(int button) {
        ((android.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** Clicks the view showing the text within root. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        // contentEquals compares the shown CharSequence directly, so styled text matches on its
        // characters.
        return find(TextView.class, root, view -> text.contentEquals(view.getText()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void setText(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Taps a row of the list that the latest dialog shows, as a finger does. */
    static void tapRow(int position) {
        RecyclerView list = find(RecyclerView.class, dialogView(), any -> true);
        // The list's first child is taken as the group that holds the rows, and position indexes
        // into it.
        View row = ((ViewGroup) list.getChildAt(0)).getChildAt(position);
        // Aims at the vertical middle of the row, adjusted for the list's scroll, 10 pixels from
        // the left edge.
        float y = row.getTop() - list.getScrollY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A down and an up at the same point 50 ms apart register as a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    /** The first view of the type within root that passes the test. */
    static <V> V find(Class<V> type, View root, Predicate<V> test) {
        // Depth first: the root is tested before its children, and children go in index order, so
        // the first match on that walk wins; null when none matches.
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(type, ((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
