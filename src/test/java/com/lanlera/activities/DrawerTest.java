/*
 * Tests the home screen's navigation drawer under Robolectric. Each test opens or toggles the
 * drawer, picks a menu item through the NavigationView's menu, and checks the started activity,
 * the stored PIN or the finishing state. Drawer motion is animated, so settle plays the frames
 * after each action before isDrawerOpen is checked. openDrawer instead opens without animation.
 * One test checks the login screen's up arrow.
 */
package com.lanlera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.data.auth.AppPrefs;

import com.google.android.material.navigation.NavigationView;
import com.lanlera.vpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTest {

    private final HomeActivity home = home();
    private final DrawerLayout drawer = home.findViewById(R.id.drawer_layout);

    private void openDrawer() {
        // false turns the animation off, so a single idle is enough for the drawer to report open.
        drawer.openDrawer(Gravity.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    private void choose(final int item) {
        final Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Runs the same handler that a tap on the menu item would run.
        menu.performIdentifierAction(item, 0);
        // Items that close the drawer start an animation, so its frames are played before any
        // assertion.
        settle(drawer);
    }

    @Test
    public void myPinOpensLoginAndClosesDrawer() {
        openDrawer();
        choose(R.id.nav_my_pin);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The login screen is started for a result, so it appears among the activities started for
        // result, not among the plain started ones.
        final Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aboutAndUpdateOpenTheStorePage() {
        choose(R.id.nav_about);
        // Without activity checks, the market: link is recorded as started even though no app
        // handles it.
        assertEquals(Uri.parse("market://details?id=com.lanlera.vpn"), shadowOf(home).getNextStartedActivity().getData());
        // No app handles market: links; a browser handles https.
        final Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.lanlera.vpn");
        // A browser entry that resolves only the https VIEW intent.
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // From here, an intent that no activity resolves throws, so the update item's market: link
        // fails and the https page is what gets started.
        shadowOf(app).checkActivities(true);
        choose(R.id.nav_update);
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void refreshForgetsTheProfile() throws Exception {
        connectThroughLogin(home);
        choose(R.id.nav_refresh);
        // The PIN survives the refresh, and the next Connect opening the login screen shows that
        // the profile was dropped.
        assertEquals("1234", AppPrefs.getPin(app));
        pressConnectForLogin(home);
    }

    @Test
    public void hideClosesTheApp() {
        choose(R.id.nav_hide);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAndToolbarIconToggleTheDrawer() {
        final Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The navigation toggle is found as an ImageButton child of the toolbar; the loop keeps
        // the last one it finds.
        ImageButton icon = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                icon = (ImageButton) toolbar.getChildAt(i);
            }
        }
        icon.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        icon.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        openDrawer();
        // Back with the drawer open closes the drawer instead of leaving the screen; only the
        // second back finishes the activity.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void loginUpArrowClosesLogin() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // android.R.id.home is the menu id of the up arrow.
        shadowOf(login).clickMenuItem(android.R.id.home);
        assertTrue(login.isFinishing());
    }
}
