/*
 * Parcelable describing the engine that getCapabilities returns. writeToParcel and the Parcel
 * constructor must process the fields in the same order, with each boolean sent as an int, 1 for
 * true and 0 for false.
 */
package org.obtetra.api;

import android.os.Parcel;
import android.os.Parcelable;

/** What the serving engine offers. */
public class TranscriberCapabilities implements Parcelable {
    public int contractVersion;
    public String engineId;
    public String engineVersion;
    public String[] supportedLanguages;
    public boolean streaming;
    public boolean autoDetectLanguage;
    public boolean cancellable;
    public boolean modelReady;

    public TranscriberCapabilities() {
    }

    protected TranscriberCapabilities(Parcel in) {
        contractVersion = in.readInt();
        engineId = in.readString();
        engineVersion = in.readString();
        // A null array written by writeStringArray is read back as null here, not as an empty
        // array.
        supportedLanguages = in.createStringArray();
        // Any nonzero int reads as true. writeToParcel writes only 1 or 0.
        streaming = in.readInt() != 0;
        autoDetectLanguage = in.readInt() != 0;
        cancellable = in.readInt() != 0;
        modelReady = in.readInt() != 0;
    }

    public static final Creator<TranscriberCapabilities> CREATOR = new Creator<TranscriberCapabilities>() {
        @Override
        public TranscriberCapabilities createFromParcel(Parcel in) {
            return new TranscriberCapabilities(in);
        }

        @Override
        public TranscriberCapabilities[] newArray(int size) {
            return new TranscriberCapabilities[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contractVersion);
        dest.writeString(engineId);
        dest.writeString(engineVersion);
        // Writes the array length before the strings, which createStringArray expects on the
        // reading side.
        dest.writeStringArray(supportedLanguages);
        dest.writeInt(streaming ? 1 : 0);
        dest.writeInt(autoDetectLanguage ? 1 : 0);
        dest.writeInt(cancellable ? 1 : 0);
        dest.writeInt(modelReady ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
