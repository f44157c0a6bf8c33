package app.ssl;

import android.content.Context;

import app.data.auth.AppPrefs;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;

/**
 * TLS settings of the login requests. The certificate chain is checked by the platform's trust
 * store; the hostname verifier accepts the host of the login URL and refuses every other host.
 */
public class SslSetup {

    private final String loginHost;

    public SslSetup(final Context context) {
        // Read once per instance; a later change of app.login.url needs a new SslSetup.
        this.loginHost = URI.create(AppPrefs.getLoginUrl()).getHost();
    }

    public HostnameVerifier getHostnameVerifier() {
        return (hostname, session) -> loginHost.equalsIgnoreCase(hostname);
    }
}
