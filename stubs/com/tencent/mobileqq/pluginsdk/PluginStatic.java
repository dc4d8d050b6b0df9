// Stand-in for the host SDK's plug-in helpers: the MD5 of a file.
package com.tencent.mobileqq.pluginsdk;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class PluginStatic {
	/** The file's MD5 as lowercase hex, or null when it cannot be read. */
	public static String encodeFile(String path) {
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
