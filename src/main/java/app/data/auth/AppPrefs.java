package app.data.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The app's stored settings: PIN, user GUID, the profile of the last login and its display text.
 */
public final class AppPrefs {

    private static final String PIN = "pin";
    private static final String USER_GUID = "userGuid";
    private static final String CONFIG_PIN = "configPin";
    private static final String CONFIG = "config";
    private static final String CONFIG_EXPIRY = "configExpiry";
    private static final String DISPLAY_STRING = "displayString";

    private AppPrefs() {
    }

    private static SharedPreferences prefs(final Context context) {
        // Every key of this class shares the file "app"; UptimeStore keeps its value in a file of
        // its own.
        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static void savePin(final Context context, final String pin) {
        prefs(context).edit().putString(PIN, pin).apply();
    }

    public static String getPin(final Context context) {
        // Empty string, not null, when no PIN has been saved.
        return prefs(context).getString(PIN, "");
    }

    public static String getUserGuid(final Context context) {
        return prefs(context).getString(USER_GUID, "");
    }

    public static void createUserGuid(final Context context) {
        // Each call makes a new random GUID and replaces any stored one.
        prefs(context).edit().putString(USER_GUID, UUID.randomUUID().toString()).apply();
    }

    public static String getGoogleId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSerial() {
        // Build.SERIAL is deprecated; on recent Android versions apps read "unknown" here.
        return Build.SERIAL;
    }

    /**
     * The sign-in server's login URL: the setting app.login.url, by default on this machine.
     */
    public static String getLoginUrl() {
        // Read on every call, so a System.setProperty takes effect on the next call.
        return System.getProperty("app.login.url", "https://localhost:8443/login");
    }

    public static void saveConfig(final Context context, final SavedConfig config) {
        // One editor for all three keys, so they are written together.
        prefs(context).edit()
                .putString(CONFIG_PIN, config.getPin())
                .putString(CONFIG, config.getConfig())
                .putLong(CONFIG_EXPIRY, config.getExpiryTime())
                .apply();
    }

    /**
     * The stored profile, or an empty one (no PIN, no config, expiry 0) when none is stored.
     */
    public static SavedConfig getSavedConfig(final Context context) {
        final SharedPreferences prefs = prefs(context);
        // Empty strings make isValid() false for the profile returned when none is stored.
        return new SavedConfig(prefs.getString(CONFIG_PIN, ""), prefs.getString(CONFIG, ""), prefs.getLong(CONFIG_EXPIRY, 0));
    }

    public static void saveDisplayString(final Context context, final String displayString) {
        prefs(context).edit().putString(DISPLAY_STRING, displayString).apply();
    }

    public static String getDisplayString(final Context context) {
        return prefs(context).getString(DISPLAY_STRING, "");
    }

    /**
     * Forgets the stored profile and keeps the PIN, so the next connect logs in for a fresh one.
     */
    public static void refresh(final Context context) {
        // The PIN, user GUID and display string stay.
        prefs(context).edit().remove(CONFIG_PIN).remove(CONFIG).remove(CONFIG_EXPIRY).apply();
    }
}
