package com.lanlera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lanlera.vpn.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import signin.SignInServer;

/**
 * Runs the app under Robolectric with the sign-in stand-in listening on localhost (PIN 1234,
 * profiles for 24 hours), and plays the system's part for started activities, services, bindings
 * and the drawer's animation frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected SignInServer server;
    protected OpenVPNService service;

    @Before
    public void startSignInServer() throws Exception {
        useSignInServer(new SignInServer(24, "1234"));
    }

    @After
    public void stopAll() {
        // Null when the test never started the VPN.
        if (service != null) {
            // Stopping the VPN keeps its state from carrying into the next test.
            IOpenVPNServiceInternal.Stub.asInterface(service.onBind(null)).stopVPN(false);
        }
        server.stop();
    }

    protected void useSignInServer(final SignInServer signInServer) {
        if (server != null) {
            // The old server is stopped first, so it does not keep listening.
            server.stop();
        }
        server = signInServer;
        // AppPrefs reads this property on every call, so the new server is used from the next
        // request on.
        System.setProperty("app.login.url", server.loginUrl());
    }

    protected static void idle() {
        // Runs only tasks that are due now; delayed tasks need idleFor, as settle does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time, not the looper's; the sleep lets work on other threads go on between
        // idles.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    /** Plays the drawer's animation frames to their end. */
    protected static void settle(final DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Nothing draws under Robolectric, so computeScroll is called by hand to step the
            // slide; 60 frames of 16 ms give 960 ms.
            drawer.computeScroll();
        }
    }

    protected static String text(final android.app.Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected HomeActivity home() {
        // setup() drives the activity through create, start and resume, so its views can be
        // clicked.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Presses Connect and returns the login screen's request, which must be for result 202. */
    protected IntentForResult pressConnectForLogin(final HomeActivity home) {
        home.findViewById(R.id.connect_button).performClick();
        final IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // 202 must match the request code that the home screen uses for the login screen.
        assertEquals(202, request.requestCode);
        return request;
    }

    /** Opens the login screen, types the PIN, presses Save and waits for the answer. */
    protected LoginActivity logIn(final Intent intent, final String pin) throws InterruptedException {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.pin)).setText(pin);
        login.findViewById(R.id.saveButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return login;
    }

    /** Connect with no profile: logs in with PIN 1234 and hands the result back to the home screen. */
    protected void connectThroughLogin(final HomeActivity home) throws InterruptedException {
        final IntentForResult request = pressConnectForLogin(home);
        final LoginActivity login = logIn(request.intent, "1234");
        // Robolectric does not deliver results between activities, so the login's result is handed
        // to the home screen here.
        shadowOf(home).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Logs in, then starts LaunchVPN and OpenVPNService as the system would; the VPN is up. */
    protected void connect(final HomeActivity home) throws InterruptedException {
        connectThroughLogin(home);
        startVpn(home);
    }

    /** Starts the LaunchVPN that the home screen asked for, and the service that it starts. */
    protected void startVpn(final HomeActivity home) {
        final Intent launch = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        // Cleared so that the next started service read below is the one LaunchVPN starts.
        shadowOf(app).clearStartedServices();
        // Only create() runs, so LaunchVPN must start the service from onCreate.
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        final Intent start = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services; the test builds it and calls onStartCommand
        // with flags 0 and start id 1.
        service = Robolectric.buildService(OpenVPNService.class, start).create().startCommand(0, 1).get();
        // Later bindService calls for this component get this binder, which DisconnectVPN relies
        // on.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(start));
        idle();
    }
}
