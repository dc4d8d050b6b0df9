// Stand-in for the host's incoming service message: the command, business code and body.
package com.tencent.qphone.base.remote;

public class FromServiceMsg {
	private final String serviceCmd;
	private final int businessFailCode;
	private final byte[] wupBuffer;

	public FromServiceMsg(String serviceCmd, int businessFailCode, byte[] wupBuffer) {
		this.serviceCmd = serviceCmd;
		this.businessFailCode = businessFailCode;
		this.wupBuffer = wupBuffer;
	}

	public String getServiceCmd() {
		return serviceCmd;
	}

	public int getBusinessFailCode() {
		return businessFailCode;
	}

	public byte[] getWupBuffer() {
		return wupBuffer;
	}
}
