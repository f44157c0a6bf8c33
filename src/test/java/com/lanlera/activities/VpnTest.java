/*
 * Tests the VPN side of the home screen: connecting through login and starting the service, the
 * status and uptime broadcasts that drive the texts, the transfer counters that VpnStatus pushes
 * while connected, and disconnecting through DisconnectVPN. Status and uptime go out as app-scoped
 * broadcasts, with the looper idled so the receivers run before the asserts. Byte counts go
 * through VpnStatus listeners, which the tests reach by reflection to check registration.
 */
package com.lanlera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.data.UptimeStore;

import com.lanlera.vpn.R;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import signin.SignInServer;

public class VpnTest extends AppTest {

    private void sendStatus(final ConnectionStatus status) {
        // setPackage keeps the broadcast inside this app, and the status travels as the enum
        // constant's name string.
        app.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").setPackage(app.getPackageName()).putExtra("status", status.name()));
        idle();
    }

    private void sendUptime(final long seconds) {
        app.sendBroadcast(new Intent("de.blinkt.openvpn.VPN_TIME").setPackage(app.getPackageName()).putExtra("uptime", seconds));
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> byteCountListeners() throws Exception {
        // byteCountListeners is a private static field of VpnStatus, so it is read through
        // reflection; get(null) reads the static value.
        final Field field = VpnStatus.class.getDeclaredField("byteCountListeners");
        field.setAccessible(true);
        return (Set<Object>) field.get(null);
    }

    @Test
    public void connectShowsProgressThenConnected() throws Exception {
        final HomeActivity home = home();
        connectThroughLogin(home);
        final View button = home.findViewById(R.id.connect_button);
        // Between the login result and the service start, the button is empty, disabled and shrunk
        // to the mb_height_8 height of the progress bar.
        assertEquals("", text(home, R.id.connect_button));
        assertFalse(button.isEnabled());
        assertEquals(home.getDimensionPx(R.dimen.mb_height_8), button.getLayoutParams().height);
        // Starting LaunchVPN and the service brings the status to Connected, and gives the button
        // back its text and touch.
        startVpn(home);
        assertEquals("Connected", text(home, R.id.status_msg));
        assertEquals("Disconnect", text(home, R.id.connect_button));
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, home.findViewById(R.id.connection_layout).getVisibility());
    }

    @Test
    public void connectWithoutUnexpiredProfileOpensLogin() throws Exception {
        // A lifetime of 0 hours gives a profile that has already expired when the home screen
        // checks it.
        useSignInServer(new SignInServer(0, "1234"));
        final HomeActivity home = home();
        connectThroughLogin(home);
        // Instead of starting LaunchVPN, the home screen asks for login again, and a second
        // Connect does the same.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        pressConnectForLogin(home);
    }

    @Test
    public void statusBroadcastsDriveTheScreen() throws Exception {
        final HomeActivity home = home();
        connect(home);
        // Each status level is paired with the text the screen shows for it; DISCONNECTING goes
        // back to the idle text.
        final Object[][] levels = {
            {ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, "Waiting for server response"},
            {ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED, "Authenticating the credentials"},
            {ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT, "Waiting for user credentials"},
            {ConnectionStatus.LEVEL_VPNPAUSED, "Connection Paused"},
            {ConnectionStatus.LEVEL_START, "VPN Service started"},
            {ConnectionStatus.UNKNOWN_LEVEL, "UNKNOWN"},
            {ConnectionStatus.LEVEL_DISCONNECTING, "Ready to connect"},
            {ConnectionStatus.LEVEL_AUTH_FAILED, "Authentication Failed"},
        };
        for (final Object[] level : levels) {
            sendStatus((ConnectionStatus) level[0]);
            assertEquals(level[1], text(home, R.id.status_msg));
        }
        // After the loop, the home screen has started the login screen for a result in response to
        // these statuses.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void uptimeIsShownStoredAndRestored() {
        final HomeActivity home = home();
        sendUptime(125);
        // 125 seconds is 2 minutes and 5 seconds; below an hour, no hours field is shown.
        assertEquals("02:05", text(home, R.id.timer_txt));
        sendUptime(3725);
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, so the hours field appears as 01.
        assertEquals("01:02:05", text(home, R.id.timer_txt));
        assertEquals(3725, UptimeStore.getUptime(app));
        // A fresh home screen reads the stored value back and shows it before any new broadcast
        // arrives.
        assertEquals("01:02:05", text(home(), R.id.timer_txt));
    }

    @Test
    public void transferCountersShowWhileConnected() throws Exception {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        connect(home);
        // Pausing must remove the activity from the byte count listeners; the counters updating
        // after resume show that it registers again.
        controller.pause();
        assertFalse(byteCountListeners().contains(home));
        controller.resume();
        idle();
        // The first argument, 2048, feeds the up counter: 2.0 kB in total and 1.0 kB/s, half the
        // count. The second, 4096, feeds the down counter: 4.0 kB and 2.0 kB/s.
        VpnStatus.updateByteCount(2048, 4096);
        final View up = home.findViewById(R.id.up_counter);
        // The update may reach the view only after the looper runs, so waitFor idles until the
        // counter becomes visible.
        waitFor(() -> up.getVisibility() == View.VISIBLE);
        assertEquals("1.0 kB/s 2.0 kB ", text(home, R.id.up_counter));
        assertEquals(" 2.0 kB/s 4.0 kB", text(home, R.id.down_counter));
        // Stopping the service directly, not through the button, must still hide the counters and
        // switch the Wi-Fi image to the disconnected drawable.
        IOpenVPNServiceInternal.Stub.asInterface(service.onBind(null)).stopVPN(false);
        idle();
        waitFor(() -> up.getVisibility() == View.GONE);
        final ImageView wifi = home.findViewById(R.id.wifi_img);
        assertEquals(R.drawable.disconnected, shadowOf(wifi.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void disconnectStopsTheVpn() throws Exception {
        final HomeActivity home = home();
        connect(home);
        // While connected, the button starts DisconnectVPN instead of the login screen or
        // LaunchVPN.
        home.findViewById(R.id.connect_button).performClick();
        final Intent disconnect = shadowOf(home).getNextStartedActivity();
        assertEquals(DisconnectVPN.class.getName(), disconnect.getComponent().getClassName());
        final DisconnectVPN activity = Robolectric.buildActivity(DisconnectVPN.class, disconnect).create().get();
        // create calls bindService, which reaches the service registered in startVpn. The bind
        // completes on idle, and the activity then stops the VPN and finishes.
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("Ready to connect", text(home, R.id.status_msg));
        assertEquals("Connect", text(home, R.id.connect_button));
    }
}
