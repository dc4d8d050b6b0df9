package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response details; data is not parceled and is null in a copy read from a Parcel.
 */
public final class DownloadResult$Content implements Parcelable
{
    public String encoding;
    public String contentType;
    public long offset;
    public long length;
    public long timestamp;
    public boolean complete;
    public Object data;
    public String etag;

    public void reset()
    {
        encoding = null;
        contentType = null;
        offset = 0;
        length = 0;
        timestamp = -1;
        complete = false;
        data = null;
        etag = null;
    }

    DownloadResult$Content()
    {
    }

    public DownloadResult$Content(Parcel input)
    {
        if (input == null)
        {
            return;
        }

        encoding = input.readString();
        contentType = input.readString();
        offset = input.readLong();
        length = input.readLong();
        timestamp = input.readLong();
        // The boolean travels as int 1 or 0.
        complete = input.readInt() == 1;
        etag = input.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        if (out == null)
        {
            return;
        }

        // Field order must match the Parcel constructor.
        out.writeString(encoding);
        out.writeString(contentType);
        out.writeLong(offset);
        out.writeLong(length);
        out.writeLong(timestamp);
        out.writeInt(complete ? 1 : 0);
        out.writeString(etag);
    }

    public static final Parcelable.Creator CREATOR = new ContentCreator();
}
