/*
 * Stops the tunnel by local broadcast, which reaches the service's stop receiver only while the
 * service exists in this process and has registered it.
 */
package control;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ph.alberix.service.AlberixService;

public final class VpnController {

    private VpnController() {
    }

    /** Stops the tunnel service. */
    public static void stopVpn(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(AlberixService.ACTION_STOP));
    }
}
