/*
 * Robolectric tests that drive MainActivity as a user would. They check what it shows and what it
 * writes to the default preferences, other preference files and the files directory. List rows are
 * picked by position with tapRow, and dialogs are answered through press and click. The update
 * test serves the config from a local HTTP server whose body is swapped between checks.
 */
package ph.alberix.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dynamicvpn.als.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import ph.alberix.tunnel.activities.ConfigGeralActivity;
import ph.alberix.tunnel.activities.IPHunter;
import utils.ServerRepository;

public class MainActivityTest extends AppCase {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The default preference file the app writes its connection settings to.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void startShowsTheMainScreenAndWritesDefaults() {
        MainActivity activity = start(MainActivity.class);
        assertEquals("Random", activity.serverNameText.getText().toString());
        assertEquals("Direct", activity.tweakNameText.getText().toString());
        assertEquals(app.getString(R.string.disconnected), activity.statusText.getText().toString());
        assertEquals("0h:0m:0s", activity.timeRemainingText.getText().toString());
        assertEquals(View.VISIBLE, activity.adBanner.getVisibility());
        // Reading with a default of false proves that the start itself wrote dnsForward as true.
        assertTrue(prefs.getBoolean("dnsForward", false));
        assertEquals("Rating is Completed", ShadowToast.getTextOfLatestToast());
        // The handle toggles the sheet: one click expands it and the next collapses it.
        activity.bottomSheetHandle.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
        activity.bottomSheetHandle.performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.bottomSheetBehavior.getState());
    }

    @Test
    public void versionsCompareNumberByNumber() {
        ServerRepository repository = new ServerRepository(app);
        // Parts compare as numbers, so 10 beats 9, where a plain string comparison would rank
        // "1.9" higher.
        assertTrue(repository.isNewerVersion("1.10", "1.9"));
        assertFalse(repository.isNewerVersion("1.9", "1.10"));
        // The missing third part counts as 0, so equal versions are not newer.
        assertFalse(repository.isNewerVersion("1.0.0", "1.0"));
    }

    @Test
    public void upgradeFromVersion12ResetsTheSettings() {
        // Marks this start as not the first run and as coming from version 12, so the start goes
        // down the upgrade path.
        app.getSharedPreferences("AlberixGERAL", Context.MODE_PRIVATE).edit()
                .putBoolean("connect_first_time", false).putInt("last_version", 12).commit();
        prefs.edit().putInt("ServerPos", 3).putBoolean("vibrate", false).commit();
        start(MainActivity.class);
        // The upgrade drops the saved server position and puts vibrate back to true, undoing both
        // values set above.
        assertFalse(prefs.contains("ServerPos"));
        assertTrue(prefs.getBoolean("vibrate", false));
    }

    @Test
    public void pickingAServerSavesItsSettings() {
        MainActivity activity = start(MainActivity.class);
        activity.serverListLayout.performClick();
        // Row 2's host and proxy port land in preferences, and the dialog closes after the tap.
        tapRow(2);
        assertEquals(2, prefs.getInt("ServerPos", 0));
        assertEquals("sg1.vpn.example", prefs.getString("sshServer", ""));
        assertEquals("8080", prefs.getString("proxyRemotoPorta", ""));
        assertEquals("SG SSH 1", activity.serverNameText.getText().toString());
        assertFalse(dialog().isShowing());

        activity.serverListLayout.performClick();
        // Row 0 is the random choice: the saved name is "Select Server", and the chosen host is
        // checked only by its suffix.
        tapRow(0);
        assertEquals("Select Server", prefs.getString("SSHName", ""));
        assertTrue(prefs.getString("sshServer", "").endsWith(".vpn.example"));
    }

    @Test
    public void eachKindOfPayloadSavesItsTunnelSettings() {
        MainActivity activity = start(MainActivity.class);
        activity.tweakListLayout.performClick();
        // Each payload row sets its own tunnelType. Row 3 is an SNI entry (type 3, SSH off), row 5
        // is type 4 with a GET payload, and row 0 is type 2 with a CONNECT payload and SSH on.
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
        // Every field except the password is filled, so the first save is refused with the
        // password toast.
        for (int id : fields) setText(form, id, "x1");
        click(form, "Save");
        assertEquals("Password cannot be Empty!", ShadowToast.getTextOfLatestToast());
        setText(form, R.id.serverPassword, "secret");
        click(form, "Save");
        // The new server appears at index 5 of serverList, while the config's Servers array still
        // holds 5 entries.
        assertEquals("x1", activity.serverList.get(5).get("COUNTRY"));
        assertEquals(5, activity.serverRepository.getServers().length());
    }

    @Test
    public void customPayloadFromTheGeneratorIsListed() {
        MainActivity activity = start(MainActivity.class);
        click(activity.navigationView, "Add Payload");
        View form = dialogView();
        // Saving the empty form is refused before the generator is used.
        click(form, "Save");
        assertEquals("Field cannot be Empty!", ShadowToast.getTextOfLatestToast());
        click(form, "Generate");
        View generator = dialogView();
        setText(generator, R.id.host, "bug.example");
        ((android.widget.CheckBox) generator.findViewById(R.id.keep_alive)).setChecked(true);
        // Host "bug.example" with keep-alive checked gives a CONNECT line, a Host header and a
        // Connection: Keep-Alive header. Each ends with [crlf], and one more [crlf] closes the
        // request.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CONNECT [host_port] [protocol][crlf]Host: bug.example[crlf]Connection: Keep-Alive[crlf][crlf]",
                text(form, R.id.add_myHTTPEditText));
        setText(form, R.id.add_payloadNameEditText, "Mine");
        click(form, "Save");
        // The custom payload is listed at index 7 of tweakList.
        assertEquals("Mine", activity.tweakList.get(7).get("COUNTRY"));
    }

    @Test
    public void customSniCanBePicked() {
        MainActivity activity = start(MainActivity.class);
        activity.customPayloadIcon.performClick();
        click(dialogView(), "Add SNI");
        View form = dialogView();
        setText(form, R.id.sni_name, "My SNI");
        // A name without an SNI is refused. The same form then takes the SNI and is confirmed
        // again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("SNI cannot be Empty!", ShadowToast.getTextOfLatestToast());
        setText(form, R.id.add_sni, "sni.example");
        press(DialogInterface.BUTTON_POSITIVE);
        activity.tweakListLayout.performClick();
        // Row 7 is the new SNI entry, which saves tunnel type 3 and its host name.
        tapRow(7);
        assertEquals(3, prefs.getInt("tunnelType", 0));
        assertEquals("sni.example", prefs.getString("sslSNI", ""));
    }

    /** Long-presses the payload row and picks an item of its context menu. */
    private void contextMenu(MainActivity activity, int item) {
        // The long click opens a list dialog: item 0 renames the picked payload, 1 deletes it and
        // 2 edits it.
        activity.tweakListLayout.performLongClick();
        ((android.app.AlertDialog) dialog()).getListView().performItemClick(null, item, 0);
        idle();
    }

    @Test
    public void contextMenuRenamesDeletesAndEditsThePickedPayload() {
        MainActivity activity = start(MainActivity.class);
        // Row 0 is still the picked one, and the direct connection refuses a rename.
        contextMenu(activity, 0);
        assertEquals("You cannot rename the direct connection", ShadowToast.getTextOfLatestToast());
        activity.tweakListLayout.performClick();
        tapRow(2);
        contextMenu(activity, 0);
        setText(dialogView(), R.id.rename_profile_name, "Fast");
        press(DialogInterface.BUTTON_POSITIVE);
        // A renamed payload gets " (custom)" after its new name.
        assertEquals("Fast (custom)", activity.tweakList.get(2).get("COUNTRY"));
        contextMenu(activity, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting row 2 moves the former row 3 up and leaves 6 rows.
        assertEquals("TM SNI", activity.tweakList.get(2).get("COUNTRY"));
        assertEquals(6, activity.tweakList.size());
        contextMenu(activity, 2);
        // Edit sets editingPayload and opens the payload form with its Generate button.
        assertTrue(activity.editingPayload);
        assertTrue(find(dialogView(), "Generate") != null);
    }

    @Test
    public void drawerItemsShowTheirDialogsAndPages() {
        MainActivity activity = start(MainActivity.class);
        // Passing null as the view opens the drawer.
        activity.a_drawer(null);
        assertEquals(View.VISIBLE, activity.navigationView.getVisibility());
        click(activity.navigationView, "About");
        assertEquals("About", text(dialogView(), R.id.title));
        // Picking an item hides the drawer again.
        assertEquals(View.GONE, activity.navigationView.getVisibility());
        click(activity.navigationView, "Notifications");
        assertTrue(text(dialogView(), R.id.message).startsWith("Welcome!"));
        click(activity.navigationView, "Rate us");
        // Rate us starts a chooser that wraps a view intent for the app's store page.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dynamicvpn.als",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        click(activity.navigationView, "IP Hunter");
        // IP Hunter starts its own activity rather than a dialog.
        assertEquals(IPHunter.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsMenuOpensSettingsAndExitCloses() {
        MainActivity activity = start(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.miOption);
        assertEquals(ConfigGeralActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back shows an exit confirmation instead of leaving at once.
        activity.onBackPressed();
        assertEquals("Are you sure you want to exit?", text(dialogView(), R.id.message));
        shadowOf(activity).clickMenuItem(R.id.exit);
        // The Exit menu item also shows a dialog, and its Exit button finishes the activity.
        click(dialogView(), "Exit");
        assertTrue(activity.isFinishing());
    }

    private static String dialogTitle() {
        // Null until a dialog has been shown, so await can poll before the update result arrives.
        return dialog() == null ? null : text(dialogView(), R.id.title);
    }

    @Test
    public void updateCheckAgainstALocalServer() throws Exception {
        // A one-element array lets the server's handler read a body that the test replaces between
        // checks.
        String[] body = {"{\"Version\": \"1.0\"}"};
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The update_url preference takes precedence over the built-in address, so checks go to
        // this server.
        prefs.edit().putString("update_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/Config.json").commit();
        try {
            MainActivity activity = start(MainActivity.class);
            shadowOf(activity).clickMenuItem(R.id.miUpdate);
            // Version 1.0 is reported as no update. The test polls because the fetch runs on
            // another thread.
            await(() -> "No Update".equals(dialogTitle()));
            body[0] = "{\"Version\": \"1.1\", \"ReleaseNotes\": \"A new server\", \"Notification\": \"\", \"Networks\": [],"
                    + " \"Servers\": [{\"Name\": \"New One\", \"FLAG\": \"us\", \"sInfo\": \"SSH\", \"ServerIP\": \"h\","
                    + " \"ServerPort\": \"22\", \"SSLPort\": \"443\", \"ProxyIP\": \"p\", \"ProxyPort\": \"80\", \"ServerUser\": \"u\", \"ServerPass\": \"p\"}]}";
            shadowOf(activity).clickMenuItem(R.id.miUpdate);
            // Version 1.1 counts as newer, and the dialog shows the ReleaseNotes text as its
            // message.
            await(() -> "New Update!!".equals(dialogTitle()));
            assertEquals("A new server", text(dialogView(), R.id.message));
            // Accepting finishes the activity, and a fresh start lists "New One" from the
            // downloaded config at index 1 of serverList.
            click(dialogView(), "Update");
            assertTrue(activity.isFinishing());
            MainActivity updated = start(MainActivity.class);
            assertEquals("New One", updated.serverList.get(1).get("COUNTRY"));
            // With the server stopped, the fetch fails and the error dialog appears.
            server.stop(0);
            shadowOf(updated).clickMenuItem(R.id.miUpdate);
            await(() -> "Error Update".equals(dialogTitle()));
        } finally {
            // Stops the server even when an assertion fails; here it may already be stopped.
            server.stop(0);
        }
    }

    @Test
    public void renewAccessAddsAnHourAndStartsTheClaimCountdown() {
        MainActivity activity = start(MainActivity.class);
        // Without a connection, the add-time button only shows a toast.
        activity.addTimeButton.performClick();
        assertEquals("Connect Fist!!", ShadowToast.getTextOfLatestToast());
        click(activity.navigationView, "Renew access");
        // Watching the free offer adds one hour and turns the button into a disabled countdown in
        // seconds.
        click(dialogView(), "Watch - Free");
        assertEquals("1h:0m:0s", activity.timeRemainingText.getText().toString());
        assertTrue(activity.addTimeButton.getText().toString().endsWith("  Seconds"));
        assertFalse(activity.addTimeButton.isEnabled());
        // Moving the main looper 11 seconds ahead ends the countdown and runs the clock: 3600 - 11
        // = 3589 seconds, shown as 0h:59m:49s.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("Claim Now", activity.addTimeButton.getText().toString());
        assertEquals("0h:59m:49s", activity.timeRemainingText.getText().toString());
    }

    @Test
    public void runningOutOfTimeNotifiesAndOffersRenewal() {
        // SAVED_TIME is in milliseconds: 3000 shows as 0h:0m:3s.
        app.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putLong("SAVED_TIME", 3000).commit();
        MainActivity activity = start(MainActivity.class);
        assertEquals("0h:0m:3s", activity.timeRemainingText.getText().toString());
        activity.startButton.performClick();
        // Four seconds outlast the three left, so the out-of-time dialog and notification appear
        // and the saved time drops to 0.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Out Of Time", dialogTitle());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Out of Time!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, app.getSharedPreferences("time", Context.MODE_PRIVATE).getLong("SAVED_TIME", 0));
    }

    @Test
    public void crashIsWrittenToTheCrashLog() throws Exception {
        start(MainActivity.class);
        // Calls the handler set during start directly, as the runtime would for an uncaught throw,
        // then reads the log it wrote.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom"));
    }

    @Test
    public void listedPackageClosesTheApp() {
        PackageInfo blocked = new PackageInfo();
        blocked.packageName = "co.we.torrent";
        // Installs a package the app will not run beside. The start then finishes at once with a
        // toast that names it.
        shadowOf(app.getPackageManager()).installPackage(blocked);
        MainActivity activity = start(MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("Please uninstall co.we.torrent to use this app", ShadowToast.getTextOfLatestToast());
    }
}
