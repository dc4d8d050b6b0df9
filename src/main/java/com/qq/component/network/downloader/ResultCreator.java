/*
 * Rebuilds whole DownloadResult objects from a Parcel for DownloadResult.CREATOR. The untyped
 * Creator methods delegate to the typed parse and allocate, and the DownloadResult(Parcel)
 * constructor does the reading.
 */
package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

class ResultCreator implements Parcelable.Creator
{
    public DownloadResult parse(Parcel input)
    {
        return new DownloadResult(input);
    }

    public DownloadResult[] allocate(int size)
    {
        return new DownloadResult[size];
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
