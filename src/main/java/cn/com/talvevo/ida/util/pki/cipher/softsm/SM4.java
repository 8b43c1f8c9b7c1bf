/*
 * Implements the SM4 block cipher in ECB and CBC mode, with optional PKCS#7-style padding. A
 * caller first runs sm4_setkey_enc or sm4_setkey_dec on an Sm4_Context. That records the direction
 * in ctx.mode and expands the 16-byte key into 32 round keys in ctx.sk. sm4_crypt_ecb and
 * sm4_crypt_cbc then read the mode, the round keys and ctx.isPadding from that context. Encryption
 * and decryption share oneRound and differ only in round-key order; both modes collect the whole
 * output in memory before returning it.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.io.ByteArrayOutputStream;

/**
 * SM4 分组密码(GB/T 32907-2016), 128位分组与密钥, ECB/CBC 模式, 可选 PKCS#7 填充(Sm4_Context.isPadding).
 */
public class SM4 {

	/**
	 * Stored in ctx.mode; the crypt methods compare against these values to choose padding and the
	 * CBC chaining direction.
	 */
	public static final int SM4_ENCRYPT = 1;

	public static final int SM4_DECRYPT = 0;

	private static final byte[] SBOX = {
			(byte) 0xd6, (byte) 0x90, (byte) 0xe9, (byte) 0xfe, (byte) 0xcc, (byte) 0xe1, (byte) 0x3d, (byte) 0xb7,
			(byte) 0x16, (byte) 0xb6, (byte) 0x14, (byte) 0xc2, (byte) 0x28, (byte) 0xfb, (byte) 0x2c, (byte) 0x05,
			(byte) 0x2b, (byte) 0x67, (byte) 0x9a, (byte) 0x76, (byte) 0x2a, (byte) 0xbe, (byte) 0x04, (byte) 0xc3,
			(byte) 0xaa, (byte) 0x44, (byte) 0x13, (byte) 0x26, (byte) 0x49, (byte) 0x86, (byte) 0x06, (byte) 0x99,
			(byte) 0x9c, (byte) 0x42, (byte) 0x50, (byte) 0xf4, (byte) 0x91, (byte) 0xef, (byte) 0x98, (byte) 0x7a,
			(byte) 0x33, (byte) 0x54, (byte) 0x0b, (byte) 0x43, (byte) 0xed, (byte) 0xcf, (byte) 0xac, (byte) 0x62,
			(byte) 0xe4, (byte) 0xb3, (byte) 0x1c, (byte) 0xa9, (byte) 0xc9, (byte) 0x08, (byte) 0xe8, (byte) 0x95,
			(byte) 0x80, (byte) 0xdf, (byte) 0x94, (byte) 0xfa, (byte) 0x75, (byte) 0x8f, (byte) 0x3f, (byte) 0xa6,
			(byte) 0x47, (byte) 0x07, (byte) 0xa7, (byte) 0xfc, (byte) 0xf3, (byte) 0x73, (byte) 0x17, (byte) 0xba,
			(byte) 0x83, (byte) 0x59, (byte) 0x3c, (byte) 0x19, (byte) 0xe6, (byte) 0x85, (byte) 0x4f, (byte) 0xa8,
			(byte) 0x68, (byte) 0x6b, (byte) 0x81, (byte) 0xb2, (byte) 0x71, (byte) 0x64, (byte) 0xda, (byte) 0x8b,
			(byte) 0xf8, (byte) 0xeb, (byte) 0x0f, (byte) 0x4b, (byte) 0x70, (byte) 0x56, (byte) 0x9d, (byte) 0x35,
			(byte) 0x1e, (byte) 0x24, (byte) 0x0e, (byte) 0x5e, (byte) 0x63, (byte) 0x58, (byte) 0xd1, (byte) 0xa2,
			(byte) 0x25, (byte) 0x22, (byte) 0x7c, (byte) 0x3b, (byte) 0x01, (byte) 0x21, (byte) 0x78, (byte) 0x87,
			(byte) 0xd4, (byte) 0x00, (byte) 0x46, (byte) 0x57, (byte) 0x9f, (byte) 0xd3, (byte) 0x27, (byte) 0x52,
			(byte) 0x4c, (byte) 0x36, (byte) 0x02, (byte) 0xe7, (byte) 0xa0, (byte) 0xc4, (byte) 0xc8, (byte) 0x9e,
			(byte) 0xea, (byte) 0xbf, (byte) 0x8a, (byte) 0xd2, (byte) 0x40, (byte) 0xc7, (byte) 0x38, (byte) 0xb5,
			(byte) 0xa3, (byte) 0xf7, (byte) 0xf2, (byte) 0xce, (byte) 0xf9, (byte) 0x61, (byte) 0x15, (byte) 0xa1,
			(byte) 0xe0, (byte) 0xae, (byte) 0x5d, (byte) 0xa4, (byte) 0x9b, (byte) 0x34, (byte) 0x1a, (byte) 0x55,
			(byte) 0xad, (byte) 0x93, (byte) 0x32, (byte) 0x30, (byte) 0xf5, (byte) 0x8c, (byte) 0xb1, (byte) 0xe3,
			(byte) 0x1d, (byte) 0xf6, (byte) 0xe2, (byte) 0x2e, (byte) 0x82, (byte) 0x66, (byte) 0xca, (byte) 0x60,
			(byte) 0xc0, (byte) 0x29, (byte) 0x23, (byte) 0xab, (byte) 0x0d, (byte) 0x53, (byte) 0x4e, (byte) 0x6f,
			(byte) 0xd5, (byte) 0xdb, (byte) 0x37, (byte) 0x45, (byte) 0xde, (byte) 0xfd, (byte) 0x8e, (byte) 0x2f,
			(byte) 0x03, (byte) 0xff, (byte) 0x6a, (byte) 0x72, (byte) 0x6d, (byte) 0x6c, (byte) 0x5b, (byte) 0x51,
			(byte) 0x8d, (byte) 0x1b, (byte) 0xaf, (byte) 0x92, (byte) 0xbb, (byte) 0xdd, (byte) 0xbc, (byte) 0x7f,
			(byte) 0x11, (byte) 0xd9, (byte) 0x5c, (byte) 0x41, (byte) 0x1f, (byte) 0x10, (byte) 0x5a, (byte) 0xd8,
			(byte) 0x0a, (byte) 0xc1, (byte) 0x31, (byte) 0x88, (byte) 0xa5, (byte) 0xcd, (byte) 0x7b, (byte) 0xbd,
			(byte) 0x2d, (byte) 0x74, (byte) 0xd0, (byte) 0x12, (byte) 0xb8, (byte) 0xe5, (byte) 0xb4, (byte) 0xb0,
			(byte) 0x89, (byte) 0x69, (byte) 0x97, (byte) 0x4a, (byte) 0x0c, (byte) 0x96, (byte) 0x77, (byte) 0x7e,
			(byte) 0x65, (byte) 0xb9, (byte) 0xf1, (byte) 0x09, (byte) 0xc5, (byte) 0x6e, (byte) 0xc6, (byte) 0x84,
			(byte) 0x18, (byte) 0xf0, (byte) 0x7d, (byte) 0xec, (byte) 0x3a, (byte) 0xdc, (byte) 0x4d, (byte) 0x20,
			(byte) 0x79, (byte) 0xee, (byte) 0x5f, (byte) 0x3e, (byte) 0xd7, (byte) 0xcb, (byte) 0x39, (byte) 0x48 };

	private static final int[] FK = { 0xa3b1bac6, 0x56aa3350, 0x677d9197, 0xb27022dc };

	/**
	 * Filled once at class load from the formula below.
	 */
	private static final int[] CK = new int[32];

	static {
		for (int i = 0; i < 32; i++) {
			int v = 0;
			for (int j = 0; j < 4; j++) {
				// Byte j of CK[i] is (4i + j) * 7 mod 256. CK[0] is bytes 0, 7, 14, 21, that is
				// 0x00070E15, and CK[1] is 0x1C232A31.
				v = (v << 8) | (((4 * i + j) * 7) & 0xff);
			}
			CK[i] = v;
		}
	}

	private static int rotl(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * Applies SBOX to each of the four bytes separately, keeping each byte in its position.
	 */
	private static int tau(int a) {
		return ((SBOX[(a >>> 24) & 0xff] & 0xff) << 24) | ((SBOX[(a >>> 16) & 0xff] & 0xff) << 16)
				| ((SBOX[(a >>> 8) & 0xff] & 0xff) << 8) | (SBOX[a & 0xff] & 0xff);
	}

	/**
	 * Linear transform used by the cipher rounds; lKey below is the one used only in key
	 * expansion.
	 */
	private static int l(int b) {
		return b ^ rotl(b, 2) ^ rotl(b, 10) ^ rotl(b, 18) ^ rotl(b, 24);
	}

	private static int lKey(int b) {
		return b ^ rotl(b, 13) ^ rotl(b, 23);
	}

	/**
	 * Big-endian: bytes 01 02 03 04 become 0x01020304, and putInt does the reverse.
	 */
	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(int v, byte[] b, int off) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	private static void setKey(int[] sk, byte[] key) throws Exception {
		// Only 16-byte keys are accepted; a null key or any other length throws before sk is
		// touched.
		if (key == null || key.length != 16) {
			throw new Exception("key error!");
		}
		int[] k = new int[36];
		for (int i = 0; i < 4; i++) {
			// k0..k3 are the key words XORed with FK. Each k[i+4] depends on the four words before
			// it, and sk keeps k4..k35.
			k[i] = getInt(key, 4 * i) ^ FK[i];
		}
		for (int i = 0; i < 32; i++) {
			k[i + 4] = k[i] ^ lKey(tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ CK[i]));
			sk[i] = k[i + 4];
		}
	}

	private static void oneRound(int[] sk, byte[] in, int inOff, byte[] out, int outOff) {
		// Thirty-two rounds extend x0..x3 to x35, using the key schedule's recurrence but with the
		// l transform.
		int[] x = new int[36];
		for (int i = 0; i < 4; i++) {
			x[i] = getInt(in, inOff + 4 * i);
		}
		for (int i = 0; i < 32; i++) {
			x[i + 4] = x[i] ^ l(tau(x[i + 1] ^ x[i + 2] ^ x[i + 3] ^ sk[i]));
		}
		// The output is x35, x34, x33, x32, the last four words in reverse order.
		for (int i = 0; i < 4; i++) {
			putInt(x[35 - i], out, outOff + 4 * i);
		}
	}

	/**
	 * Prepares ctx for encryption; a null ctx, or a key that is not 16 bytes, throws Exception.
	 */
	public void sm4_setkey_enc(Sm4_Context ctx, byte[] key) throws Exception {
		if (ctx == null) {
			throw new Exception("ctx is null!");
		}
		ctx.mode = SM4_ENCRYPT;
		setKey(ctx.sk, key);
	}

	public void sm4_setkey_dec(Sm4_Context ctx, byte[] key) throws Exception {
		if (ctx == null) {
			throw new Exception("ctx is null!");
		}
		ctx.mode = SM4_DECRYPT;
		setKey(ctx.sk, key);
		// Reversing the 32 round keys makes oneRound decrypt, so no separate decryption routine is
		// needed.
		for (int i = 0; i < 16; i++) {
			int t = ctx.sk[i];
			ctx.sk[i] = ctx.sk[31 - i];
			ctx.sk[31 - i] = t;
		}
	}

	/**
	 * In encrypt mode it always adds 1 to 16 bytes: 5 bytes of input get 11 bytes of 0x0B, and 16
	 * bytes of input get a whole extra block of 0x10. In decrypt mode it removes as many bytes as
	 * the last byte says.
	 */
	private static byte[] padding(byte[] input, int mode) {
		if (input == null) {
			return null;
		}
		if (mode == SM4_ENCRYPT) {
			int p = 16 - input.length % 16;
			byte[] ret = new byte[input.length + p];
			System.arraycopy(input, 0, ret, 0, input.length);
			for (int i = 0; i < p; i++) {
				ret[input.length + i] = (byte) p;
			}
			return ret;
		}
		// An empty input reaches index -1 here and throws ArrayIndexOutOfBoundsException.
		int p = input[input.length - 1] & 0xff;
		// A count outside 1..16, or longer than the data, throws IllegalArgumentException.
		if (p < 1 || p > 16 || p > input.length) {
			throw new IllegalArgumentException("SM4 padding error");
		}
		byte[] ret = new byte[input.length - p];
		System.arraycopy(input, 0, ret, 0, ret.length);
		return ret;
	}

	public byte[] sm4_crypt_ecb(Sm4_Context ctx, byte[] input) throws Exception {
		if (input == null) {
			throw new Exception("input is null!");
		}
		// Padding comes before the length check, so with isPadding set any length encrypts;
		// without it the caller must supply a multiple of 16. A null ctx throws
		// NullPointerException here, unlike in the setkey methods.
		if (ctx.isPadding && ctx.mode == SM4_ENCRYPT) {
			input = padding(input, SM4_ENCRYPT);
		}
		// Decryption input must already be a multiple of 16, whether or not it is padded.
		if (input.length % 16 != 0) {
			throw new Exception("input length error!");
		}
		ByteArrayOutputStream bous = new ByteArrayOutputStream();
		byte[] out = new byte[16];
		// Each 16-byte block is transformed on its own, so equal plaintext blocks give equal
		// ciphertext blocks.
		for (int off = 0; off < input.length; off += 16) {
			oneRound(ctx.sk, input, off, out, 0);
			bous.write(out, 0, 16);
		}
		byte[] output = bous.toByteArray();
		// Padding is removed only after every block is decrypted, and a bad count throws
		// IllegalArgumentException.
		if (ctx.isPadding && ctx.mode == SM4_DECRYPT) {
			output = padding(output, SM4_DECRYPT);
		}
		return output;
	}

	public byte[] sm4_crypt_cbc(Sm4_Context ctx, byte[] iv, byte[] input) throws Exception {
		// The IV must be exactly 16 bytes.
		if (iv == null || iv.length != 16) {
			throw new Exception("iv error!");
		}
		if (input == null) {
			throw new Exception("input is null!");
		}
		if (ctx.isPadding && ctx.mode == SM4_ENCRYPT) {
			input = padding(input, SM4_ENCRYPT);
		}
		if (input.length % 16 != 0) {
			throw new Exception("input length error!");
		}
		// Cloning keeps the caller's iv unchanged; chain then holds the IV, and after that the
		// previous ciphertext block.
		byte[] chain = iv.clone();
		ByteArrayOutputStream bous = new ByteArrayOutputStream();
		byte[] block = new byte[16];
		byte[] out = new byte[16];
		for (int off = 0; off < input.length; off += 16) {
			if (ctx.mode == SM4_ENCRYPT) {
				for (int i = 0; i < 16; i++) {
					// Encrypt: XOR the plaintext with the previous ciphertext, encrypt it, and
					// keep the result as the next chain value.
					block[i] = (byte) (input[off + i] ^ chain[i]);
				}
				oneRound(ctx.sk, block, 0, out, 0);
				System.arraycopy(out, 0, chain, 0, 16);
			} else {
				// Decrypt: decrypt the block, XOR it with the previous ciphertext, then save this
				// ciphertext block as the next chain value. The save comes after the XOR because
				// the XOR still reads the old chain.
				oneRound(ctx.sk, input, off, out, 0);
				for (int i = 0; i < 16; i++) {
					out[i] = (byte) (out[i] ^ chain[i]);
				}
				System.arraycopy(input, off, chain, 0, 16);
			}
			bous.write(out, 0, 16);
		}
		byte[] output = bous.toByteArray();
		if (ctx.isPadding && ctx.mode == SM4_DECRYPT) {
			output = padding(output, SM4_DECRYPT);
		}
		return output;
	}
}
