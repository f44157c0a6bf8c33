/*
 * Collects a PIN, posts it with device identifiers to the login URL, and hands the returned VPN
 * config back to the caller. A tap on the save button stores the PIN, shows a loading dialog and
 * subscribes to a Completable that queues one Volley POST. Both the success and error listeners
 * complete it, and completion closes the dialog. On a parsable reply, it saves a SavedConfig whose
 * expiry is counted from when the screen was created, then finishes with RESULT_OK, passing the
 * config and display string as extras. The PIN field masks every character with the same symbol.
 */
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.lanlera.vpn.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private CompositeDisposable disposables = new CompositeDisposable();
    private EditText pinField;
    private AlertDialog progressDialog;
    /**
     * Created in onCreate and used on each HTTPS connection, so buildLoginRequest must run after
     * onCreate.
     */
    private SslSetup hostnameVerifierFactory;
    /**
     * Set once in onCreate and used as the base for the config's expiry, not the time of the
     * reply.
     */
    Date startTime;

    private Completable buildLoginRequest() {

        // A new queue is created for each login attempt, and both listeners stop it once they
        // finish.
        final RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(final URL url) throws IOException {
                // The cast requires an https login URL; any other connection type makes it throw.
                final HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                urlConnection.setHostnameVerifier(hostnameVerifierFactory.getHostnameVerifier());
                return urlConnection;
            }
        });

        return Completable.create(new CompletableOnSubscribe() {

            @Override
            public void subscribe(final CompletableEmitter emitter) {
                // This typed PIN goes into the SavedConfig, while the request body uses the PIN
                // just stored by savePinAndLogin, so the two match.
                final String pin = pinField.getText().toString();
                final String serial = AppPrefs.getSerial();
                // JSONObject.quote escapes each value and wraps it in quotes. The pin field is the
                // serial followed by the stored PIN.
                final String requestBody = "{" +
                        "\"pin\": " + JSONObject.quote(serial + AppPrefs.getPin(getApplicationContext())) + "," +
                        "\"code\": " + JSONObject.quote(serial) + "," +
                        "\"userGuid\": " + JSONObject.quote(AppPrefs.getUserGuid(getApplicationContext())) + "," +
                        "\"googleID\": " + JSONObject.quote(AppPrefs.getGoogleId(getApplicationContext())) + "}";

                final StringRequest postRequest = new StringRequest(
                        Request.Method.POST,
                        AppPrefs.getLoginUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                Log.i("VOLLEY", response);
                                try {
                                    final JSONObject jsonObject = new JSONObject(response);
                                    // api_expiry is read as hours. Example: 24 adds 86,400,000 ms
                                    // to startTime.
                                    final long apiExpiredTime = jsonObject.getInt("api_expiry");
                                    final long deltaMilliseconds = TimeUnit.HOURS.toMillis(apiExpiredTime);
                                    final long expiredTimeMilliseconds = startTime.getTime() + deltaMilliseconds;

                                    final String config = jsonObject.getString("config");
                                    final SavedConfig savedConfig = new SavedConfig(pin, config, expiredTimeMilliseconds);
                                    AppPrefs.saveConfig(LoginActivity.this, savedConfig);

                                    final Intent data = new Intent();
                                    // These keys are the ones HomeActivity.onActivityResult reads.
                                    data.putExtra("extraDate", savedConfig);
                                    data.putExtra("extraDisplayString", jsonObject.getString("display_string"));
                                    setResult(RESULT_OK, data);
                                    finish();
                                } catch (final JSONException e) {
                                    Toast.makeText(LoginActivity.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                requestQueue.stop();
                                emitter.onComplete();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                try {
                                    // A failure with no HTTP response leaves networkResponse null,
                                    // so this line throws, and the catch below shows the generic
                                    // rejection message.
                                    if (error.networkResponse.statusCode == 400) {
                                        Toast.makeText(LoginActivity.this, "Connection Processing Error", Toast.LENGTH_LONG).show();
                                    } else if (error.networkResponse.statusCode == 401) {
                                        pinField.setError("Invalid Pin");
                                        Toast.makeText(LoginActivity.this, "Invalid PIN", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(LoginActivity.this, getString(R.string.connection_rejected), Toast.LENGTH_LONG).show();
                                    }
                                    Log.e("VOLLEY", error.toString());

                                } catch (final Exception e) {
                                    Toast.makeText(LoginActivity.this, getString(R.string.connection_rejected), Toast.LENGTH_LONG).show();
                                }
                                requestQueue.stop();
                                emitter.onComplete();
                            }
                        }
                ) {
                    @Override
                    public byte[] getBody() {
                        try {
                            // Sent as UTF-8 bytes, matching the charset in the content type.
                            return requestBody.getBytes("utf-8");
                        } catch (final UnsupportedEncodingException uee) {
                            VolleyLog.e("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };
                requestQueue.add(postRequest);
            }
        });
    }

    /**
     * Saves the PIN first because the request body reads the stored PIN, not the field.
     */
    private void savePinAndLogin() {
        final String value = this.pinField.getText().toString();
        AppPrefs.savePin(this, value);
        this.startLogin();
    }

    void startLogin() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View customView = this.getLayoutInflater().inflate(R.layout.view_loading, null);
        builder.setView(customView);
        this.progressDialog = builder.create();
        // Subscription, and so the request's queuing, runs on an io thread. Completion is observed
        // on the main thread, where the dialog is dismissed.
        this.buildLoginRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(final Disposable d) {
                        // Keeping the Disposable lets onDestroy dispose it. The dialog appears as
                        // soon as the subscription starts.
                        disposables.add(d);
                        progressDialog.show();
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        if (progressDialog != null) progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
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
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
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
        // Disposes any pending login observer and dismisses the dialog if it is still showing.
        this.disposables.dispose();
        if (this.progressDialog != null) this.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // The home arrow finishes without setting a result, so the caller's RESULT_OK check does
        // not match.
        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * charAt returns the same symbol at every index, so each character is masked as soon as it is
     * typed. length and subSequence pass through to the real text.
     */
    public class PinTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence charSequence, final View view) {
            return new MaskedCharSequence(charSequence);
        }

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
