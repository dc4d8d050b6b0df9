/*
 * Rebuilds DownloadResult.Status objects from a Parcel for Status.CREATOR. The untyped Creator
 * methods delegate to the typed parse and allocate, and the Status(Parcel) constructor reads the
 * fields.
 */
package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

class StatusCreator implements Parcelable.Creator
{
    public DownloadResult.Status parse(Parcel input)
    {
        return new DownloadResult.Status(input);
    }

    public DownloadResult.Status[] allocate(int size)
    {
        return new DownloadResult.Status[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return parse(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return allocate(i);
    }
}
