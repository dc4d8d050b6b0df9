package com.tencent.bridge.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {
	/**
	 * Overwrites dst with the contents of src. IOException and OutOfMemoryError end the copy
	 * and give false, and both streams are closed in every case.
	 */
	public static boolean copyFile(File src, File dst) {
		boolean copied = false;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		byte[] by = null;
		try {
			if (dst.exists()) {
				dst.delete();
			}
			fos = new FileOutputStream(dst);
			fis = new FileInputStream(src);
			// The pool may hand back a larger array, and read(by) fills its full length.
			int bufSize = 4 * 1024;
			ByteArrayPool pool = ByteArrayPool.getInstance();
			by = pool.getBuffer(bufSize);
			int sourcePosition;
			while ((sourcePosition = fis.read(by)) != -1) {
				fos.write(by, 0, sourcePosition);
				fos.flush();
			}
			// Reached only after the whole file is copied; after an exception the buffer is not
			// returned to the pool.
			pool.returnToPool(by);
			copied = true;
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				copied = false;
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return copied;
	}
}
