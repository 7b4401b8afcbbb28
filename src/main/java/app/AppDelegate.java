package app;

import android.app.Activity;

/** Holds what the main screen shares with its lifecycle callbacks: the drawer toggle. */
public class AppDelegate {
    private d.b_2 drawerToggle;

    public AppDelegate(Activity activity) {
    }

    public d.b_2 getDrawerToggle() {
        return drawerToggle;
    }

    public void setDrawerToggle(d.b_2 drawerToggle) {
        this.drawerToggle = drawerToggle;
    }
}
