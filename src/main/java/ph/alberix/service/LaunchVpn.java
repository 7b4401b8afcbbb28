/*
 * A short-lived activity. prepare returns a consent intent only when permission is missing, and
 * both paths meet in onActivityResult, which starts the service, may broadcast a request to open
 * the log screen, and finishes.
 */
package ph.alberix.service;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.VpnStatus;

/** Asks for the VPN permission, then starts the tunnel service. */
public class LaunchVpn extends Activity {
    private static final int VPN_PERMISSION = 70;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent permission = VpnService.prepare(this);
        // With permission already given, onActivityResult is called directly with RESULT_OK and no
        // data.
        if (permission != null) startActivityForResult(permission, VPN_PERMISSION);
        else onActivityResult(VPN_PERMISSION, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, AlberixService.class));
            // The broadcast is skipped only when the launching intent set this extra to true; a
            // missing extra means it is sent.
            if (!getIntent().getBooleanExtra("com.slipkprojects.sockshttp.showNoLogWindow", false)) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.slipkprojects.sockshttp:openLogs"));
            }
        } else {
            VpnStatus.logInfo("The VPN permission was not given");
        }
        // Runs on both paths, so the activity never stays on screen.
        finish();
    }
}
