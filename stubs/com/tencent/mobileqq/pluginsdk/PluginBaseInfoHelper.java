// Stand-in for the host SDK's plug-in record files: the PluginBaseInfo fields as XML, stored in
// Base64.
package com.tencent.mobileqq.pluginsdk;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

public class PluginBaseInfoHelper {
	public static class PluginInfoParser {
		public static String pluginToXML(PluginBaseInfo info) throws Exception {
			Properties fields = new Properties();
			for (Field field : PluginBaseInfo.class.getDeclaredFields()) {
				Object value = field.get(info);
				if (value instanceof String[]) {
					value = TextUtils.join(",", (String[]) value);
				}
				if (value != null) {
					fields.setProperty(field.getName(), value.toString());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			fields.storeToXML(out, null, "UTF-8");
			return out.toString("UTF-8");
		}
	}

	public static class Base64Helper {
		public static byte[] encode(byte[] data, int flags) {
			return Base64.encode(data, flags);
		}
	}

	/** A new instance of the class filled from the record file, or null when it is missing or unreadable. */
	public static Object createFromFile(File file, Class<? extends PluginBaseInfo> type) {
		try {
			Properties fields = new Properties();
			fields.loadFromXML(new ByteArrayInputStream(Base64.decode(Files.readAllBytes(file.toPath()), 0)));
			PluginBaseInfo info = type.newInstance();
			for (Field field : PluginBaseInfo.class.getDeclaredFields()) {
				String value = fields.getProperty(field.getName());
				if (value == null) {
					continue;
				}
				if (field.getType() == String[].class) {
					field.set(info, value.split(","));
				} else if (field.getType() == long.class) {
					field.setLong(info, Long.parseLong(value));
				} else if (field.getType() == int.class) {
					field.setInt(info, Integer.parseInt(value));
				} else {
					field.set(info, value);
				}
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}
}
