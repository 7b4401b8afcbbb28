package control;

import android.app.Activity;
import android.content.Intent;

import ph.alberix.service.AlberixService;

public final class VpnController {

    private VpnController() {
    }

    /** Stops the tunnel service. */
    public static void stopVpn(Activity activity) {
        t0.a_2.b(activity).d(new Intent(AlberixService.ACTION_STOP));
    }
}
