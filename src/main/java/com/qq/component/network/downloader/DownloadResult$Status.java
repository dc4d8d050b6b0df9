package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * state is 1 while downloading, 2 when finished and 3 when stopped; error is not parceled.
 */
public final class DownloadResult$Status implements Parcelable
{
    public int state = 2;
    public int value = 1;
    public Throwable error = null;
    public int flags;

    public DownloadResult$Status()
    {
    }

    public DownloadResult$Status(Parcel input)
    {
        if (input == null)
        {
            return;
        }

        state = input.readInt();
        value = input.readInt();
        flags = input.readInt();
    }

    public int getValue()
    {
        // Value is reported only once finished, e.g. after start() it reads 0 whatever was set.
        return isFinished() ? value : 0;
    }

    public final void reset()
    {
        state = 2;
        value = 1;
        error = null;
        flags = 0;
    }

    public final void setValue(int value)
    {
        // setValue and setError also mark the download finished.
        state = 2;
        this.value = value;
    }

    public final void setError(Throwable e)
    {
        state = 2;
        value = 4;
        error = e;
    }

    public boolean isDownloading()
    {
        return state == 1;
    }
    
    public final void start()
    {
        state = 1;
    }

    public boolean isFinished()
    {
        return state == 2;
    }

    public final boolean isStopped()
    {
        return state == 3;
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

        out.writeInt(state);
        out.writeInt(value);
        // Writes the field, not the flags parameter.
        out.writeInt(this.flags);
    }

    public static final Parcelable.Creator CREATOR = new StatusCreator();
}
