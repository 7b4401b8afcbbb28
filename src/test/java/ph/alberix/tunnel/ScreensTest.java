/*
 * Robolectric tests of the screens around MainActivity: the settings list, the IP hunter, and the
 * VPN permission step that the start button leads to.
 */
package ph.alberix.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.dynamicvpn.als.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import config.ConfigManager;
import ph.alberix.service.LaunchVpn;
import ph.alberix.tunnel.activities.ConfigGeralActivity;
import ph.alberix.tunnel.activities.IPHunter;

public class ScreensTest extends AppCase {

    @Test
    public void settingsScreenChangesWhatTheAppReads() {
        MainActivity activity = start(MainActivity.class);
        ConfigGeralActivity settings = start(ConfigGeralActivity.class);
        // Rows 0 and 1 are toggled: the first turns vibrate off and the second hides the log
        // window.
        settings.getListView().performItemClick(null, 0, 0);
        settings.getListView().performItemClick(null, 1, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("vibrate", true));
        assertTrue(new ConfigManager(settings).isLogWindowHidden());

        activity.startButton.performClick();
        // MainActivity, started before the change, still passes the hidden-log flag as an extra on
        // the intent its start button sends.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("com.slipkprojects.sockshttp.showNoLogWindow", false));
    }

    @Test
    public void ipHunterTellsWhetherTheIpStartsWithThePrefix() {
        IPHunter hunter = start(IPHunter.class);
        String ip = text(hunter.getWindow().getDecorView(), R.id.ip);
        assertTrue(ip, ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        setText(hunter.getWindow().getDecorView(), R.id.prefix, ip.substring(0, ip.indexOf('.') + 1));
        click(hunter.getWindow().getDecorView(), "Refresh");
        assertTrue(text(hunter.getWindow().getDecorView(), R.id.result).startsWith("Found"));
        // No IPv4 part exceeds 255, so "999." can never match.
        setText(hunter.getWindow().getDecorView(), R.id.prefix, "999.");
        click(hunter.getWindow().getDecorView(), "Refresh");
        assertEquals("Not yet: the IP does not start with 999.", text(hunter.getWindow().getDecorView(), R.id.result));
    }

    @Test
    public void refusedVpnPermissionStartsNoTunnel() {
        MainActivity activity = start(MainActivity.class);
        activity.startButton.performClick();
        LaunchVpn launcher = Robolectric.buildActivity(LaunchVpn.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Answers the permission request the launcher started with RESULT_CANCELED, as when the
        // user refuses.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(launcher).getNextStartedService());
        assertTrue(launcher.isFinishing());
    }
}
