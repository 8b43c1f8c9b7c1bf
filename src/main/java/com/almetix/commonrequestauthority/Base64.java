/*
 * Base64 codec whose alphabet is a static 65-character string: 64 code characters followed by the
 * padding character. encode and decode are static synchronized on the class, and setBase64Table
 * swaps the table under the same lock, so a swap never lands in the middle of a call. The swap is
 * global even though the setter is an instance method.
 */
package com.almetix.commonrequestauthority;

import java.io.ByteArrayOutputStream;

/**
 * Base64 with a replaceable alphabet: 64 code characters followed by the padding character.
 * setBase64Table changes the alphabet for every later encode/decode.
 */
public class Base64 {

	/**
	 * The standard Base64 alphabet followed by '='.
	 */
	private static final String DEFAULT_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	private static String table = DEFAULT_TABLE;

	public void setBase64Table(String newTable) {
		// A null table, or one of any length other than 65, is ignored silently.
		if (newTable != null && newTable.length() == 65) {
			synchronized (Base64.class) {
				table = newTable;
			}
		}
	}

	public static synchronized String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		char pad = table.charAt(64);
		// Each group of three bytes yields four characters, and missing bytes become padding, so
		// "Ma" gives "TWE=".
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(table.charAt(b0 >> 2));
			sb.append(table.charAt(((b0 & 0x03) << 4) | (b1 >> 4)));
			sb.append(i + 1 < data.length ? table.charAt(((b1 & 0x0f) << 2) | (b2 >> 6)) : pad);
			sb.append(i + 2 < data.length ? table.charAt(b2 & 0x3f) : pad);
		}
		return sb.toString();
	}

	public static synchronized byte[] decode(String text) {
		if (text == null) {
			return null;
		}
		char pad = table.charAt(64);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Decoding stops at the first padding character.
			if (c == pad) {
				break;
			}
			int v = table.indexOf(c);
			if (v < 0 || v >= 64) {
				continue; // skip line breaks and other characters outside the alphabet
			}
			buffer = (buffer << 6) | v;
			bits += 6;
			// Each full 8 bits emits a byte and leftover bits stay buffered. "TWE=" yields 77 and
			// 97 ("Ma"), with 2 bits left unused.
			if (bits >= 8) {
				bits -= 8;
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
