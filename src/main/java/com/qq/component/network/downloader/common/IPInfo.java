/*
 * A host and port pair that can be copied, compared and passed through a Parcel. The Parcel holds
 * the host string and then the port int, so writeToParcel and the Parcel constructor must keep
 * that order. equals and hashCode both use the host, which may be null, and the port.
 */
package com.qq.component.network.downloader.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * IP信息
 */
public class IPInfo implements Parcelable {
    /**
     * 主机
     */
    public String host;
    /**
     * 端口
     */
    public int port;

    /**
     * A null Parcel leaves host null and port 0.
     */
    public IPInfo(Parcel in) {
        if (in != null) {
            host = in.readString();
            port = in.readInt();
        }
    }

    public IPInfo() {
    }

    /**
     * 构造函数
     *
     * @param host 主机
     * @param port 端口
     */
    public IPInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 拷贝
     *
     * @return 新的IP信息
     */
    public IPInfo copy() {
        return new IPInfo(host, port);
    }

    /**
     * 判断是否相等
     *
     * @param first 字符串之一
     * @param second 字符串之一
     * @return 是否相等
     */
    public boolean equalsNullable(String first, String second) {
        // Two nulls count as equal; null against a non-null string does not.
        return (first != null) ? first.equals(second) : second == null;
    }

    @Override
    public Object clone() {
        // Returns a fresh IPInfo through copy rather than Object's field-by-field clone.
        return copy();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && o instanceof IPInfo) {
            IPInfo hostInfo = (IPInfo) o;
            result = equalsNullable(hostInfo.host, this.host) &&
                    hostInfo.port == this.port;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Same fields as equals: host (null counts as 0) and port.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        // A null host prints as "null:80".
        return host + ":" + port;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest != null) {
            dest.writeString(host);
            dest.writeInt(port);
        }
    }

    /**
     * Android looks up this static field by name to rebuild IPInfo objects from a Parcel.
     */
    public static final Parcelable.Creator<IPInfo> CREATOR = new IPInfoCreator();
}
