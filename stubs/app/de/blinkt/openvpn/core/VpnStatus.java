// Stand-in for the VPN engine's status hub (the engine is a device, not rebuilt here): the last
// level that OpenVPNService reported and the byte counts that the engine reports.
package de.blinkt.openvpn.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VpnStatus {

    private static final Set<ByteCountListener> byteCountListeners = new CopyOnWriteArraySet<>();
    static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastUp;
    private static long lastDown;

    public interface ByteCountListener {
        void updateByteCount(long upTotal, long downTotal, long upDiff, long downDiff);
    }

    public interface StateListener {
        void setConnectedVPN(String uuid);

        void updateState(String state, String message, int resId, ConnectionStatus level);
    }

    /** True while a connection is being made or is up. */
    public static boolean isVPNActive() {
        // Only LEVEL_NOTCONNECTED counts as inactive here; the real check also treats
        // LEVEL_AUTH_FAILED as inactive.
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void addByteCountListener(final ByteCountListener listener) {
        byteCountListeners.add(listener);
    }

    public static void removeByteCountListener(final ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /** The engine's report of its totals; each listener also gets the difference since the last. */
    public static synchronized void updateByteCount(final long up, final long down) {
        for (final ByteCountListener listener : byteCountListeners) {
            listener.updateByteCount(up, down, up - lastUp, down - lastDown);
        }
        lastUp = up;
        lastDown = down;
    }
}
