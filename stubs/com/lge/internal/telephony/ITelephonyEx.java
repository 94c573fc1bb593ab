/*
 * Stand-in for the vendor's extended telephony interface (a binder interface of the phone
 * service). Stock Android's phone service does not implement it, so asInterface finds no such
 * interface behind the binder and answers null; VRConfig.supportCallVoiceRecord then reads
 * "not supported".
 */
package com.lge.internal.telephony;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephonyEx extends IInterface {

    Bundle invokeGenericRequest(Bundle request) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ITelephonyEx {
        private static final String DESCRIPTOR = "com.lge.internal.telephony.ITelephonyEx";

        public static ITelephonyEx asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Any binder from another process gives null here, unlike an AIDL-generated Stub,
            // which wraps it in a proxy.
            return (iin instanceof ITelephonyEx) ? (ITelephonyEx) iin : null;
        }
    }
}
