/*
 * Plugin metadata record built on PluginBaseInfo, with a validating factory, cloning, field-based
 * equality and a string form for logs.
 */
package com.tencent.bridge.plugin.data;

import android.text.TextUtils;

import com.tencent.mobileqq.pluginsdk.PluginBaseInfo;

public class PluginInfo extends PluginBaseInfo {
    /**
     * Returns null unless id, md5, url and version are non-empty and length is positive; name may
     * be empty or null.
     */
    public static PluginInfo create(String id, String name, String md5, String url, String version, long length) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(url) || TextUtils.isEmpty(version) || length <= 0) {
            return null;
        }
        PluginInfo info = new PluginInfo();
        info.mID = id;
        info.mName = name;
        info.mMD5 = md5;
        info.mURL = url;
        info.mVersion = version;
        info.mLength = length;
        return info;
    }

    public PluginInfo copy() {
        return (PluginInfo) super.clone();
    }

    @Override
    public PluginBaseInfo clone() {
        return copy();
    }

    /**
     * Equal when id, name, version and MD5 all match, with MD5 compared ignoring case; URL, length
     * and state are not compared. This object's mID, mVersion and mMD5 must be non-null.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof PluginInfo) {
            PluginInfo info = (PluginInfo) other;
            return this.mID.equals(info.mID) && TextUtils.equals(this.mName, info.mName) && this.mVersion.equals(info.mVersion) && this.mMD5.equalsIgnoreCase(info.mMD5);
        } else {
            return false;
        }
    }

    /**
     * The name field is not part of this string.
     */
    @Override
    public String toString() {
        return "pluginInfo[id=" + this.mID
                + ", version=" + this.mVersion
                + ", mState=" + this.mState
                + ", url=" + this.mURL
                + ", MD5=" + this.mMD5
                + ", mLength=" + this.mLength + "]";
    }
}
