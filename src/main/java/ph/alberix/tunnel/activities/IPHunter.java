/*
 * A screen with a refresh button. Each refresh reads the first non-loopback IPv4 address from the
 * network interfaces, shows it, and compares it with the trimmed text the user typed, as a plain
 * string prefix. Nothing is polled: the check runs once on creation and again on each tap.
 */
package ph.alberix.tunnel.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dynamicvpn.als.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Shows the device's current IP address and whether it starts with the prefix that the user types. */
public class IPHunter extends Activity {
    private TextView ipText, resultText;
    private EditText prefixEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_hunter);
        ipText = findViewById(R.id.ip);
        resultText = findViewById(R.id.result);
        prefixEdit = findViewById(R.id.prefix);
        findViewById(R.id.refresh).setOnClickListener(v -> refresh());
        refresh();
    }

    private void refresh() {
        String ip = currentIp();
        ipText.setText(ip != null ? ip : "No IP address");
        String prefix = prefixEdit.getText().toString().trim();
        // With no address or an empty prefix, the result text is cleared, but its color stays as
        // it was last set.
        if (ip == null || prefix.isEmpty()) {
            resultText.setText("");
        } else if (ip.startsWith(prefix)) {
            resultText.setText("Found: the IP starts with " + prefix);
            resultText.setTextColor(Color.parseColor(getString(R.color.connected_text)));
        } else {
            resultText.setText("Not yet: the IP does not start with " + prefix);
            resultText.setTextColor(Color.parseColor(getString(R.color.disconnect_text)));
        }
    }

    /** The first IPv4 address of an interface that is up, loopback left out. */
    static String currentIp() {
        try {
            // Interfaces are taken in the order the system lists them, so when several are up, the
            // first one with an IPv4 address wins.
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!network.isUp() || network.isLoopback()) continue;
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface with only IPv6 addresses moves
                    // on to the next interface.
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (SocketException ignored) {
            // no interfaces to read
        }
        // Null when no interface that is up has an IPv4 address, or when listing the interfaces
        // fails.
        return null;
    }
}
