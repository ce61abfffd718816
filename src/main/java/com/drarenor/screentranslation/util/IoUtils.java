/*
 * Stream helpers. closeQuietly ignores null and swallows close errors, and copyStreamToFile uses
 * it to release both of its streams whatever happens.
 */
package com.drarenor.screentranslation.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

	public static void closeQuietly(InputStream inputStream) {
		if (inputStream == null) {
			return;
		}
		try {
			inputStream.close();
		} catch (Exception e) {
		}
	}

	public static void closeQuietly(OutputStream outputStream) {
		if (outputStream == null) {
			return;
		}

		try {
			outputStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only when the whole stream was written. It returns false for a null argument, a
	 * parent directory that cannot be created, or any exception. Once both arguments are non-null,
	 * the input stream is closed in every case.
	 */
	public static boolean copyStreamToFile(InputStream is, File file) {
		if (is == null || file == null) {
			return false;
		}
		OutputStream os = null;
		try {
			// A file with no parent path makes getParentFile return null; the exception this
			// causes is caught and yields false.
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					return false;
				}
			}
			os = new FileOutputStream(file);
			byte[] data = new byte[4096];
			int bytesRead = 0;
			while ((bytesRead = is.read(data)) > 0) {
				os.write(data, 0, bytesRead);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				closeQuietly(is);
				closeQuietly(os);
			} catch (Exception e) {
			}
		}
	}
}
