/*
 * Rebuilds DownloadResult.Process objects from a Parcel for Process.CREATOR. The untyped Creator
 * methods delegate to the typed parse and allocate, leaving the reading to the Process(Parcel)
 * constructor.
 */
package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

class ProcessCreator implements Parcelable.Creator
{
    public DownloadResult.Process parse(Parcel input)
    {
        return new DownloadResult.Process(input);
    }

    public DownloadResult.Process[] allocate(int size)
    {
        return new DownloadResult.Process[size];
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
