package com.dordavel.channel.plugin.android.model.source.photopicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image on the device: its media id, file name, uri, size in bytes and when it was taken.
 * Parcelable, so a picked list can go back in an intent.
 */
public class PhotoItem implements Parcelable {
    private final long id;
    private final String name;
    private final Uri uri;
    private final long size;
    private final long dateTaken;

    public PhotoItem(long id, String name, Uri uri, long size, long dateTaken) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.size = size;
        this.dateTaken = dateTaken;
    }

    private PhotoItem(Parcel in) {
        this(in.readLong(), in.readString(), Uri.parse(in.readString()), in.readLong(), in.readLong());
    }

    public long getId() {
        return id;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The uri as text, the form in which paths are handed to the chat for sending.
     */
    public String getPath() {
        return uri.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(uri.toString());
        dest.writeLong(size);
        dest.writeLong(dateTaken);
    }

    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel in) {
            return new PhotoItem(in);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
