// Stand-in for the host's outgoing service message.
package com.tencent.qphone.base.remote;

import java.util.HashMap;

public class ToServiceMsg {
	private final String serviceCmd;
	private HashMap attributes = new HashMap();
	private boolean needCallback = true;

	public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
		this.serviceCmd = serviceCmd;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public void setAttributes(HashMap attributes) {
		this.attributes = attributes;
	}

	public Object getAttribute(String key, Object defaultValue) {
		return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
	}

	public boolean isNeedCallback() {
		return needCallback;
	}
}
