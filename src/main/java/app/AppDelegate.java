/*
 * A plain holder: the constructor keeps nothing from the activity, so the toggle stays null until
 * setDrawerToggle stores it, and later callbacks read it back through the getter.
 */
package app;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;

/** Holds what the main screen shares with its lifecycle callbacks: the drawer toggle. */
public class AppDelegate {
    private ActionBarDrawerToggle drawerToggle;

    public AppDelegate(Activity activity) {
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public void setDrawerToggle(ActionBarDrawerToggle drawerToggle) {
        this.drawerToggle = drawerToggle;
    }
}
