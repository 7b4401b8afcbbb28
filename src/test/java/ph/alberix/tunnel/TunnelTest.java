/*
 * Runs the app against real local servers: an Apache MINA SSH server that accepts only user tunnel
 * with password secret and allows any forwarding, an HTTP proxy front, a TLS front, and an echo
 * server. Each test writes a config that names their ports and drives MainActivity's lists and
 * power button. It then starts by hand the launcher and the service that the app asked for. The
 * fronts record request heads and SNI names in seen, and payloadOverTls and proxyDelay steer them
 * when set before connecting. A line sent through the service's SOCKS port and echoed back proves
 * that traffic crosses the tunnel.
 */
package ph.alberix.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dynamicvpn.als.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIMatcher;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;

import ph.alberix.service.AlberixService;
import ph.alberix.service.LaunchVpn;

/**
 * The tunnel against a local SSH server (Apache MINA), reached through a local HTTP proxy or TLS front.
 * The fronts' TLS is the JDK's, which does not run beside Conscrypt: Conscrypt is off here.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TunnelTest extends AppCase {
    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Front threads write this and the test thread reads it, hence the copy-on-write list; on one
     * connection an SNI entry always comes before a request head.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private SshServer ssh;
    /**
     * Each listens on a free loopback port (port 0); stopServers closes them, which ends their
     * accept loops.
     */
    private ServerSocket proxy, tls, echo;
    /**
     * Stays null until connect starts the service, so stopServers destroys it only when set.
     */
    private ServiceController<AlberixService> service;
    /**
     * Front threads read this, so it is volatile; when true the TLS front also reads a request
     * head before forwarding.
     */
    private volatile boolean payloadOverTls;
    /**
     * Milliseconds a front waits before answering 200; zero unless a test sets it.
     */
    private volatile long proxyDelay;

    @Before
    public void servers() throws Exception {
        ssh = SshServer.setUpDefaultServer();
        ssh.setHost(LOCAL.getHostAddress());
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Any other pair is refused, which is how connect("wrong", 1) ends in the auth-failed
        // status.
        ssh.setPasswordAuthenticator((user, password, session) -> "tunnel".equals(user) && "secret".equals(password));
        // The echo test's traffic reaches its target by SSH port forwarding, which this filter
        // allows for every target.
        ssh.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        ssh.start();
        // true makes this front read an HTTP request head before forwarding, while the TLS front
        // reads one only when payloadOverTls is set.
        proxy = front(new ServerSocket(0, 5, LOCAL), true);
        tls = front(tlsServer(), false);
        echo = new ServerSocket(0, 5, LOCAL);
        // Echoes one line without its newline and the socket then closes, so the client's readLine
        // returns at end of stream.
        serve(echo, client -> client.getOutputStream().write(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine().getBytes()));
    }

    @After
    public void stopServers() throws Exception {
        if (service != null) service.destroy();
        ssh.stop(true);
        for (ServerSocket server : new ServerSocket[]{proxy, tls, echo}) server.close();
    }

    interface Handler {
        void handle(Socket client) throws IOException;
    }

    /**
     * One accept thread per server and one thread per client; closing the server makes accept
     * throw, which ends the loop, and each client socket closes when its handler returns.
     */
    private static void serve(ServerSocket server, Handler handler) {
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> {
                        try (client) {
                            handler.handle(client);
                        } catch (IOException ignored) {
                            // the peer went away
                        }
                    }).start();
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
    }

    /** A front to the SSH server that notes what it sees; the HTTP proxy reads the payload and answers 200 after proxyDelay. */
    private ServerSocket front(ServerSocket server, boolean http) {
        serve(server, client -> {
            // On the TLS front the handshake, which records the SNI name, runs at the first read
            // from this stream.
            InputStream in = client.getInputStream();
            if (http || payloadOverTls) {
                // Reads one byte at a time so nothing past the blank line is taken from the
                // stream: the SSH bytes that follow must reach the server intact.
                StringBuilder head = new StringBuilder();
                while (head.indexOf("\r\n\r\n") < 0) head.append((char) in.read());
                seen.add(head.toString());
                try {
                    // Holding back the 200 leaves the app mid-connect; stopsAtOnceWhileConnecting
                    // sets 5000.
                    Thread.sleep(proxyDelay);
                } catch (InterruptedException e) {
                    return;
                }
                client.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
            }
            // Each client gets its own SSH connection: this thread copies server to client and up
            // copies client to server, and both sockets close once the download side ends.
            try (Socket target = new Socket(LOCAL, ssh.getPort())) {
                Thread up = new Thread(() -> pipe(in, target));
                up.start();
                target.getInputStream().transferTo(client.getOutputStream());
            }
        });
        return server;
    }

    private static void pipe(InputStream in, Socket target) {
        try {
            in.transferTo(target.getOutputStream());
        } catch (IOException ignored) {
            // one side closed
        }
    }

    /**
     * Makes a throwaway RSA key with the JDK's keytool in a temporary PKCS12 store, then serves
     * TLS on a free loopback port with SunJSSE named outright.
     */
    private SSLServerSocket tlsServer() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "key.p12");
        new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore", store.getPath(),
                "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=front", "-alias", "front").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(managers.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, LOCAL);
        SSLParameters parameters = server.getSSLParameters();
        // Type 0 is host_name; the matcher records every name sent and accepts it, so any SNI
        // completes the handshake.
        parameters.setSNIMatchers(List.of(new SNIMatcher(0) {
            @Override
            public boolean matches(SNIServerName name) {
                seen.add("SNI " + new String(name.getEncoded(), StandardCharsets.US_ASCII));
                return true;
            }
        }));
        server.setSSLParameters(parameters);
        return server;
    }

    /** Saves a config with the local server, picks it and the payload row, and taps the power button. */
    private MainActivity connect(String password, int payloadRow) throws Exception {
        // %1$s reuses the loopback address for ProxyIP; ServerPort is SSH itself, SSLPort the TLS
        // front and ProxyPort the HTTP front.
        String server = String.format("{\"Name\": \"Local\", \"FLAG\": \"us\", \"sInfo\": \"\", \"ServerIP\": \"%s\", \"ServerPort\": \"%d\","
                + " \"SSLPort\": \"%d\", \"ProxyIP\": \"%1$s\", \"ProxyPort\": \"%d\", \"ServerUser\": \"tunnel\", \"ServerPass\": \"%s\"}",
                LOCAL.getHostAddress(), ssh.getPort(), tls.getLocalPort(), proxy.getLocalPort(), password);
        // As the tests use them, payloadRow 1, 2 and 3 pick these networks in order; the app fills
        // in [host_port], [protocol] and [crlf].
        String networks = "[{\"Name\": \"HTTP\", \"Info\": \"globe\", \"isSSL\": false, \"PAYSSL\": false, \"SNI\": \"\","
                + " \"Payload\": \"CONNECT [host_port] [protocol][crlf]Host: bug.example[crlf][crlf]\"},"
                + " {\"Name\": \"SNI\", \"Info\": \"tm\", \"isSSL\": true, \"PAYSSL\": false, \"SNI\": \"sni.example\", \"Payload\": \"\"},"
                + " {\"Name\": \"SSL+Payload\", \"Info\": \"tnt\", \"isSSL\": false, \"PAYSSL\": true, \"SNI\": \"sni.example\","
                + " \"Payload\": \"GET / [protocol][crlf]Host: [host_port][crlf][crlf]\"}]";
        Files.write(new File(app.getFilesDir(), "Config.json").toPath(),
                ("{\"Version\": \"1.0\", \"Servers\": [" + server + "], \"Networks\": " + networks + "}").getBytes(StandardCharsets.UTF_8));
        MainActivity activity = start(MainActivity.class);
        activity.serverListLayout.performClick();
        // Row 1 is the one server written above.
        tapRow(1);
        activity.tweakListLayout.performClick();
        tapRow(payloadRow);
        activity.startButton.performClick();

        // Robolectric starts no activity or service by itself: the test starts those that the app asked for.
        LaunchVpn launcher = Robolectric.buildActivity(LaunchVpn.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Answers the launcher's request for a result with RESULT_OK and its own intent; the
        // launcher then asks for the service to start.
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent start = shadowOf(launcher).getNextStartedService();
        // startCommand(0, 1) gives no flags and start id 1.
        service = Robolectric.buildService(AlberixService.class, start).create().startCommand(0, 1);
        return activity;
    }

    private static void awaitStatus(MainActivity activity, String status) throws InterruptedException {
        await(() -> status.equals(activity.statusText.getText().toString()));
    }

    private static String throughSocks(int port) throws IOException {
        // Dials through the service's SOCKS port, so the line travels the SSH tunnel to the echo
        // server and back.
        try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(LOCAL, AlberixService.SOCKS_PORT)))) {
            socket.connect(new InetSocketAddress(LOCAL, port));
            OutputStream out = socket.getOutputStream();
            out.write("hello through ssh\n".getBytes());
            out.flush();
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    @Test
    public void connectsThroughTheProxyThenDisconnects() throws Exception {
        MainActivity activity = connect("secret", 1);
        awaitStatus(activity, "Connected !!");
        assertTrue(activity.timerRunning);
        assertTrue(seen.get(0).startsWith("CONNECT " + LOCAL.getHostAddress() + ":" + ssh.getPort() + " HTTP/1.1\r\nHost: bug.example\r\n"));
        assertEquals("hello through ssh", throughSocks(echo.getLocalPort()));
        // Once connected, the bottom sheet is open and the last row of its log ends with the
        // status.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
        ViewGroup log = (ViewGroup) activity.logRecycler.getChildAt(0);
        assertTrue(((TextView) log.getChildAt(log.getChildCount() - 1)).getText().toString().endsWith("Connected !!"));

        // A second tap on the same button stops the tunnel.
        activity.startButton.performClick();
        awaitStatus(activity, app.getString(R.string.servicestop));
    }

    @Test
    public void stopsAtOnceWhileConnecting() throws Exception {
        // The proxy stays silent for 5 s: a stop that waits for the connection holds the main thread till then.
        proxyDelay = 5000;
        MainActivity activity = connect("secret", 1);
        // The proxy already has the CONNECT head, so the app is waiting on the delayed 200.
        await(() -> !seen.isEmpty());
        assertEquals(app.getString(R.string.connecting), activity.statusText.getText().toString());
        long tap = System.nanoTime();
        activity.startButton.performClick();
        // The tap and the queued main-thread work must finish in under 1 s, far less than the 5 s
        // before the proxy answers.
        idle();
        assertTrue(System.nanoTime() - tap < TimeUnit.SECONDS.toNanos(1));
        awaitStatus(activity, app.getString(R.string.servicestop));
    }

    @Test
    public void wrongPasswordEndsInAuthFailed() throws Exception {
        MainActivity activity = connect("wrong", 1);
        awaitStatus(activity, app.getString(R.string.authfailed));
    }

    @Test
    public void connectsOverTlsWithTheSni() throws Exception {
        MainActivity activity = connect("secret", 2);
        awaitStatus(activity, "Connected !!");
        // Exactly one entry: the SNI name from the handshake and no request head, since this front
        // reads none while payloadOverTls is false and the row's payload is empty.
        assertEquals(List.of("SNI sni.example"), seen);
        activity.startButton.performClick();
        awaitStatus(activity, app.getString(R.string.servicestop));
    }

    @Test
    public void connectsOverTlsThenThePayload() throws Exception {
        // Makes the TLS front read the request head that comes inside TLS.
        payloadOverTls = true;
        MainActivity activity = connect("secret", 3);
        awaitStatus(activity, "Connected !!");
        assertEquals("SNI sni.example", seen.get(0));
        // [host_port] here is the TLS front's port, the address dialled, and not the SSH port as
        // in the CONNECT case.
        assertEquals("GET / HTTP/1.1\r\nHost: " + LOCAL.getHostAddress() + ":" + tls.getLocalPort() + "\r\n\r\n", seen.get(1));
        activity.startButton.performClick();
        awaitStatus(activity, app.getString(R.string.servicestop));
    }

    @Test
    public void runningOutOfTimeStopsTheTunnel() throws Exception {
        // Saved before connect so the app starts with only this much time.
        app.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putLong("SAVED_TIME", 3000).commit();
        MainActivity activity = connect("secret", 1);
        awaitStatus(activity, "Connected !!");
        // Moves the main looper on 4 s, which the test expects to use up the 3000 saved and stop
        // the tunnel.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        awaitStatus(activity, app.getString(R.string.servicestop));
    }

    @Test
    public void trafficShowsTodaysBytesWhileConnected() throws Exception {
        MainActivity activity = connect("secret", 1);
        awaitStatus(activity, "Connected !!");
        // The device's counters grow by 1 MB received and 2 KB sent until a poll of this screen has seen them.
        int[] megabytes = {0};
        await(() -> {
            ShadowTrafficStats.setTotalRxBytes(++megabytes[0] << 20);
            ShadowTrafficStats.setTotalTxBytes(megabytes[0] << 11);
            // The values are whole megabytes, so the shown text has .00 decimals.
            return MainActivity.bytesInText.getText().toString().matches("\\d+\\.00 MB");
        });
        assertTrue(MainActivity.bytesOutText.getText().toString().matches("\\d+\\.00 KB"));
        // Making the saved day a past one must reset today's shown bytes to 0.
        activity.dailyPrefs.edit().putString("today_date", "Jan 01, 2000").commit();
        await(() -> "0".equals(MainActivity.bytesInText.getText().toString()));
        activity.startButton.performClick();
        awaitStatus(activity, app.getString(R.string.servicestop));
        // Leaving a screen ends its poll: the thread of its timer stops.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // java.util.Timer names its threads Timer-n, and the one not seen before belongs to this
        // screen.
        Thread poll = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !running.contains(t)).findFirst().get();
        screen.pause().stop().destroy();
        // Gives it up to 2 s to end.
        poll.join(2000);
        assertFalse(poll.isAlive());
    }
}
