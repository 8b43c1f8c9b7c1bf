/*
 * Copies a file in 8 KB chunks and reads a whole file into a byte array. Both return false or null
 * on missing input or an I/O error, and close their streams in every case.
 */
package com.calvivik.view.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制和读取。
 */
public class FileUtils {

	/**
	 * 把 srcPath 复制到 destPath（destDir 不存在时先建好）。成功返回 true。
	 */
	public static boolean copyFile(String srcPath, String destPath, String destDir) {
		if (srcPath == null || destPath == null) {
			return false;
		}
		File src = new File(srcPath);
		if (!src.exists()) {
			return false;
		}
		// The destination directory is made first so destPath inside it can be opened for writing.
		if (destDir != null) {
			File dir = new File(destDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(destPath);
			byte[] buf = new byte[8192];
			int len;
			// Only len bytes are written per pass, since the last chunk is usually shorter than
			// the buffer.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** 文件的全部字节，读不到时为 null */
	public static byte[] getFileBytes(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The array is sized from file.length(), and the loop keeps reading because one read
			// may return fewer bytes than asked; if the stream ends early, the remaining bytes
			// stay zero.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Errors while closing are ignored so they do not change the result already chosen.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}
}
