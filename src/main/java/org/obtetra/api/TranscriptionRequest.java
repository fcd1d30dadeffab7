/*
 * Parcelable carrying a batch run's language hint and time window from the client to transcribe.
 * writeToParcel and the Parcel constructor handle the fields in the same order: hint, start, end.
 */
package org.obtetra.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Batch request. An endMs of zero or less means the whole audio.
 */
public class TranscriptionRequest implements Parcelable {
    public String languageHint;
    /**
     * In milliseconds from the start of the audio.
     */
    public long startMs;
    public long endMs;

    public TranscriptionRequest() {
    }

    /**
     * Reads the hint, then the two longs. Swapping the order here or in writeToParcel would shift
     * every field.
     */
    protected TranscriptionRequest(Parcel in) {
        languageHint = in.readString();
        startMs = in.readLong();
        endMs = in.readLong();
    }

    public static final Creator<TranscriptionRequest> CREATOR = new Creator<TranscriptionRequest>() {
        @Override
        public TranscriptionRequest createFromParcel(Parcel in) {
            return new TranscriptionRequest(in);
        }

        @Override
        public TranscriptionRequest[] newArray(int size) {
            return new TranscriptionRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageHint);
        // Both times are written as longs, so windows well beyond Int range survive.
        dest.writeLong(startMs);
        dest.writeLong(endMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
