// Stand-in for the host's request packet: the command, servant, function and named structs,
// carried as bytes (each struct as its name, length and bytes).
package mqq.app;

import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Packet {
	private String ssoCommand;
	private String servantName;
	private String funcName;
	private int timeout;
	private boolean noResponse;
	private final Map<String, byte[]> structs = new LinkedHashMap<String, byte[]>();

	public void setSSOCommand(String command) {
		ssoCommand = command;
	}

	public String getSSOCommand() {
		return ssoCommand;
	}

	public void setServantName(String name) {
		servantName = name;
	}

	public String getServantName() {
		return servantName;
	}

	public void setFuncName(String name) {
		funcName = name;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setTimeout(int millis) {
		timeout = millis;
	}

	public void setNoResponse() {
		noResponse = true;
	}

	public boolean isNoResponse() {
		return noResponse;
	}

	public void addRequestPacket(String name, JceStruct struct) {
		try {
			structs.put(name, struct.toByteArray());
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, byte[]> entry : structs.entrySet()) {
			out.writeUTF(entry.getKey());
			out.writeInt(entry.getValue().length);
			out.write(entry.getValue());
		}
		return bytes.toByteArray();
	}

	/** Fills the struct from the one named so in the buffer; null when the buffer has none. */
	public static Object decodePacket(byte[] buffer, String name, JceStruct struct) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		while (in.available() > 0) {
			String entry = in.readUTF();
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			if (entry.equals(name)) {
				struct.readFrom(new DataInputStream(new ByteArrayInputStream(bytes)));
				return struct;
			}
		}
		return null;
	}
}
