/*
 * Rebuilds DownloadResult.Content objects from a Parcel for Content.CREATOR. The untyped
 * Parcelable.Creator methods delegate to the typed parse and allocate, so all the reading happens
 * in the Content(Parcel) constructor.
 */
package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;

class ContentCreator implements Parcelable.Creator
{
    public DownloadResult.Content parse(Parcel input)
    {
        return new DownloadResult.Content(input);
    }

    public DownloadResult.Content[] allocate(int size)
    {
        return new DownloadResult.Content[size];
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
