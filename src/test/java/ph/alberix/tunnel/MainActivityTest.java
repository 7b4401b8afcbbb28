package ph.alberix.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dynamicvpn.als.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ph.alberix.tunnel.activities.ConfigGeralActivity;
import ph.alberix.tunnel.activities.IPHunter;

public class MainActivityTest extends AppCase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startShowsTheMainScreenAndWritesDefaults() {
        MainActivity activity = start(MainActivity.class);
        assertEquals("Random", activity.serverNameText.getText().toString());
        assertEquals("Direct", activity.tweakNameText.getText().toString());
        assertEquals(app.getString(R.string.disconnected), activity.statusText.getText().toString());
        assertEquals("0h:0m:0s", activity.timeRemainingText.getText().toString());
        assertEquals(View.VISIBLE, activity.adBanner.getVisibility());
        assertTrue(prefs.getBoolean("dnsForward", false));
        assertEquals("Rating is Completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upgradeFromVersion12ResetsTheSettings() {
        app.getSharedPreferences("AlberixGERAL", Context.MODE_PRIVATE).edit()
                .putBoolean("connect_first_time", false).putInt("last_version", 12).commit();
        prefs.edit().putInt("ServerPos", 3).putBoolean("vibrate", false).commit();
        start(MainActivity.class);
        assertFalse(prefs.contains("ServerPos"));
        assertTrue(prefs.getBoolean("vibrate", false));
    }

    @Test
    public void pickingAServerSavesItsSettings() {
        MainActivity activity = start(MainActivity.class);
        activity.serverListLayout.performClick();
        tapRow(2);
        assertEquals(2, prefs.getInt("ServerPos", 0));
        assertEquals("sg1.vpn.example", prefs.getString("sshServer", ""));
        assertEquals("8080", prefs.getString("proxyRemotoPorta", ""));
        assertEquals("SG SSH 1", activity.serverNameText.getText().toString());
        assertFalse(dialog().isShowing());

        activity.serverListLayout.performClick();
        tapRow(0);
        assertEquals("Select Server", prefs.getString("SSHName", ""));
        assertTrue(prefs.getString("sshServer", "").endsWith(".vpn.example"));
    }

    @Test
    public void eachKindOfPayloadSavesItsTunnelSettings() {
        MainActivity activity = start(MainActivity.class);
        activity.tweakListLayout.performClick();
        tapRow(3);
        assertEquals("TM SNI", activity.tweakNameText.getText().toString());
        assertEquals(3, prefs.getInt("tunnelType", 0));
        assertEquals("www.example.com", prefs.getString("sslSNI", ""));
        assertFalse(prefs.getBoolean("isSSH", true));

        activity.tweakListLayout.performClick();
        tapRow(5);
        assertEquals(4, prefs.getInt("tunnelType", 0));
        assertTrue(prefs.getString("proxyPayload", "").startsWith("GET / [protocol]"));

        activity.tweakListLayout.performClick();
        tapRow(0);
        assertEquals(2, prefs.getInt("tunnelType", 0));
        assertTrue(prefs.getString("proxyPayload", "").startsWith("CONNECT [host_port]"));
        assertTrue(prefs.getBoolean("isSSH", false));
    }

    @Test
    public void customServerNamesTheEmptyFieldThenIsListed() throws Exception {
        MainActivity activity = start(MainActivity.class);
        click(activity.navigationView, "Add Server");
        View form = dialogView();
        int[] fields = {R.id.serverName_edit, R.id.serverIP_edit, R.id.serverPort_edit, R.id.serverSSLPort_edit,
                R.id.proxyIP_edit, R.id.proxyPort_edit, R.id.serverUsername};
        for (int id : fields) setText(form, id, "x1");
        click(form, "Save");
        assertEquals("Password cannot be Empty!", ShadowToast.getTextOfLatestToast());
        setText(form, R.id.serverPassword, "secret");
        click(form, "Save");
        assertEquals("x1", activity.serverList.get(5).get("COUNTRY"));
        assertEquals(5, activity.serverRepository.getServers().length());
    }
}
