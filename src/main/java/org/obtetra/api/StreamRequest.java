/*
 * Parcelable carrying a stream's audio format and optional language hint from the client to
 * openStream. writeToParcel and the Parcel constructor handle the fields in the same order: rate,
 * channels, hint.
 */
package org.obtetra.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Streaming request; audio is 16-bit little-endian PCM at sampleRate with interleaved channels.
 */
public class StreamRequest implements Parcelable {
    /**
     * Left at 0 by the no-argument constructor. AudioStream treats a value of 0 or less as 16000.
     */
    public int sampleRate;
    /**
     * A value of 0 or less means one channel to AudioStream.
     */
    public int channels;
    public String languageHint;

    public StreamRequest() {
    }

    protected StreamRequest(Parcel in) {
        sampleRate = in.readInt();
        channels = in.readInt();
        // Read back as written, so a null hint stays null.
        languageHint = in.readString();
    }

    public static final Creator<StreamRequest> CREATOR = new Creator<StreamRequest>() {
        @Override
        public StreamRequest createFromParcel(Parcel in) {
            return new StreamRequest(in);
        }

        @Override
        public StreamRequest[] newArray(int size) {
            return new StreamRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeString(languageHint);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
