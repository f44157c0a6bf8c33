// Stand-in for the VPN engine's service (a tunnel is a device, not rebuilt here): started with a
// profile it reports the connection levels and, while connected, the uptime every second, as the
// broadcasts the app listens for; it opens no tunnel.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

public class OpenVPNService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long connectedAt;

    private final Runnable uptime = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent("de.blinkt.openvpn.VPN_TIME").setPackage(getPackageName())
                    .putExtra("uptime", (SystemClock.elapsedRealtime() - connectedAt) / 1000));
            handler.postDelayed(this, 1000);
        }
    };

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(final boolean replaceConnection) {
            handler.removeCallbacks(uptime);
            report(ConnectionStatus.LEVEL_DISCONNECTING);
            report(ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return true;
        }
    };

    /**
     * This stub ignores res and always prints fixed English unit text, unlike the real engine,
     * whose version of this method takes its unit strings from res.
     */
    public static String humanReadableByteCount(final long bytes, final boolean speed, final Resources res) {
        final String unit = speed ? "/s" : "";
        if (bytes < 1024) {
            return bytes + " B" + unit;
        }
        final int exp = Math.min((int) (Math.log(bytes) / Math.log(1024)), 4);
        return String.format(Locale.US, "%.1f %sB%s", bytes / Math.pow(1024, exp), "kMGT".charAt(exp - 1), unit);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && intent.hasExtra("de.blinkt.openvpn.profileData")) {
            report(ConnectionStatus.LEVEL_STARTING);
            report(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            report(ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            report(ConnectionStatus.LEVEL_CONNECTED);
            connectedAt = SystemClock.elapsedRealtime();
            handler.removeCallbacks(uptime);
            handler.postDelayed(uptime, 1000);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    private void report(final ConnectionStatus status) {
        VpnStatus.level = status;
        sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS").setPackage(getPackageName())
                .putExtra("status", status.name()));
    }
}
