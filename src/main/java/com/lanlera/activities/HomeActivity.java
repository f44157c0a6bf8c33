/*
 * Runs the main VPN screen: it shows connection status, uptime and transfer counters, and starts
 * or stops the VPN from one button. Status and uptime arrive as app-local broadcasts, registered
 * in onCreate and removed in onDestroy, and handleStatusIntent maps each status to a button and
 * label state. Byte counts come through the VpnStatus listener, which is added once the service
 * binding made in onResume connects. They are kept in volatile fields and read every 800 ms by an
 * Rx stream that redraws the counters on the main thread. Connecting uses a saved config, and an
 * expired or invalid one sends the user to LoginActivity, whose result comes back in
 * onActivityResult.
 */
package com.lanlera.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.data.UptimeStore;
import app.data.auth.AppPrefs;
import app.data.auth.SavedConfig;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.dd.morphingbutton.MorphingButton;
import com.dd.morphingbutton.impl.IndeterminateProgressButton;
import com.google.android.material.navigation.NavigationView;
import com.lanlera.vpn.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

/**
 * Registers itself as the drawer menu handler in onCreate and as the byte-count listener once the
 * service binding connects.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, VpnStatus.ByteCountListener, VpnStatus.StateListener {

    // Elements
    private TextView statusText;
    private View connectionLayout;
    private ConstraintLayout upDownCounterContainer;
    private TextView successfullyConnectedText;
    private TextView displayStringText;
    //MorphingButton
    private IndeterminateProgressButton connectButton;
    private BroadcastReceiver statusReceiver;
    private ImageView wifiImage;
    private TextView upCounter;
    private TextView downCounter;
    private TextView timerText;
    private BroadcastReceiver timeReceiver;
    private IOpenVPNServiceInternal vpnService;
    /**
     * Uptime in seconds, as formatUptime reads it. It is static, so every instance shares it, and
     * it is set from UptimeStore in onResume and from each time broadcast.
     */
    private static long lastUptime;
    private Disposable subscription;
    /**
     * Written by updateByteCount and read by the formatting stream on a background thread;
     * volatile lets that thread see the latest value. Each field is written on its own, so one
     * reading can mix values from two updates.
     */
    private volatile long uploadTotal = 0;
    private volatile long downloadTotal = 0;
    private volatile long uploadSpeed = 0;
    private volatile long downloadSpeed = 0;

    /**
     * Bound in onResume and unbound in onPause, so there is one binding per resume cycle.
     */
    private ServiceConnection vpnConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(iBinder);
            // Activity now connected to service.
            VpnStatus.addByteCountListener(HomeActivity.this);
            // Starts the transfer updates that onResume could not start before the binding arrived.
            if (subscription == null || subscription.isDisposed()) startTransferUpdates();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // onResume checks this field to decide whether it can start the counter stream right
            // away.
            vpnService = null;
            // Activity no longer connected to service.
        }
    };


    /**
     * Replaces the subscription field with a new stream, so the old one must already be disposed;
     * onPause disposes it. On each tick it either shows the counters and the connected image, or
     * hides them and shows the disconnected image.
     */
    private void startTransferUpdates() {
        // Transfer Up_Down
        LinearLayout.LayoutParams layoutParamsForExistence = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        subscription = createTransferTextObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String s) {
                        // Counters show only after connectionLayout has been made visible, which
                        // happens at create time when already connected or on LEVEL_CONNECTED, and
                        // only while the VPN is active.
                        if (connectionLayout.getVisibility() != View.GONE &&
                                isVpnConnected()) {
                            upDownCounterContainer.setVisibility(View.VISIBLE);
                            // The text before the first "-" is the upload part and the text after
                            // it is the download part, each keeping the spaces around the dash.
                            upCounter.setText(s.split("-")[0]);
                            downCounter.setText(s.split("-")[1]);
                            upCounter.setVisibility(View.VISIBLE);
                            downCounter.setVisibility(View.VISIBLE);
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.connected));
                            successfullyConnectedText.setVisibility(View.VISIBLE);
                            displayStringText.setText(AppPrefs.getDisplayString(getApplicationContext()));
                            displayStringText.setVisibility(View.VISIBLE);
                        } else {
                            upDownCounterContainer.setVisibility(View.GONE);
                            upCounter.setVisibility(View.GONE);
                            downCounter.setVisibility(View.GONE);
                            wifiImage.setImageDrawable(getResources().getDrawable(R.drawable.disconnected));
                            successfullyConnectedText.setVisibility(View.GONE);
                            displayStringText.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        // After an error the stream ends, and nothing restarts it until
                        // startTransferUpdates is called again.
                        Log.e("displayTransferredData", throwable.getLocalizedMessage());
                    }
                });
    }

    private Flowable<String> createTransferTextObservable() {
        // Each 800 ms tick builds a one-item Flowable that formats the four current values.
        // BackpressureStrategy.LATEST keeps only the newest string if the consumer falls behind.
        return Flowable.interval(800L, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Long, Publisher<? extends String>>() {
                    @Override
                    public Publisher<? extends String> apply(final Long aLong) {

                        return Flowable.create(new FlowableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final FlowableEmitter<String> emitter) {
                                // The layout is "upSpeed upTotal - downSpeed downTotal". The
                                // second argument is true for the speeds and false for the totals.
                                emitter.onNext(OpenVPNService.humanReadableByteCount(uploadSpeed, true, getResources()) + " " + OpenVPNService.humanReadableByteCount(uploadTotal, false, getResources()) + " - " + OpenVPNService.humanReadableByteCount(downloadSpeed, true, getResources()) + " " + OpenVPNService.humanReadableByteCount(downloadTotal, false, getResources()));
                            }
                        }, BackpressureStrategy.LATEST);
                    }
                });
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        // Handle navigation view item clicks here.
        final int id = item.getItemId();
        // Every branch, and any unmatched id, ends by closing the drawer and returning true.
        if (id == R.id.nav_my_pin) {
            openLoginScreen();
        } else if (id == R.id.nav_about || id == R.id.nav_update) {
            // About and update both lead to the store listing of this package.
            openAppStorePage();
        } else if (id == R.id.nav_refresh) {
            AppPrefs.refresh(this);
        } else if (id == R.id.nav_hide) {
            finish();
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    public int getColorById(final int rid) {
        return getResources().getColor(rid);
    }

    public int getDimensionPx(final int rid) {
        return (int) getResources().getDimension(rid);
    }

    public int getIntegerById(final int rid) {
        return getResources().getInteger(rid);
    }

    /**
     * Tries the market: URI first. If no activity handles it, ActivityNotFoundException triggers
     * the web-page fallback, and if that also has no handler, the exception propagates.
     */
    void openAppStorePage() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (final ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 202 is the request code used in openLoginScreen. LoginActivity returns the SavedConfig
        // under "extraDate" and the display string under "extraDisplayString". If the config is
        // null, the stored profile is used instead, and the display string is saved in both cases.
        if (requestCode == 202 && resultCode == RESULT_OK && data != null) {
            final SavedConfig savedData = (SavedConfig) data.getSerializableExtra("extraDate");
            if (savedData != null) {
                this.handleSavedCredentials(savedData);
            } else {
                this.connectWithStoredProfile();
            }
            AppPrefs.saveDisplayString(getApplicationContext(), data.getStringExtra("extraDisplayString"));
        }
        // Runs for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // initialize and load all elements here
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // Creates a user GUID on first run. LoginActivity sends it in its request body.
        ensureProfileSaved();

        //navigation drawer
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // With the drawer indicator off, the toggle shows the custom menu icon but does not open
        // the drawer itself, so the navigation click listener below does that.
        toggle.setDrawerIndicatorEnabled(false);


        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        toggle.syncState();

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        statusText = findViewById(R.id.status_msg);
        timerText = findViewById(R.id.timer_txt);
        connectionLayout = findViewById(R.id.connection_layout);
        displayStringText = findViewById(R.id.display_string_text);
        downCounter = findViewById(R.id.down_counter);
        upCounter = findViewById(R.id.up_counter);
        connectButton = findViewById(R.id.connect_button);
        wifiImage = findViewById(R.id.wifi_img);
        upDownCounterContainer = findViewById(R.id.up_down_counter_container);
        successfullyConnectedText = findViewById(R.id.successfully_connected);
        // formatUptime(0) yields "00:00" until a stored or broadcast uptime replaces it.
        timerText.setText(formatUptime(0));
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                toggleConnection();
            }
        });

        // A null color leaves the plain gradient with no tint. Red marks the connected state.
        final Integer initialWaveColor;
        if (isVpnConnected()) {
            this.connectButton.unblockTouch();
            this.connectButton.morph(createDisconnectButtonConfig("Disconnect"));
            this.statusText.setText("Connected");
            this.connectionLayout.setVisibility(View.VISIBLE);
            // connectionLayout is shown here and on LEVEL_CONNECTED, and no method here hides it
            // again, so later counter ticks depend only on isVpnConnected.
            initialWaveColor = R.color.redPrimary;
        } else {
            this.connectButton.unblockTouch();
            this.connectButton.morph(createConnectButtonConfig("Connect"));
            this.statusText.setText("Ready to connect");
            initialWaveColor = null;
        }

        setButtonColor(initialWaveColor);

        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                handleStatusIntent(intent);
            }

        };

        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app. Because registration lasts
        // until onDestroy, status updates still arrive while the activity is paused or stopped.
        ContextCompat.registerReceiver(this, this.statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"), ContextCompat.RECEIVER_NOT_EXPORTED);

        this.timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The extra defaults to 0 seconds when missing. The value is also saved so
                // onResume can restore it.
                lastUptime = intent.getLongExtra("uptime", 0);
                timerText.setText(formatUptime(lastUptime));
                UptimeStore.saveUptime(getApplicationContext(), lastUptime);
            }
        };
        ContextCompat.registerReceiver(this, this.timeReceiver, new IntentFilter("de.blinkt.openvpn.VPN_TIME"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resets the background to the secondary gradient each time. With a color, it also sets that
     * color and applies an SRC filter, which replaces the drawable's pixels with the color. With
     * null, the gradient stays untinted.
     */
    private void setButtonColor(final Integer rippleColor) {
        final int secondaryBtnGradientDrawable = R.drawable.secondary_gradient;
        this.connectButton.setBackground(this.getResources().getDrawable(secondaryBtnGradientDrawable));
        if (rippleColor != null) {
            this.connectButton.setBackgroundColor(this.getResources().getColor(rippleColor));
            this.connectButton.getBackground().setColorFilter(this.getResources().getColor(rippleColor), PorterDuff.Mode.SRC);
        }
        this.connectButton.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Matches the two registrations made in onCreate.
        this.unregisterReceiver(this.statusReceiver);
        this.unregisterReceiver(this.timeReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unbinding, removing the listener and disposing the stream together stop both the
        // byte-count writes and the 800 ms ticks until the next resume.
        unbindService(this.vpnConnection);
        // Pairs with addByteCountListener in onServiceConnected, which the next resume calls again.
        VpnStatus.removeByteCountListener(this);
        if (subscription != null) {
            subscription.dispose();
        }
        super.onPause();
    }

    private void ensureProfileSaved() {
        // Requires getUserGuid to return a non-null string; empty means no GUID has been created
        // yet.
        if (AppPrefs.getUserGuid(this).isEmpty()) {
            AppPrefs.createUserGuid(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // startting background process to get transfered
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the service if it is not running. unbindService does not call
        // onServiceDisconnected, so vpnService may still hold the previous binding below. The
        // disposed check in onServiceConnected then avoids starting a second stream.
        bindService(intent, this.vpnConnection, Context.BIND_AUTO_CREATE);

        // restore the last stored uptime
        lastUptime = UptimeStore.getUptime(this);
        timerText.setText(formatUptime(lastUptime));

        if (vpnService != null) {
            startTransferUpdates();
        }
    }

    private void toggleConnection() {
        // An active VPN opens the disconnect screen; otherwise the stored profile is tried.
        if (VpnStatus.isVPNActive()) {
            startActivity(new Intent(this, DisconnectVPN.class));
        } else {
            connectWithStoredProfile();
        }
    }

    void handleSavedCredentials(final SavedConfig savedConfig) {
        // Expiry is in epoch milliseconds, and the Date wrapper gives the same value as
        // System.currentTimeMillis(). An expiry 5,000 ms before now, or an invalid config, opens
        // the login screen instead of connecting.
        if (savedConfig.getExpiryTime() < new Date(System.currentTimeMillis()).getTime() || !savedConfig.isValid()) {
            openLoginScreen();
        } else {
            showConnectingState();
            // The PIN passed on is the serial followed by the saved PIN, the same combination
            // LoginActivity sends to the server.
            launchVpn(AppPrefs.getSerial() + savedConfig.getPin(), savedConfig.getConfig());
        }
    }

    /**
     * Applies the same expiry and validity check as handleSavedCredentials, but to the config
     * stored in preferences.
     */
    void connectWithStoredProfile() {
        final SavedConfig savedConfig = AppPrefs.getSavedConfig(this);
        if (savedConfig.getExpiryTime() < new Date(System.currentTimeMillis()).getTime() || !savedConfig.isValid()) {
            openLoginScreen();
        } else {
            showConnectingState();
            launchVpn(AppPrefs.getSerial() + savedConfig.getPin(), savedConfig.getConfig());
        }
    }

    void openLoginScreen() {
        startActivityForResult(new Intent(this, LoginActivity.class), 202);
    }

    /**
     * LaunchVPN reads these extras; the profile is named after the app, and the ACTION_MAIN action
     * is set before launch.
     */
    private void launchVpn(final String userPin, final String profileData) {
        final Intent intent = new Intent(this, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.profileName", getString(R.string.app_name));
        intent.putExtra("de.blinkt.openvpn.profileData", profileData);
        intent.putExtra("de.blinkt.openvpn.userPIN", userPin);
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    /**
     * The disconnect and connect builders differ only in their text. Size, corner radius and
     * animation length come from createBaseButtonConfig.
     */
    private MorphingButton.Params createDisconnectButtonConfig(final String text) {
        final MorphingButton.Params buttonConfig = this.createBaseButtonConfig();
        buttonConfig.text(text);
        return buttonConfig;
    }

    private MorphingButton.Params createConnectButtonConfig(final String text) {
        final MorphingButton.Params buttonConfig = this.createBaseButtonConfig();
        buttonConfig.text(text);
        return buttonConfig;
    }

    private MorphingButton.Params createBaseButtonConfig() {
        final MorphingButton.Params buttonConfig = MorphingButton.Params.create();
        buttonConfig.duration(getIntegerById(R.integer.mb_animation));
        // The radius is in pixels, like the width and height below.
        buttonConfig.cornerRadius(50);
        // full screen width minus the side padding
        buttonConfig.width(Resources.getSystem().getDisplayMetrics().widthPixels - getDimensionPx(R.dimen.padding_xl));
        buttonConfig.height(getDimensionPx(R.dimen.mb_height_56));
        return buttonConfig;
    }

    /**
     * Unblocks touch that showConnectingState blocked, then morphs to the Disconnect label with
     * the red tint.
     */
    private void showConnectedState() {
        this.connectButton.unblockTouch();
        this.connectButton.morph(this.createDisconnectButtonConfig("Disconnect"));
        this.statusText.setText("Connected");
        setButtonColor(R.color.redPrimary);
    }

    private void showDisconnectedState() {
        this.connectButton.unblockTouch();
        this.connectButton.morph(this.createConnectButtonConfig("Connect"));
        this.statusText.setText("Ready to connect");
        setButtonColor(null);
    }

    /**
     * Morphs the button into a thin progress bar using the accent and primary colors and blocks
     * touch. Taps are ignored until a connected, disconnected or unknown state calls unblockTouch.
     */
    private void showConnectingState() {
        final int accentColor = getColorById(R.color.colorAccent);
        final int primaryColor = getColorById(R.color.colorPrimary);
        final int cornerRadius = getDimensionPx(R.dimen.mb_corner_radius_4);
        final int width = getDimensionPx(R.dimen.mb_width_200);
        final int height = getDimensionPx(R.dimen.mb_height_8);
        final int duration = getIntegerById(R.integer.mb_animation);
        this.connectButton.blockTouch();
        this.connectButton.morphToProgress(primaryColor, cornerRadius, width, height, duration, accentColor);
    }

    /**
     * Example: 3725 s gives 62 minutes, 1 hour, 2 remaining minutes and 5 seconds, so "01:02:05".
     * 125 s has no hours and gives "02:05".
     */
    private String formatUptime(final long seconds) {
        final Long minutes = seconds / 60L;
        final Long hours = minutes / 60L;
        final Long remainingMinutes = minutes % 60L;
        final Long remainingSeconds = seconds % 60L;
        return hours > 0L ? String.format("%02d:%02d:%02d", hours, remainingMinutes, remainingSeconds) : String.format("%02d:%02d", remainingMinutes, remainingSeconds);
    }

    private void handleStatusIntent(final Intent intent) {
        // The status extra is parsed by enum name. Disconnecting, starting and auth-failed are
        // handled whether or not the VPN is active; the rest of the levels reach updateVpnLevel
        // only while it is active.
        final ConnectionStatus status = ConnectionStatus.valueOf(
                intent.getStringExtra("status")
        );

        if (status == ConnectionStatus.LEVEL_DISCONNECTING) {
            this.showDisconnectedState();
        } else if (status == ConnectionStatus.LEVEL_STARTING) {
            this.showConnectingState();
        } else if (status == ConnectionStatus.LEVEL_AUTH_FAILED) {
            this.openLoginScreen();
        }
        if (isVpnConnected()) {
            this.updateVpnLevel(status);
        }
    }

    private boolean isVpnConnected() {
        return VpnStatus.isVPNActive();
    }

    /**
     * Maps each connection level to the button state and status text.
     */
    private void updateVpnLevel(final ConnectionStatus level) {
        switch (level) {
            case LEVEL_CONNECTED: {
                this.showConnectedState();
                this.connectionLayout.setVisibility(View.VISIBLE);
                break;
            }
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
                this.statusText.setText("Waiting for server response");
                break;
            case LEVEL_CONNECTING_SERVER_REPLIED:
                this.statusText.setText("Authenticating the credentials");
                break;
            case LEVEL_WAITING_FOR_USER_INPUT:
                this.statusText.setText("Waiting for user credentials");
                break;
            // LEVEL_NOTCONNECTED shows the disconnected button, then falls into LEVEL_START, which
            // sets the text to "VPN Service started".
            case LEVEL_NOTCONNECTED:
                this.showDisconnectedState();
                // Purposefully fall through
            case LEVEL_START:
                this.statusText.setText("VPN Service started");
                break;
            case LEVEL_NONETWORK:
                this.showDisconnectedState();
                break;
            case LEVEL_AUTH_FAILED: {
                this.showDisconnectedState();
                this.statusText.setText("Authentication Failed");
                break;
            }
            case LEVEL_VPNPAUSED:
                this.statusText.setText("Connection Paused");
                break;
            // Restores the Connect label without resetting the button color.
            case UNKNOWN_LEVEL:
                this.connectButton.unblockTouch();
                this.connectButton.morph(this.createConnectButtonConfig("Connect"));
                this.statusText.setText("UNKNOWN");
                break;
            default:
                break;
        }
    }


    @Override
    public void setConnectedVPN(final String state) {
    }

    /**
     * Shows a long toast with the raw state name for each state update.
     */
    @Override
    public void updateState(final String state, final String message, final int resId, final ConnectionStatus level) {
        Toast.makeText(this, "Statue Update: " + state, Toast.LENGTH_LONG).show();
    }

    @Override
    public void updateByteCount(final long uploadTotal, long downloadTotal, long upSpeed, long downSpeed) {
        this.uploadTotal = uploadTotal;
        this.downloadTotal = downloadTotal;
        this.uploadSpeed = upSpeed / 2;
        this.downloadSpeed = downSpeed / 2;
    }
}
