package app.data.auth;

import java.io.Serializable;

/**
 * The VPN profile that a login returns: the PIN as typed, the profile text and when it expires.
 */
public class SavedConfig implements Serializable {

    private final String pin;
    private final String config;
    /**
     * Absolute time in milliseconds; LoginTest expects the login start time plus 24 hours.
     */
    private final long expiryTime;

    public SavedConfig(final String pin, final String config, final long expiryTime) {
        this.pin = pin;
        this.config = config;
        this.expiryTime = expiryTime;
    }

    public String getPin() {
        return pin;
    }

    public String getConfig() {
        return config;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * A usable profile has both a PIN and a config.
     */
    public boolean isValid() {
        // Expiry is not checked here, so an expired profile can still be valid.
        return pin != null && !pin.isEmpty() && config != null && !config.isEmpty();
    }
}
