// Stand-in for the host SDK's plug-in file layout under the application's private folders, and
// the extraction of a plug-in's native libraries.
package com.tencent.mobileqq.pluginsdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginUtils {
	public static File getPluginInstallDir(Context context) {
		return context.getDir("installed_plugin", Context.MODE_PRIVATE);
	}

	public static File getInstalledPluginPath(Context context, String pluginId) {
		return new File(getPluginInstallDir(context), pluginId);
	}

	public static File getPluginLibPath(Context context, String pluginId) {
		File dir = new File(context.getDir("plugin_lib", Context.MODE_PRIVATE), pluginId);
		dir.mkdirs();
		return dir;
	}

	/** The record beside a plug-in file: its id with ".cfg", so it never clashes with the file. */
	public static File getPluginCfgFile(File dir, String pluginId) {
		return new File(dir, pluginId + ".cfg");
	}

	/**
	 * Copies each lib/<abi>/*.so of the zip into libDir. Returns null, or the error's message.
	 */
	public static String extractLibs(String apkPath, String libDir) {
		try (ZipFile zip = new ZipFile(apkPath)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String[] parts = entry.getName().split("/");
				if (parts.length != 3 || !parts[0].equals("lib") || !parts[2].endsWith(".so")) {
					continue;
				}
				try (InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(new File(libDir, parts[2]))) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
			}
			return null;
		} catch (Exception e) {
			return String.valueOf(e.getMessage());
		}
	}
}
