/*
 * Delivers transcription progress, final text, timed segments and errors across processes through
 * a Binder callback. A sender gets a Proxy from Stub.asInterface, which writes each call's
 * arguments into a Parcel after an interface token and sends it one-way under a numbered
 * transaction code. The receiver extends Stub, whose onTransact reads the arguments back in the
 * same order and calls the matching method. The codes and per-call argument order are the contract
 * both sides share, and _Parcel encodes the nullable error with a leading presence flag.
 */
package org.obtetra.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITranscriptionCallback extends IInterface {

    /**
     * Every Proxy call writes this string as the interface token and Stub checks it, so both
     * processes must use the identical value.
     */
    String DESCRIPTOR = "org.obtetra.api.ITranscriptionCallback";

    void onTranscriptionProgress(String partialText) throws RemoteException;

    void onTranscriptionResult(String fullText) throws RemoteException;

    void onTranscriptionSegment(
            long startTimeMs,
            long endTimeMs,
            String text
    ) throws RemoteException;

    void onTranscriptionError(TranscriptionError error) throws RemoteException;

    abstract class Stub extends Binder implements ITranscriptionCallback {
        /**
         * Proxy sends these codes and Stub dispatches on them, so changing one on only one side
         * routes calls to the wrong method. Starting at 1 keeps them inside the
         * FIRST_CALL_TRANSACTION range, whose token is checked.
         */
        static final int TRANSACTION_onTranscriptionProgress = 1;
        static final int TRANSACTION_onTranscriptionResult = 2;
        static final int TRANSACTION_onTranscriptionSegment = 3;
        static final int TRANSACTION_onTranscriptionError = 4;

        public Stub() {
            // Registers this object as the local implementation for DESCRIPTOR, so
            // queryLocalInterface in asInterface finds it when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the object itself when it lives in this process, so
         * calls run directly without parceling. Otherwise it returns a Proxy that forwards each
         * call over the binder.
         */
        public static ITranscriptionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ITranscriptionCallback) {
                return (ITranscriptionCallback) iInterface;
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
            // Codes from FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION are this interface's own
            // calls, so their interface token must match DESCRIPTOR; a mismatch throws
            // SecurityException. System codes outside that range skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // Answers the framework's descriptor query by writing DESCRIPTOR into the reply; no
            // other code here writes a reply.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_onTranscriptionProgress: {
                    onTranscriptionProgress(data.readString());
                    return true;
                }
                case TRANSACTION_onTranscriptionResult: {
                    onTranscriptionResult(data.readString());
                    return true;
                }
                case TRANSACTION_onTranscriptionSegment: {
                    // Java evaluates arguments left to right, so the reads follow Proxy's write
                    // order: start, end, text. Reordering either side would silently swap start
                    // and end.
                    onTranscriptionSegment(
                            data.readLong(),
                            data.readLong(),
                            data.readString()
                    );
                    return true;
                }
                case TRANSACTION_onTranscriptionError: {
                    // A zero presence flag yields null, so implementations must accept a null
                    // error.
                    onTranscriptionError(_Parcel.readTypedObject(
                            data,
                            TranscriptionError.CREATOR
                    ));
                    return true;
                }
                default:
                    // Codes not handled above fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder and turns each method call into a transaction without reading a
         * reply.
         */
        private static class Proxy implements ITranscriptionCallback {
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
            public void onTranscriptionProgress(String partialText) throws RemoteException {
                // Parcels come from a pool, and the finally block returns this one even when
                // transact throws, for example because the remote process has died.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(partialText);
                    // FLAG_ONEWAY with a null reply makes the call return without waiting for the
                    // receiver, so exceptions thrown in the receiver's method do not come back to
                    // the caller.
                    mRemote.transact(
                            Stub.TRANSACTION_onTranscriptionProgress,
                            _data,
                            null,
                            IBinder.FLAG_ONEWAY
                    );
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTranscriptionResult(String fullText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fullText);
                    mRemote.transact(
                            Stub.TRANSACTION_onTranscriptionResult,
                            _data,
                            null,
                            IBinder.FLAG_ONEWAY
                    );
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTranscriptionSegment(
                    long startTimeMs,
                    long endTimeMs,
                    String text
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(startTimeMs);
                    _data.writeLong(endTimeMs);
                    _data.writeString(text);
                    mRemote.transact(
                            Stub.TRANSACTION_onTranscriptionSegment,
                            _data,
                            null,
                            IBinder.FLAG_ONEWAY
                    );
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTranscriptionError(TranscriptionError error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the error's fields, or only 0 for a null error.
                    _Parcel.writeTypedObject(_data, error, 0);
                    mRemote.transact(
                            Stub.TRANSACTION_onTranscriptionError,
                            _data,
                            null,
                            IBinder.FLAG_ONEWAY
                    );
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Ignores every callback, and its asBinder returns null, so it has no binder to pass to
     * another process.
     */
    class Default implements ITranscriptionCallback {
        @Override
        public void onTranscriptionProgress(String partialText) throws RemoteException {

        }

        @Override
        public void onTranscriptionResult(String fullText) throws RemoteException {

        }

        @Override
        public void onTranscriptionSegment(
                long startTimeMs,
                long endTimeMs,
                String text
        ) throws RemoteException {

        }

        @Override
        public void onTranscriptionError(TranscriptionError error) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    class _Parcel {
        /**
         * Mirrors writeTypedObject: a leading zero means null, and any other value means the
         * fields follow for creator to build. For example, writing null produces just 0, and
         * reading that back returns null without calling creator.
         */
        private static <T> T readTypedObject(
                Parcel in,
                Parcelable.Creator<T> creator
        ) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }

        private static <T extends Parcelable> void writeTypedObject(
                Parcel out,
                T value,
                int parcelableFlags
        ) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }
    }
}
