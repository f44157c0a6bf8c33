/*
 * Tests the login screen against the local sign-in server. A good PIN stores the PIN and a 24-hour
 * profile, sends the device fields the server reads, and returns a result that the home screen
 * turns into a LaunchVPN start. Wrong or empty PINs are refused with a field error and a toast.
 * Four failure paths (a 400 answer, a body that is not login JSON, a refused hostname and no
 * server) each show their message and store no usable profile.
 */
package com.lanlera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.EditText;

import app.data.auth.AppPrefs;
import app.data.auth.SavedConfig;

import com.lanlera.vpn.R;

import de.blinkt.openvpn.LaunchVPN;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void loginReturnsProfileAndHomeStartsVpn() throws Exception {
        // Fixes the Android ID so the googleID field sent to the server can be compared.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        final HomeActivity home = home();
        final IntentForResult request = pressConnectForLogin(home);
        // logIn waits for the loading dialog to be dismissed; the request reads the saved PIN.
        final LoginActivity login = logIn(request.intent, "1234");
        assertEquals("1234", AppPrefs.getPin(app));
        final JSONObject sent = new JSONObject(server.lastRequest);
        // The pin field sent is the device serial followed by the typed PIN, while code carries
        // the serial alone.
        assertEquals(Build.SERIAL + "1234", sent.getString("pin"));
        assertEquals(Build.SERIAL, sent.getString("code"));
        assertEquals(AppPrefs.getUserGuid(app), sent.getString("userGuid"));
        assertEquals("android-id", sent.getString("googleID"));
        final SavedConfig saved = AppPrefs.getSavedConfig(app);
        // The expected expiry is the login's startTime plus the 24 hours that AppTest gave the
        // server.
        assertEquals(login.startTime.getTime() + TimeUnit.HOURS.toMillis(24), saved.getExpiryTime());
        assertTrue(saved.getConfig().startsWith("client\n"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The login result is delivered by hand, as the system would on return; home then stores
        // the display text and starts LaunchVPN.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("Signed in with PIN 1234", AppPrefs.getDisplayString(app));
        final Intent launch = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // LaunchVPN gets the app name as profile name, the saved profile text, and the same
        // serial-plus-PIN string that was sent to the server.
        assertEquals(home.getString(R.string.app_name), launch.getStringExtra("de.blinkt.openvpn.profileName"));
        assertEquals(saved.getConfig(), launch.getStringExtra("de.blinkt.openvpn.profileData"));
        assertEquals(Build.SERIAL + "1234", launch.getStringExtra("de.blinkt.openvpn.userPIN"));
    }

    @Test
    public void wrongOrEmptyPinIsRefused() throws Exception {
        final IntentForResult request = pressConnectForLogin(home());
        // Both PINs reuse one request intent, and each pass builds a fresh login screen. The field
        // error and the toast differ in case: Pin versus PIN.
        for (final String pin : new String[] {"9999", ""}) {
            final LoginActivity login = logIn(request.intent, pin);
            assertEquals("Invalid Pin", ((EditText) login.findViewById(R.id.pin)).getError().toString());
            assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
            // A refusal leaves no usable profile stored.
            assertFalse(AppPrefs.getSavedConfig(app).isValid());
        }
    }

    @Test
    public void errorPathsShowTheirMessages() throws Exception {
        // A plain intent with no request code: the error paths check only toasts, so nothing reads
        // a result.
        final Intent intent = new Intent(app, LoginActivity.class);
        final String rejected = app.getString(R.string.connection_rejected);
        // No user GUID yet (the home screen was never opened): the server answers 400.
        logIn(intent, "1234");
        assertEquals("Connection Processing Error", ShadowToast.getTextOfLatestToast());
        // Opening the home screen creates the user GUID, so later requests get past the server's
        // 400 check.
        home();
        // A 200 whose body is not the login JSON.
        System.setProperty("app.login.url", server.loginUrl().replace("/login", "/"));
        logIn(intent, "1234");
        assertEquals("Server Not Responding!", ShadowToast.getTextOfLatestToast());
        // A host that the verifier refuses: the certificate names localhost, the URL 127.0.0.1.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        System.setProperty("app.login.url", server.loginUrl().replace("localhost", "127.0.0.1"));
        ((EditText) login.findViewById(R.id.pin)).setText("1234");
        login.findViewById(R.id.saveButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(rejected, ShadowToast.getTextOfLatestToast());
        // No server.
        System.setProperty("app.login.url", server.loginUrl());
        // With the server stopped, the connection itself fails, which gives the same rejected
        // message as the refused host.
        server.stop();
        // The previous toast had the same text, so it is cleared; the assertion can then pass only
        // on a new toast.
        ShadowToast.reset();
        logIn(intent, "1234");
        assertEquals(rejected, ShadowToast.getTextOfLatestToast());
        // After all four failures, no usable profile has been stored.
        assertFalse(AppPrefs.getSavedConfig(app).isValid());
    }
}
