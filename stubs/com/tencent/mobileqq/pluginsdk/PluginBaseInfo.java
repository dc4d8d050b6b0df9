// Stand-in for the host SDK's plug-in record.
package com.tencent.mobileqq.pluginsdk;

public class PluginBaseInfo implements Cloneable {
	public String mID;
	public String mName;
	public String mMD5;
	public String mURL;
	public String mVersion;
	public long mLength;
	public int mState;
	public String[] mProcesses;

	@Override
	public PluginBaseInfo clone() {
		try {
			return (PluginBaseInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
