package com.calvivik.view.widget;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores and checks the gesture (pattern) password of the app lock. Only the SHA-1 hash of
 * the pattern is kept, in the file gesture.key of the app's private files folder.
 * A pattern is written as one byte per cell: row * 3 + column.
 */
public class LockPatternUtils {

	private static final String LOCK_PATTERN_FILE = "gesture.key";
	/** The fewest cells a pattern must join to be saved. */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;

	private final File sLockPatternFilename;

	public LockPatternUtils(Context context) {
		sLockPatternFilename = getPatternFile(context);
	}

	private static File getPatternFile(Context context) {
		return new File(context.getApplicationContext().getFilesDir(), LOCK_PATTERN_FILE);
	}

	/** True when a gesture password has been saved on this device. */
	public static boolean isGestureFileExtise(Context context) {
		File f = getPatternFile(context);
		return f.exists() && f.length() > 0;
	}

	public boolean savedPatternExists() {
		return sLockPatternFilename.exists() && sLockPatternFilename.length() > 0;
	}

	/** Removes the saved gesture password. */
	public void clearLock() {
		saveLockPattern(null);
	}

	/** Saves the hash of the pattern; null or an empty pattern removes the lock. */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		try {
			FileOutputStream out = new FileOutputStream(sLockPatternFilename, false);
			try {
				if (pattern != null && !pattern.isEmpty()) {
					out.write(patternToHash(pattern));
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** True when the pattern matches the saved one. */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		if (pattern == null || !savedPatternExists()) {
			return false;
		}
		try {
			FileInputStream in = new FileInputStream(sLockPatternFilename);
			try {
				byte[] stored = new byte[(int) sLockPatternFilename.length()];
				int read = 0;
				while (read < stored.length) {
					int n = in.read(stored, read, stored.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return Arrays.equals(stored, patternToHash(pattern));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(pattern.size());
		for (LockPatternView.Cell cell : pattern) {
			sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
		}
		return sb.toString();
	}

	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
		if (string == null) {
			return result;
		}
		for (int i = 0; i < string.length(); i++) {
			int b = string.charAt(i) - '0';
			result.add(LockPatternView.Cell.of(b / 3, b % 3));
		}
		return result;
	}

	private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] res = new byte[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			LockPatternView.Cell cell = pattern.get(i);
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			return MessageDigest.getInstance("SHA-1").digest(res);
		} catch (NoSuchAlgorithmException e) {
			return res;
		}
	}
}
