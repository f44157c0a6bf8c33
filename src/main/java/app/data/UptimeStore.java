package app.data;

import android.content.Context;

/**
 * The last uptime of the VPN, in seconds, as the home screen last showed it.
 */
public final class UptimeStore {

    private static final String UPTIME = "uptime";

    private UptimeStore() {
    }

    public static void saveUptime(final Context context, final long seconds) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        context.getSharedPreferences(UPTIME, Context.MODE_PRIVATE).edit().putLong(UPTIME, seconds).apply();
    }

    public static long getUptime(final Context context) {
        return context.getSharedPreferences(UPTIME, Context.MODE_PRIVATE).getLong(UPTIME, 0);
    }
}
