package com.lge.hifirecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in the standard AIDL stub and proxy layout. The descriptor, transaction codes
 * and argument order must be identical in both processes.
 */
public interface IVRRemoteService extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IVRRemoteService {

        /**
         * The proxy writes this as the interface token, and enforceInterface throws when the two
         * sides use different strings.
         */
        private static final String DESCRIPTOR = "com.lge.hifirecorder.IVRRemoteService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRRemoteService interface,
         * generating a proxy if needed.
         */
        public static IVRRemoteService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself is returned, so calls run directly without
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRRemoteService))) {
                return ((IVRRemoteService)iin);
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
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel reaches the implementation as a null callback.
                    boolean result = this.registerCallback(IVRRemoteServiceCallback.Stub
                            .asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    // The boolean travels as 1 or 0, and the proxy treats any non-zero value as
                    // true.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(IVRRemoteServiceCallback.Stub.asInterface(data
                            .readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** IVRRemoteService Proxy implementation class. */
        private static class Proxy implements IVRRemoteService {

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
             * register VR service callback for command interoperation between two VR process
             *
             * @param callback VR service callback
             *
             * @return success/ brokens
             */
            public boolean registerCallback(IVRRemoteServiceCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    // The write order must match the read order in onTransact: token first, then
                    // the callback binder.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception the remote side reported, so it must come before
                    // reading the result.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * unregister VR service callback for command interoperation between two VR process
             *
             * @param callback VR service callback
             */
            public void unregisterCallback(IVRRemoteServiceCallback callback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION. Reordering or inserting methods
         * changes them and breaks peers that keep the old numbering.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * register VR service callback for command interoperation between two VR process
     *
     * @param callback VR service callback
     *
     * @return success/ brokens
     */
    public boolean registerCallback(IVRRemoteServiceCallback callback) throws RemoteException;

    /**
     * unregister VR service callback for command interoperation between two VR process
     *
     * @param callback VR service callback
     */
    public void unregisterCallback(IVRRemoteServiceCallback callback) throws RemoteException;
}
