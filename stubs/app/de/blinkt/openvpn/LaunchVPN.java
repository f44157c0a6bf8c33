// Stand-in for the VPN engine's launcher (the engine is a device, not rebuilt here): hands the
// profile to OpenVPNService and finishes.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.OpenVPNService;

public class LaunchVPN extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the service straight away with no VPN permission prompt, unlike the real
        // launcher.
        startService(new Intent(this, OpenVPNService.class).putExtras(getIntent()));
        finish();
    }
}
