/*
 * Binder contract for a live stream. The client pushes PCM chunks with writeAudio, then ends with
 * close to get the result or with cancel to drop it. Stub turns each transaction into one of these
 * three calls on the service object, and Proxy sends them from the client. The transaction for
 * each call is synchronous, so chunks arrive at the service in the order the client sent them.
 */
package org.obtetra.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of a live stream: audio in, then close for the result or cancel to drop it. */
public interface ITranscriptionStream extends IInterface {

    String DESCRIPTOR = "org.obtetra.api.ITranscriptionStream";

    /** 16-bit little-endian PCM in the format named by the StreamRequest. */
    void writeAudio(byte[] pcm) throws RemoteException;

    /**
     * No more audio will follow.
     */
    void close() throws RemoteException;

    /**
     * The run is dropped.
     */
    void cancel() throws RemoteException;

    abstract class Stub extends Binder implements ITranscriptionStream {
        /**
         * The codes follow the interface's method order. Proxy and Stub must agree on them, or a
         * close could arrive as a cancel.
         */
        static final int TRANSACTION_writeAudio = 1;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_cancel = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps the binder returned by openStream. Null gives null, a local object is used
         * directly, and a remote binder gets a Proxy.
         */
        public static ITranscriptionStream asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ITranscriptionStream) {
                return (ITranscriptionStream) iInterface;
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
                case TRANSACTION_writeAudio: {
                    // Reads the length-prefixed array that writeByteArray produced. A null array
                    // sent by the client arrives as null, and an empty one as a zero-length array.
                    writeAudio(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_close: {
                    close();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    cancel();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITranscriptionStream {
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
            public void writeAudio(byte[] pcm) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole chunk is copied into the transaction, so a single call carries one
                    // buffer of PCM.
                    _data.writeByteArray(pcm);
                    mRemote.transact(Stub.TRANSACTION_writeAudio, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                // Both close and cancel carry no arguments, so they share call and differ only in
                // the code.
                call(Stub.TRANSACTION_close);
            }

            @Override
            public void cancel() throws RemoteException {
                call(Stub.TRANSACTION_cancel);
            }

            /**
             * Sends only the interface token with the given code, then rethrows any exception the
             * service reported.
             */
            private void call(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
