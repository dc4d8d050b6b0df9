// Stand-in for the host's JCE wire structs: each struct writes and reads its own fields.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class JceStruct {
	public abstract void writeTo(DataOutputStream out) throws IOException;

	public abstract void readFrom(DataInputStream in) throws IOException;

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writeTo(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/** A string that may be null, as its length (-1 for null) and UTF-8 bytes. */
	protected static void writeString(DataOutputStream out, String value) throws IOException {
		if (value == null) {
			out.writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	protected static String readString(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
