/*
 * Checks the first screens a user sees. The launcher intent opens HomeActivity with Ready to
 * connect, a zero timer and a Connect button, and creates a user GUID. The login screen fills in a
 * saved PIN but masks each digit.
 */
package com.lanlera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.data.auth.AppPrefs;

import com.lanlera.vpn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    /** The README's start command runs this test: it prints what the home screen shows. */
    @Test
    public void launcherOpensHomeReadyToConnect() throws Exception {
        // The activity is taken from the package's launch intent rather than named, so the test
        // also proves which activity the launcher opens.
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity home = Robolectric.buildActivity(type, launcher).setup().get();
        // Printed before the asserts, so the output appears even when a check fails.
        System.out.println("Home screen: status \"" + text(home, R.id.status_msg) + "\", timer \"" + text(home, R.id.timer_txt)
                + "\", button \"" + text(home, R.id.connect_button) + "\"");
        assertEquals(HomeActivity.class, type);
        assertEquals("Ready to connect", text(home, R.id.status_msg));
        assertEquals("00:00", text(home, R.id.timer_txt));
        assertEquals("Connect", text(home, R.id.connect_button));
        assertFalse(AppPrefs.getUserGuid(app).isEmpty());
    }

    @Test
    public void loginShowsSavedPinMasked() {
        AppPrefs.savePin(app, "1234");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final EditText pin = login.findViewById(R.id.pin);
        assertEquals("1234", pin.getText().toString());
        // The transformation method gives the text as drawn: each of the four digits becomes one
        // U+26AB circle.
        final CharSequence shown = pin.getTransformationMethod().getTransformation(pin.getText(), pin);
        assertEquals("\u26AB\u26AB\u26AB\u26AB", new StringBuilder(shown).toString());
    }
}
