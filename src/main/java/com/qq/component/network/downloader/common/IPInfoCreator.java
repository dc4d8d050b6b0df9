/*
 * Parcelable creator for IPInfo: createFromParcel builds through the Parcel constructor, and
 * newArray returns an array of nulls of the given size.
 */
package com.qq.component.network.downloader.common;

import android.os.Parcel;
import android.os.Parcelable;

class IPInfoCreator implements Parcelable.Creator<IPInfo> {
    @Override
    public IPInfo createFromParcel(Parcel in) {
        return createInfo(in);
    }

    public IPInfo createInfo(Parcel in) {
        return new IPInfo(in);
    }

    @Override
    public IPInfo[] newArray(int size) {
        return createArray(size);
    }

    public IPInfo[] createArray(int size) {
        return new IPInfo[size];
    }
}
