/*
 * Stops the running VPN from an activity that has no screen of its own. onCreate binds to
 * OpenVPNService with an explicit intent carrying the START_SERVICE action. Once the binder
 * arrives, the connection calls stopVPN, unbinds and finishes, so the activity lives only until
 * the bind completes.
 */
package com.lanlera.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Binds to OpenVPNService, stops the VPN and finishes.
 */
public class DisconnectVPN extends Activity {

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
            IOpenVPNServiceInternal.Stub.asInterface(iBinder).stopVPN(false);
            // Unbinding straight after the stop call releases this activity's hold on the service
            // before it finishes.
            unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE creates the service if it is not running, so the bind always gets a
        // binder to stop.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
