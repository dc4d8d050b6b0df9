/*
 * File and hashing helpers for the downloader: a hash combiner with multiplier 31 and a routine
 * that readies a file for writing.
 */
package com.qq.component.network.downloader.impl;

import com.qq.component.network.base.FileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.protocol.HttpContext;

final class DownloadUtils {

	/**
	 * Nulls are skipped: ("a") and (null, "a") both give 17 * 31 + 97 = 624.
	 */
	public static int combineHash(Object... args) {
		int hash = 17;
		if (args != null) {
			for (Object arg : args) {
				if (arg != null) {
					hash = hash * 31 + arg.hashCode();
				}
			}
		}
		return hash;
	}

	public static String resolveContextId(HttpContext context, boolean setnx) {
		return null;
	}

	public static String resolveContextTag(HttpContext context, boolean setnx) {
		return null;
	}

	/**
	 * Synchronized on the class so tasks do not race on directories. A plain file standing where
	 * the parent directory should be is deleted, then the file is created if missing.
	 */
	public static synchronized boolean prepareFileForWrite(File destFile, boolean deleteIfExists) throws IOException {
		if (destFile == null) {
			return false;
		}
		File parentDir = destFile.getParentFile();
		if (parentDir.exists() && parentDir.isFile()) {
			FileUtils.delete(parentDir);
		}
		if (!(parentDir.exists() || parentDir.mkdirs())) {
			return false;
		}
		if (deleteIfExists && destFile.exists()) {
			FileUtils.delete(destFile);
		}
		if (!destFile.exists() && !destFile.createNewFile()) {
			return false;
		}
		return true;
	}
}
