/*
 * Parcelable carrying an error code and message to a client's error callback. Both sides handle
 * the fields in the same order, type then message.
 */
package org.obtetra.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error reported to a client. type: 0 no model, 1 decode failure, 3 other failure, 4 cancelled.
 */
public class TranscriptionError implements Parcelable {
    /**
     * A single byte on the wire. AudioStream sends 4 on cancellation, 0 when the model is
     * unavailable and 3 for other exceptions.
     */
    public byte type;
    public String message;

    public TranscriptionError() {
    }

    protected TranscriptionError(Parcel in) {
        // Must be readByte to match writeByte, since readInt would consume more of the parcel.
        type = in.readByte();
        message = in.readString();
    }

    public static final Creator<TranscriptionError> CREATOR = new Creator<TranscriptionError>() {
        @Override
        public TranscriptionError createFromParcel(Parcel in) {
            return new TranscriptionError(in);
        }

        @Override
        public TranscriptionError[] newArray(int size) {
            return new TranscriptionError[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
