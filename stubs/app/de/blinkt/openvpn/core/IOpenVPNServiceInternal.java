// Stand-in for the VPN engine's service interface (the engine is a device, not rebuilt here).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;

public interface IOpenVPNServiceInternal {

    boolean stopVPN(boolean replaceConnection);

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        public static IOpenVPNServiceInternal asInterface(final IBinder binder) {
            // A plain cast: a binder from another process throws here, where an AIDL stub would
            // wrap it in a proxy.
            return (IOpenVPNServiceInternal) binder;
        }
    }
}
