/*
 * File helpers around the certificate cache directory PNXConfigConstant.CACHEDIR, plus loading a
 * PKCS#12 file into a KeyEntry. Paths are built by string concatenation, so CACHEDIR must be set
 * before buildFilePathByChdir is used. loadP12File tells a read failure (exception A00001) apart
 * from unusable content (null).
 */
package cn.com.talvevo.pnxclient.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;

/**
 * 证书缓存目录下的文件操作.
 */
public class FileUtil {

	/** 缓存目录下的文件路径: CACHEDIR/name+suffix */
	public static String buildFilePathByChdir(String name, String suffix) {
		// With CACHEDIR "/data/cache", name "ab" and suffix ".cer", the result is
		// "/data/cache/ab.cer".
		return PNXConfigConstant.CACHEDIR + File.separator + name + suffix;
	}

	/** Base64别名中的 '/' 不能出现在文件名里, 换成 '_' */
	public static String convertBase64Biagonal(String alias) {
		// Only '/' changes: "ab/c+d" becomes "ab_c+d".
		return alias == null ? null : alias.replace('/', '_');
	}

	public static boolean isFileExist(String path) {
		// Directories and null paths give false.
		return path != null && new File(path).isFile();
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		return f.isFile() && f.delete();
	}

	public static void copyFile(InputStream in, File dst) throws IOException {
		File parent = dst.getParentFile();
		// Missing parent directories are created first; if that fails, opening the output stream
		// throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(dst);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed here, including the caller's input.
			out.close();
			in.close();
		}
	}

	/** 目录下扩展名为 ext 的文件(目录不存在时为空数组) */
	public static File[] loadFilesByEXT(String dir, final String ext) {
		File[] files = new File(dir).listFiles(new FileFilter() {
			public boolean accept(File f) {
				// Case-insensitive suffix match, so ext ".pfx" accepts "a.PFX".
				return f.isFile() && f.getName().toLowerCase().endsWith(ext.toLowerCase());
			}
		});
		// listFiles returns null for a missing directory or a path that is not a directory.
		return files == null ? new File[0] : files;
	}

	/**
	 * 读取PKCS#12文件中的私钥与证书
	 * 
	 * @return 证书条目; 口令错误或文件不是有效的PFX时为null
	 * @throws PNXClientException
	 *             读文件失败(A00001)
	 */
	public static KeyEntry loadP12File(InputStream in, char[] password) throws PNXClientException {
		byte[] data;
		try {
			data = new ByteArrayOutputStreamHolder(in).bytes;
		} catch (IOException e) {
			throw new PNXClientException("A00001", e);
		} finally {
			try {
				// The input is closed whether reading succeeded or not.
				in.close();
			} catch (IOException e) {
			}
		}
		try {
			PKCS12 p12 = new PKCS12();
			p12.load(data);
			p12.decrypt(password);
			KeyEntry entry = new KeyEntry();
			entry.setKey(p12.getPrivateKey());
			// Only the first certificate is kept. A wrong password, bad data or an empty
			// certificate array all land in the catch and give null.
			entry.setCert(p12.getCerts()[0]);
			return entry;
		} catch (Exception e) {
			Log.e("loadP12File", "open PFX failed: " + e.getMessage());
			return null;
		}
	}

	private static class ByteArrayOutputStreamHolder {
		final byte[] bytes;

		ByteArrayOutputStreamHolder(InputStream in) throws IOException {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until read returns 0 or -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			bytes = out.toByteArray();
		}
	}
}
