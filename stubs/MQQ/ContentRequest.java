// Stand-in for the host's JCE request for a content list.
package MQQ;

import com.qq.taf.jce.JceStruct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ContentRequest extends JceStruct {
	public int requestId;
	public String extra;

	public ContentRequest() {
	}

	public ContentRequest(int requestId, String extra) {
		this.requestId = requestId;
		this.extra = extra;
	}

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(requestId);
		writeString(out, extra);
	}

	@Override
	public void readFrom(DataInputStream in) throws IOException {
		requestId = in.readInt();
		extra = readString(in);
	}
}
