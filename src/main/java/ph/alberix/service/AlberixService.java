/*
 * One worker thread per service instance reads the saved settings once and opens the SSH
 * connection through openSocket, which picks the route from tunnelType. It then logs in with the
 * password, starts a SOCKS forwarder on local port 1080 and establishes the VPN interface. Every
 * ending path (stop broadcast, onDestroy, lost connection, failed login, exception) goes through
 * finish, and the ended flag lets it run only once. The fields connection, opening, forwarder and
 * tun are shared by the worker, the close thread and the main thread. They are published under the
 * instance lock, so a stop that arrives mid-connect closes whatever has been opened so far.
 */
package ph.alberix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dynamicvpn.als.R;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.DynamicPortForwarder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import config.ConfigManager;
import core.ConnectionLevel;
import core.VpnStatus;

/**
 * The VPN service: opens the SSH tunnel that the saved settings describe (tunnelType 2: through the HTTP
 * proxy with the payload; 3: over TLS with the SNI; 4: over TLS with the SNI, then the payload), logs in,
 * forwards the local SOCKS port through SSH and builds the VPN interface. ACTION_STOP, sent as a local
 * broadcast, stops it.
 */
public class AlberixService extends VpnService {
    /**
     * Only local broadcasts with this action reach the stop receiver; VpnController sends one.
     */
    public static final String ACTION_STOP = "ph.alberix.service.STOP";
    public static final int SOCKS_PORT = 1080;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish("NOCONNECTION", getString(R.string.servicestop), ConnectionLevel.LEVEL_NOTCONNECTED);
        }
    };
    /**
     * Non-null after the first start command, so later start commands to the same instance start
     * no second tunnel.
     */
    private Thread worker;
    private Connection connection;
    /**
     * The raw socket while openSocket is connecting, kept so close can break a blocked connect or
     * payload read.
     */
    private Socket opening;
    private DynamicPortForwarder forwarder;
    private ParcelFileDescriptor tun;
    /**
     * Set once by finish, under the lock; once it is true, runTunnel and openSocket stop instead
     * of publishing new resources.
     */
    private boolean ended;

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker == null) {
            VpnStatus.setTunnelActive();
            worker = new Thread(this::runTunnel, "AlberixTunnel");
            worker.start();
        }
        // With START_NOT_STICKY the system does not restart the service after the process is
        // killed, so the tunnel needs a fresh launch.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        // Returns at once if finish has already run, for example after a stop broadcast or a
        // failure.
        finish("NOCONNECTION", getString(R.string.servicestop), ConnectionLevel.LEVEL_NOTCONNECTED);
        super.onDestroy();
    }

    private void runTunnel() {
        // Read once, so settings changed while connecting apply only to the next start.
        SharedPreferences settings = new ConfigManager(this).getPreferences();
        String host = settings.getString("sshServer", "");
        try {
            // A port that is not a number throws NumberFormatException, caught below as a
            // RuntimeException and reported as a failed connection.
            int port = Integer.parseInt(settings.getString("sshPort", "22"));
            VpnStatus.updateState("CONNECTING", "Connecting to " + host + ":" + port, R.string.connecting,
                    ConnectionLevel.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            Connection ssh = new Connection(host, port);
            // Checked under the lock: a stop that came before the connection existed ends the
            // thread here; otherwise the connection is published so close can reach it.
            synchronized (this) {
                if (ended) return;
                connection = ssh;
            }
            // The connection's proxy hook makes every socket SSH uses come from openSocket, which
            // does the proxy or TLS step instead of a plain connect.
            ssh.setProxyData((h, p, timeout) -> openSocket(settings, h, p, timeout));
            // Fires when the connection is lost; finish ignores it if the tunnel has already
            // ended.
            ssh.addConnectionMonitor(reason -> finish("NOCONNECTION", "Connection lost", ConnectionLevel.LEVEL_NOTCONNECTED));
            // Connect timeout 15000 ms and key exchange timeout 20000 ms.
            ssh.connect(null, 15000, 20000);
            VpnStatus.updateState("AUTH", "Server replied, authenticating as " + settings.getString("sshUser", ""),
                    R.string.authenticating, ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
            // A false result means the server refused the password; finish reports it with the
            // auth-failed level, which also clears the active flag.
            if (!ssh.authenticateWithPassword(settings.getString("sshUser", ""), settings.getString("sshPass", ""))) {
                finish("AUTH_FAILED", getString(R.string.authfailed), ConnectionLevel.LEVEL_AUTH_FAILED);
                return;
            }
            // Binds the local listener; if the port is already taken this throws, and the catch
            // below ends the tunnel.
            DynamicPortForwarder socks = ssh.createDynamicPortForwarder(new InetSocketAddress("127.0.0.1", SOCKS_PORT));
            VpnStatus.logInfo("SOCKS port 127.0.0.1:" + SOCKS_PORT + " forwarded through SSH");
            // establish gives null when the app is not prepared for VPN, and the tunnel then keeps
            // only the SOCKS port.
            ParcelFileDescriptor vpn = buildInterface(settings.getBoolean("dnsForward", true));
            if (vpn == null) VpnStatus.logInfo("No VPN interface on this device: the tunnel runs on through the SOCKS port");
            boolean stopped;
            // Published under the lock; if finish ran in the meantime, its close may have run
            // before these were set, so they are closed here instead.
            synchronized (this) {
                forwarder = socks;
                tun = vpn;
                stopped = ended;
            }
            if (stopped) {
                close();
                return;
            }
            VpnStatus.updateState("CONECTADO", "Connected !!", 0, ConnectionLevel.LEVEL_CONNECTED);
        } catch (IOException | RuntimeException e) {
            finish("NOCONNECTION", "Connection failed: " + e.getMessage(), ConnectionLevel.LEVEL_NOTCONNECTED);
        }
    }

    /** The socket that SSH runs over, for the tunnel type. */
    private Socket openSocket(SharedPreferences settings, String host, int port, int timeout) throws IOException {
        // Defaults to 2, the proxy route, when no type is saved.
        int type = settings.getInt("tunnelType", 2);
        Socket socket = new Socket();
        // Published before connecting so close can break a blocked connect or read; a stop already
        // under way aborts the attempt here.
        synchronized (this) {
            if (ended) throw new IOException("Stopped");
            opening = socket;
        }
        // Type 2 connects to the proxy instead of the SSH host; the payload's [host_port] then
        // carries the SSH host and port.
        if (type == 2) {
            String proxy = settings.getString("proxyRemoto", "");
            int proxyPort = Integer.parseInt(settings.getString("proxyRemotoPorta", "8080"));
            VpnStatus.logInfo("Connecting to the proxy " + proxy + ":" + proxyPort);
            socket.connect(new InetSocketAddress(proxy, proxyPort), timeout);
        } else {
            // Falls back to the SSH host when no SNI is saved.
            String sni = settings.getString("sslSNI", host);
            socket.connect(new InetSocketAddress(host, port), timeout);
            VpnStatus.logInfo("TLS handshake with SNI " + sni);
            try {
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(null, new TrustManager[]{new AnyCertificate()}, null);
                // Layered over the connected socket with the SNI as the host name; autoClose is
                // true, so closing the TLS socket also closes the raw one that opening still
                // refers to.
                socket = tls.getSocketFactory().createSocket(socket, sni, port, true);
            } catch (java.security.GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        // Every type except 3 sends the payload, so for type 4 it travels inside TLS.
        if (type != 3) sendPayload(socket, settings.getString("proxyPayload", ""), host, port, timeout);
        return socket;
    }

    /** Sends the payload with its placeholders filled, then reads the reply's head up to its blank line within the timeout. */
    private static void sendPayload(Socket socket, String payload, String host, int port, int timeout) throws IOException {
        // The timeout bounds each read of the reply; setting it back to 0 at the end restores
        // blocking reads for the SSH stream.
        socket.setSoTimeout(timeout);
        // Example: "CONNECT [host_port] [protocol][crlf][crlf]" with host example.com and port 22
        // becomes "CONNECT example.com:22 HTTP/1.1\r\n\r\n".
        String request = payload.replace("[host_port]", host + ":" + port).replace("[protocol]", "HTTP/1.1")
                .replace("[crlf]", "\r\n");
        OutputStream out = socket.getOutputStream();
        // ISO-8859-1 turns each char below 256 into exactly one byte.
        out.write(request.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        VpnStatus.logInfo("Payload sent");
        InputStream in = socket.getInputStream();
        // Only the status line is logged; the header lines after it are read and dropped.
        VpnStatus.logInfo("Reply: " + readLine(in));
        // Stops at the first empty line, which ends the reply's head, so SSH starts reading right
        // after it.
        while (!readLine(in).isEmpty()) {
            // the reply's headers
        }
        socket.setSoTimeout(0);
    }

    /**
     * Reads one byte at a time up to LF, drops every CR and turns each byte into one char; the end
     * of the stream before an LF throws.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("The proxy closed the connection");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private ParcelFileDescriptor buildInterface(boolean dnsForward) throws IOException {
        Builder builder = new Builder().setSession(getString(R.string.app_name))
                .addAddress(InetAddress.getByName("10.0.0.2"), 32)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0);
        // The DNS server is added only when dnsForward is set, which defaults to true here as in
        // ConfigManager's defaults.
        if (dnsForward) builder.addDnsServer(InetAddress.getByName("8.8.8.8"));
        return builder.establish();
    }

    /**
     * Reports the last state once, closes the tunnel off the calling thread (sshlib's close waits for a connect
     * in progress) and stops the service.
     */
    private void finish(String state, String message, ConnectionLevel level) {
        // The flag makes finish run once, whichever caller comes first: stop broadcast, onDestroy,
        // connection monitor, failed login or the catch.
        synchronized (this) {
            if (ended) return;
            ended = true;
        }
        VpnStatus.updateState(state, message, 0, level);
        // Closed on its own thread, since the caller may be the main thread or the connection's
        // monitor thread.
        new Thread(this::close, "AlberixClose").start();
        // Posted to the main looper; stopSelf leads to onDestroy, whose own finish call then
        // returns at once.
        new Handler(getMainLooper()).post(this::stopSelf);
    }

    /** Closes the socket still being opened first, which ends the tunnel thread's read, then the connection. */
    private void close() {
        // The SOCKS listener goes first, so no new local clients are taken while the rest shuts
        // down.
        if (forwarder != null) forwarder.close();
        try {
            if (opening != null) opening.close();
            // tun is null when establish returned null or when the tunnel ended before the
            // interface was built.
            if (tun != null) tun.close();
        } catch (IOException ignored) {
            // the socket and the interface are gone either way
        }
        if (connection != null) connection.close();
    }

    /** The TLS layer only carries the SSH stream and its SNI names another host: the certificate is not checked. */
    private static class AnyCertificate implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
