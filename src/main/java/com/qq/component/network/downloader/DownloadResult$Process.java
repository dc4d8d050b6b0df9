package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Byte counts for a download's progress.
 */
public final class DownloadResult$Process implements Parcelable
{
    public long downloaded;
    public long total;
    public long remaining;

    public void reset()
    {
        downloaded = 0;
        total = 0;
        remaining = 0;
    }
    
    public void update(long downloaded, long total)
    {
        this.downloaded = downloaded;
        this.total = total;
        // E.g. update(300, 1000) leaves remaining 700; it is not clamped, so downloaded beyond
        // total gives a negative value.
        this.remaining = total - downloaded;
    }

    DownloadResult$Process()
    {
    }

    public DownloadResult$Process(Parcel input)
    {
        if (input == null)
        {
            return;
        }

        downloaded = input.readLong();
        total = input.readLong();
        remaining = input.readLong();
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

        // Order must match the Parcel constructor.
        out.writeLong(downloaded);
        out.writeLong(total);
        out.writeLong(remaining);
    }

    public static final Parcelable.Creator CREATOR = new ProcessCreator();
}
