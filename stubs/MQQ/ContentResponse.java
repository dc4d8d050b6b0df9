// Stand-in for the host's JCE answer to a content-list request: the list as JSON text.
package MQQ;

import com.qq.taf.jce.JceStruct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ContentResponse extends JceStruct {
	public String resource;

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		writeString(out, resource);
	}

	@Override
	public void readFrom(DataInputStream in) throws IOException {
		resource = readString(in);
	}
}
