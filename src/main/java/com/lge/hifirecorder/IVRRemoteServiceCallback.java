package com.lge.hifirecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Same binder layout as IVRRemoteService, carrying one command with two int arguments to a
 * callback registered through it.
 */
public interface IVRRemoteServiceCallback extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IVRRemoteServiceCallback {

        private static final String DESCRIPTOR = "com.lge.hifirecorder.IVRRemoteServiceCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRRemoteServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IVRRemoteServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the stub directly, skipping parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRRemoteServiceCallback))) {
                return ((IVRRemoteServiceCallback)iin);
            }
            return new Proxy(obj);
        }

        /** Retrieve the IPC call that will be made on this interface token. */
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_callbackCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The three ints are read in the order command, arg0, arg1, matching the
                    // proxy's writes.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.callbackCommand(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** IVRRemoteServiceCallback Proxy implementation class. */
        private static class Proxy implements IVRRemoteServiceCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * callback command API for command interoperation between two VR process
             *
             * @param command for VR service
             * @param arg0 for VR service
             * @param arg1 for VR service
             */
            public void callbackCommand(int command, int arg0, int arg1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    _data.writeInt(arg0);
                    _data.writeInt(arg1);
                    // Flags 0 makes this a blocking two-way call, so the caller waits until
                    // callbackCommand returns in the other process.
                    mRemote.transact(Stub.TRANSACTION_callbackCommand, _data, _reply, 0);
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels are recycled even if the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Must equal the code the receiving side expects. It is the first and only method code.
         */
        static final int TRANSACTION_callbackCommand = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * callback command API for command interoperation between two VR process
     *
     * @param command for VR service
     * @param arg0 for VR service
     * @param arg1 for VR service
     */
    public void callbackCommand(int command, int arg0, int arg1) throws RemoteException;
}
