/*
 * Binder contract for a handle to one batch run, with a single call, cancel. Stub unpacks the call
 * on the service side and Proxy sends it from the client, the same way as the service interface
 * does. The handle reaches the client as the binder that ITranscriptionService.transcribe returns.
 */
package org.obtetra.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Handle to one running batch transcription. */
public interface ITranscriptionSession extends IInterface {

    /**
     * Written as the interface token by Proxy.cancel and checked in onTransact. It must equal the
     * value the service side attaches.
     */
    String DESCRIPTOR = "org.obtetra.api.ITranscriptionSession";

    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements ITranscriptionSession {
        /**
         * This is the only call code. Any other code falls through to Binder's own handling.
         */
        static final int TRANSACTION_cancel = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, which is what transcribe's reply holds when the service gave no session,
         * comes back as null. A local object is returned directly, and a remote binder is wrapped
         * in a Proxy.
         */
        public static ITranscriptionSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ITranscriptionSession) {
                return (ITranscriptionSession) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
                int code,
                Parcel data,
                Parcel reply,
                int flags
        ) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_cancel: {
                    // The reply is written only after cancel returns, so the client's call waits
                    // for the service's cancel to finish. An exception from cancel skips
                    // writeNoException.
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITranscriptionSession {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A synchronous transaction. The client blocks until the service has run
                    // cancel, and readException then rethrows anything the service reported.
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
