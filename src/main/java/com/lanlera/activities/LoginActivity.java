package com.lanlera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.data.auth.AppPrefs;
import app.data.auth.SavedConfig;
import app.ssl.SslSetup;

import b.a.a.n;
import b.a.a.o;
import b.a.a.t;
import b.a.a.u;
import b.a.a.v.j;
import b.a.a.v.l;
import b.a.a.v.m;

import com.lanlera.vpn.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects a PIN, posts it with device identifiers to the login URL over HTTPS, and returns the
 * resulting SavedConfig to the caller as the activity result.
 */
public class LoginActivity extends AppCompatActivity {

    private c.a.n.a_2 disposables = new c.a.n.a_2();
    private EditText pinField;
    private AlertDialog progressDialog;
    private SslSetup hostnameVerifierFactory;
    Date startTime;

    private c.a.b_2 buildLoginRequest() {

        final n requestQueue = m.a(this, new j() {
            @Override
            protected HttpURLConnection a(final URL url) throws IOException {
                final HttpsURLConnection urlConnection = (HttpsURLConnection) super.a(url);
                // Every connection made by this queue uses the hostname verifier from SslSetup,
                // replacing the default check.
                urlConnection.setHostnameVerifier(hostnameVerifierFactory.getHostnameVerifier());
                return urlConnection;
            }
        });

        return c.a.b_2.a(new c.a.e_2() {

            @Override
            public void a(final c.a.c_2 emitter) {
                final String pin = pinField.getText().toString();
                final String interceptedSerial = AppPrefs.getSerial();
                // The body is assembled by hand, and JSONObject.quote escapes each value. The
                // "pin" value is the serial prefixed to the stored PIN, which savePinAndLogin
                // writes just before the request.
                final String requestBody = "{" +
                        "\"pin\": " + JSONObject.quote(interceptedSerial + AppPrefs.getPin(getApplicationContext())) + "," +
                        "\"code\": " + JSONObject.quote(interceptedSerial) + "," +
                        "\"userGuid\": " + JSONObject.quote(AppPrefs.getUserGuid(getApplicationContext())) + "," +
                        "\"googleID\": " + JSONObject.quote(AppPrefs.getGoogleId(getApplicationContext())) + "}";

                final l postRequest = new l(
                        // POST
                        1,
                        AppPrefs.getLoginUrl(),
                        new o.b_2<String>() {
                            @Override
                            public void a(final String response) {
                                Log.i("VOLLEY", response);
                                try {
                                    final JSONObject jsonObject = new JSONObject(response);
                                    // api_expiry is read in hours and added to the time this
                                    // activity was created, not the time of the response. For
                                    // example, 24 gives creation time plus 86,400,000 ms.
                                    final long apiExpiredTime = jsonObject.getInt("api_expiry");
                                    final long deltaMilliseconds = TimeUnit.HOURS.toMillis(apiExpiredTime);
                                    final long expiredTimeMilliseconds = startTime.getTime() + deltaMilliseconds;

                                    final String config = jsonObject.getString("config");
                                    // Stores the PIN as typed, without the serial, because callers
                                    // add the serial again before launching the VPN.
                                    final SavedConfig savedConfig = new SavedConfig(pin, config, expiredTimeMilliseconds);
                                    AppPrefs.saveConfig(LoginActivity.this, savedConfig);

                                    final Intent data = new Intent();
                                    data.putExtra("extraDate", savedConfig);
                                    data.putExtra("extraDisplayString", jsonObject.getString("display_string"));
                                    setResult(RESULT_OK, data);
                                    finish();
                                } catch (final JSONException e) {
                                    Toast.makeText(LoginActivity.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                emitter.b();
                            }
                        },
                        new o.a_2() {
                            @Override
                            public void a(final t error) {
                                try {
                                    // Reading the status code throws when the error has no network
                                    // response, for example on a timeout. The catch then shows the
                                    // generic rejection message.
                                    if (error.b.a == 400) {
                                        Toast.makeText(LoginActivity.this, "Connection Processing Error", Toast.LENGTH_LONG).show();
                                    } else if (error.b.a == 401) {
                                        pinField.setError("Invalid Pin");
                                        Toast.makeText(LoginActivity.this, "Invalid PIN", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(LoginActivity.this, getString(R.string.connection_rejected), Toast.LENGTH_LONG).show();
                                    }
                                    Log.e("VOLLEY", error.toString());

                                } catch (final Exception e) {
                                    Toast.makeText(LoginActivity.this, getString(R.string.connection_rejected), Toast.LENGTH_LONG).show();
                                }
                                emitter.b();
                            }
                        }
                ) {
                    @Override
                    public byte[] a() {
                        try {
                            return requestBody.getBytes("utf-8");
                        } catch (final UnsupportedEncodingException uee) {
                            u.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }

                    @Override
                    public String b() {
                        return "application/json; charset=utf-8";
                    }
                };
                requestQueue.a(postRequest);
            }
        });
    }

    /**
     * The PIN is saved before the request, so the stored value changes even if login fails.
     */
    private void savePinAndLogin() {
        final String value = this.pinField.getText().toString();
        AppPrefs.savePin(this, value);
        this.startLogin();
    }

    void startLogin() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customView = this.getLayoutInflater().inflate(R.layout.view_loading, null);
        builder.b(customView);
        this.progressDialog = builder.a();
        this.buildLoginRequest()
                .b(c.a.t.b_2.b())
                .a(c.a.m.b.a_2.a())
                .a(new c.a.d_2() {
                    @Override
                    public void a(final c.a.n.b_2 d) {
                        // The subscription is tracked so that onDestroy disposes it. The dialog is
                        // shown as soon as the request is subscribed.
                        disposables.c(d);
                        progressDialog.show();
                    }

                    @Override
                    public void a(final Throwable throwable) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }

                    @Override
                    public void b() {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.hostnameVerifierFactory = new SslSetup(this);
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.d(true);
        actionBar.c(true);
        startTime = new Date(System.currentTimeMillis());

        this.pinField = findViewById(R.id.pin);
        this.pinField.setTransformationMethod(new PinTransformationMethod());
        this.pinField.setText(AppPrefs.getPin(this));

        this.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                savePinAndLogin();
            }
        });
    }

    @Override
    protected void onDestroy() {
        this.disposables.b();
        if (this.progressDialog != null) this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public class PinTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence charSequence, final View view) {
            return new MaskedCharSequence(charSequence);
        }

        /**
         * Each character is shown as the same symbol while the length is kept. subSequence returns
         * the unmasked text.
         */
        private class MaskedCharSequence implements CharSequence {
            private CharSequence text;

            public MaskedCharSequence(final CharSequence charSequence) {
                this.text = charSequence;
            }

            public char charAt(final int i) {
                return '\u26AB';
            }

            public int length() {
                return this.text.length();
            }

            public CharSequence subSequence(final int i, final int i2) {
                return this.text.subSequence(i, i2);
            }
        }
    }
}
