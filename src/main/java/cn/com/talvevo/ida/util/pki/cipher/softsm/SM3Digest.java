/*
 * Computes SM3 one byte at a time. update fills a 64-byte buffer and compresses it into the
 * eight-word state v each time the buffer fills. doFinal pads, writes the state big-endian and
 * resets, so the same object can hash again. The copy constructor snapshots a partial hash, so
 * several continuations can share a prefix, as Cipher does for its counter blocks.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

/**
 * SM3 密码杂凑算法(GB/T 32905-2016), 输出32字节.
 */
public class SM3Digest {

	private static final int BYTE_LENGTH = 32;

	private static final int BLOCK_LENGTH = 64;

	private static final int[] IV = { 0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600, 0xa96f30bc, 0x163138aa,
			0xe38dee4d, 0xb0fb0e4e };

	private final int[] v = new int[8];

	private final byte[] xBuf = new byte[BLOCK_LENGTH];

	/**
	 * Number of bytes waiting in xBuf; it drops back to 0 right after every full block.
	 */
	private int xBufOff;

	/**
	 * Total bytes hashed, used for the bit length in the final padding.
	 */
	private long byteCount;

	public SM3Digest() {
		reset();
	}

	public SM3Digest(SM3Digest t) {
		// Copies the state and the buffer contents rather than sharing the arrays, so the copy and
		// t change independently.
		System.arraycopy(t.v, 0, v, 0, 8);
		System.arraycopy(t.xBuf, 0, xBuf, 0, BLOCK_LENGTH);
		xBufOff = t.xBufOff;
		byteCount = t.byteCount;
	}

	public void reset() {
		System.arraycopy(IV, 0, v, 0, 8);
		xBufOff = 0;
		byteCount = 0;
	}

	public int getDigestSize() {
		return BYTE_LENGTH;
	}

	public String getAlgorithmName() {
		return "SM3";
	}

	public void update(byte in) {
		xBuf[xBufOff++] = in;
		byteCount++;
		if (xBufOff == BLOCK_LENGTH) {
			processBlock(xBuf, 0);
			xBufOff = 0;
		}
	}

	public void BlockUpdate(byte[] in, int inOff, int len) {
		for (int i = 0; i < len; i++) {
			update(in[inOff + i]);
		}
	}

	public void update(byte[] in, int inOff, int len) {
		BlockUpdate(in, inOff, len);
	}

	public int doFinal(byte[] out, int outOff) {
		// The bit length is taken before padding is added, because update also counts the padding
		// bytes.
		long bitLength = byteCount << 3;
		update((byte) 0x80);
		// Pads with zeros until 8 bytes remain in the block. For "abc", 0x80 lands at offset 3 and
		// zeros fill offsets 4 to 55. If 0x80 lands past offset 55, the loop wraps through one
		// full block first.
		while (xBufOff != BLOCK_LENGTH - 8) {
			update((byte) 0);
		}
		// The 64-bit length is written big-endian. Its last byte completes the block and leaves
		// xBufOff at 0 before the state is read out.
		for (int i = 7; i >= 0; i--) {
			update((byte) (bitLength >>> (8 * i)));
		}
		for (int i = 0; i < 8; i++) {
			out[outOff + 4 * i] = (byte) (v[i] >>> 24);
			out[outOff + 4 * i + 1] = (byte) (v[i] >>> 16);
			out[outOff + 4 * i + 2] = (byte) (v[i] >>> 8);
			out[outOff + 4 * i + 3] = (byte) v[i];
		}
		reset();
		return BYTE_LENGTH;
	}

	private static int rotl(int x, int n) {
		// Masking to 31 lets callers pass j up to 63. When n is 0, x >>> 32 shifts by 0 in Java,
		// so the result is x.
		n &= 31;
		return (x << n) | (x >>> (32 - n));
	}

	private static int p0(int x) {
		return x ^ rotl(x, 9) ^ rotl(x, 17);
	}

	private static int p1(int x) {
		return x ^ rotl(x, 15) ^ rotl(x, 23);
	}

	private void processBlock(byte[] b, int off) {
		int[] w = new int[68];
		int[] w1 = new int[64];
		for (int i = 0; i < 16; i++) {
			w[i] = ((b[off + 4 * i] & 0xff) << 24) | ((b[off + 4 * i + 1] & 0xff) << 16)
					| ((b[off + 4 * i + 2] & 0xff) << 8) | (b[off + 4 * i + 3] & 0xff);
		}
		// Expands the message to W0..W67, then forms W'j = Wj xor Wj+4 for the 64 rounds.
		for (int j = 16; j < 68; j++) {
			w[j] = p1(w[j - 16] ^ w[j - 9] ^ rotl(w[j - 3], 15)) ^ rotl(w[j - 13], 7) ^ w[j - 6];
		}
		for (int j = 0; j < 64; j++) {
			w1[j] = w[j] ^ w[j + 4];
		}
		int a = v[0], bb = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
		for (int j = 0; j < 64; j++) {
			// The round constant and the FF/GG boolean functions change form from round 16 on.
			int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
			int ss1 = rotl(rotl(a, 12) + e + rotl(t, j), 7);
			int ss2 = ss1 ^ rotl(a, 12);
			int ff = j < 16 ? (a ^ bb ^ c) : ((a & bb) | (a & c) | (bb & c));
			int gg = j < 16 ? (e ^ f ^ g) : ((e & f) | (~e & g));
			int tt1 = ff + d + ss2 + w1[j];
			int tt2 = gg + h + ss1 + w[j];
			d = c;
			c = rotl(bb, 9);
			bb = a;
			a = tt1;
			h = g;
			g = rotl(f, 19);
			f = e;
			e = p0(tt2);
		}
		// The new state is the old state XORed with the round output.
		v[0] ^= a;
		v[1] ^= bb;
		v[2] ^= c;
		v[3] ^= d;
		v[4] ^= e;
		v[5] ^= f;
		v[6] ^= g;
		v[7] ^= h;
	}
}
