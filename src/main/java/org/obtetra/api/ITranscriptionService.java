/*
 * Defines the Binder contract for the transcription service and the two classes that carry its
 * calls between processes. On the client, Proxy writes the interface token and the arguments into
 * a Parcel and sends them with a transaction code. On the service, Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the implementation and writes the result
 * back. The transcribe and openStream calls return binder handles, which the client wraps through
 * the session and stream interfaces' own asInterface. The _Parcel helpers put a 1 or 0 presence
 * int before each nullable Parcelable, so a null value survives the trip.
 */
package org.obtetra.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/** The bound transcription service: batch runs over a file descriptor and live streams. */
public interface ITranscriptionService extends IInterface {

    /**
     * Proxy writes this string as the interface token, and Stub checks it with enforceInterface.
     * The same string is the key for queryLocalInterface, so both sides must use the same value.
     */
    String DESCRIPTOR = "org.obtetra.api.ITranscriptionService";

    /**
     * The result travels behind a presence flag, so a null from the implementation reaches the
     * client as null.
     */
    TranscriberCapabilities getCapabilities() throws RemoteException;

    /**
     * The reply holds only a session binder, and the callback binder is passed on as is. A null
     * session from the implementation arrives as null.
     */
    ITranscriptionSession transcribe(
            ParcelFileDescriptor audio,
            TranscriptionRequest request,
            ITranscriptionCallback callback
    ) throws RemoteException;

    /**
     * Works like transcribe, but without a file descriptor, since the audio arrives later through
     * the returned stream.
     */
    ITranscriptionStream openStream(
            StreamRequest request,
            ITranscriptionCallback callback
    ) throws RemoteException;

    abstract class Stub extends Binder implements ITranscriptionService {
        /**
         * Stub and Proxy share these codes. A peer that numbers them differently would run the
         * wrong method.
         */
        static final int TRANSACTION_getCapabilities = 1;
        static final int TRANSACTION_transcribe = 2;
        static final int TRANSACTION_openStream = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that asInterface in the same process gets
            // the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder local to this process gives its own implementation,
         * and any other binder is wrapped in a Proxy.
         */
        public static ITranscriptionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ITranscriptionService) {
                return (ITranscriptionService) iInterface;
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
            // Only call-range codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION carry none, so checking them would fail.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getCapabilities: {
                    TranscriberCapabilities _result = getCapabilities();
                    reply.writeNoException();
                    // Marks the value as a return value for its writeToParcel.
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Arguments are read in the order the Proxy writes them.
                case TRANSACTION_transcribe: {
                    // Reads audio, then request, then the callback binder, which is the order
                    // Proxy.transcribe writes them. Reading them in any other order would misparse
                    // the data.
                    ParcelFileDescriptor audio = _Parcel.readTypedObject(data, ParcelFileDescriptor.CREATOR);
                    TranscriptionRequest request = _Parcel.readTypedObject(data, TranscriptionRequest.CREATOR);
                    // A null binder from the client becomes a null callback here.
                    ITranscriptionCallback callback = ITranscriptionCallback.Stub.asInterface(data.readStrongBinder());
                    ITranscriptionSession _result = transcribe(audio, request, callback);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_openStream: {
                    StreamRequest request = _Parcel.readTypedObject(data, StreamRequest.CREATOR);
                    ITranscriptionCallback callback = ITranscriptionCallback.Stub.asInterface(data.readStrongBinder());
                    ITranscriptionStream _result = openStream(request, callback);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                default:
                    // Hands the platform's own codes to Binder, which returns false for codes it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper. Each call passes flags 0, so it blocks until the service replies.
         */
        private static class Proxy implements ITranscriptionService {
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
            public TranscriberCapabilities getCapabilities() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // The finally block returns both parcels to the pool, even when transact or
                // readException throws.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCapabilities, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply. Otherwise it
                    // consumes the success marker that writeNoException wrote.
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, TranscriberCapabilities.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ITranscriptionSession transcribe(
                    ParcelFileDescriptor audio,
                    TranscriptionRequest request,
                    ITranscriptionCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This order (audio, request, callback) must match the reads in
                    // Stub.onTransact.
                    _Parcel.writeTypedObject(_data, audio, 0);
                    _Parcel.writeTypedObject(_data, request, 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_transcribe, _data, _reply, 0);
                    _reply.readException();
                    return ITranscriptionSession.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ITranscriptionStream openStream(
                    StreamRequest request,
                    ITranscriptionCallback callback
            ) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, request, 0);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_openStream, _data, _reply, 0);
                    _reply.readException();
                    return ITranscriptionStream.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Each nullable Parcelable is written as an int flag, 1 for present or 0 for null. The
     * object's own fields follow only when the flag is 1.
     */
    class _Parcel {
        private static <T> T readTypedObject(
                Parcel in,
                Parcelable.Creator<T> creator
        ) {
            // A flag of 0 gives null without calling the creator.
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
