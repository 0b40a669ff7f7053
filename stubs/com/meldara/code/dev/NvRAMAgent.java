// Stand-in for the MediaTek ROM's NvRAMAgent AIDL service, which only those handhelds carry.
package com.meldara.code.dev;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface NvRAMAgent extends IInterface {
    String DESCRIPTOR = "NvRAMAgent";

    byte[] readFile(int fileId) throws RemoteException;

    int writeFile(int fileId, byte[] data) throws RemoteException;

    abstract class Stub extends android.os.Binder implements NvRAMAgent {
        /** The service's own object when it is in this process; no service (null) otherwise. */
        public static NvRAMAgent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; a generated AIDL Stub wraps it in a proxy instead.
            return local instanceof NvRAMAgent ? (NvRAMAgent) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
