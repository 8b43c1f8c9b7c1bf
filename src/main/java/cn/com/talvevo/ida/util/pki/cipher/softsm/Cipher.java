/*
 * Performs SM2 public-key encryption and decryption in place on a stream. Init_enc or Init_dec
 * fixes the shared point p2; after that, Encrypt or Decrypt can be called repeatedly on chunks,
 * and Dofinal writes the 32-byte C3 value. The keystream is SM3 over x2 || y2 plus a 4-byte
 * counter, 32 bytes per counter value, while a second SM3 collects x2, the plaintext and y2. Any
 * call made before an Init fails, because p2 and the digests are still null.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.math.BigInteger;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 公钥加密/解密的流式运算: C1 = kG, (x2, y2) = k*P, C2 = M xor KDF(x2 || y2), C3 = SM3(x2 || M || y2).
 */
public class Cipher {

	/**
	 * KDF counter. Keystream block n uses ct = n, so bytes 0-31 use 1 and bytes 32-63 use 2.
	 */
	private int ct;

	private ECPoint p2;

	private SM3Digest sm3keybase;

	private SM3Digest sm3c3;

	private final byte[] key = new byte[32];

	/**
	 * Position of the next unused keystream byte in key; when it reaches 32, NextKey refills the
	 * buffer.
	 */
	private int keyOff;

	public Cipher() {
		this.ct = 1;
		this.keyOff = 0;
	}

	private void Reset() {
		this.sm3keybase = new SM3Digest();
		this.sm3c3 = new SM3Digest();

		byte[] p = Util.byteconvert32(p2.getX().toBigInteger());
		this.sm3keybase.BlockUpdate(p, 0, p.length);
		this.sm3c3.BlockUpdate(p, 0, p.length);

		p = Util.byteconvert32(p2.getY().toBigInteger());
		this.sm3keybase.BlockUpdate(p, 0, p.length);
		this.ct = 1;
		NextKey();
	}

	private void NextKey() {
		// Copying the base digest lets each counter value hash x2 || y2 || ct without feeding x2
		// and y2 in again.
		SM3Digest sm3keycur = new SM3Digest(this.sm3keybase);
		sm3keycur.update((byte) (ct >> 24 & 0xff));
		sm3keycur.update((byte) (ct >> 16 & 0xff));
		sm3keycur.update((byte) (ct >> 8 & 0xff));
		sm3keycur.update((byte) (ct & 0xff));
		sm3keycur.doFinal(key, 0);
		this.keyOff = 0;
		this.ct++;
	}

	public ECPoint Init_enc(SM2 sm2, ECPoint userKey) {
		AsymmetricCipherKeyPair key = sm2.ecc_key_pair_generator.generateKeyPair();
		ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) key.getPrivate();
		ECPublicKeyParameters ecpub = (ECPublicKeyParameters) key.getPublic();
		// The ephemeral scalar k exists only here; C1 = kG is the generated public point, which
		// the caller must keep.
		BigInteger k = ecpriv.getD();
		ECPoint c1 = ecpub.getQ();
		this.p2 = userKey.multiply(k);
		Reset();
		return c1;
	}

	public void Encrypt(byte[] data) {
		// Hashed before the XOR because data is overwritten in place, and C3 must cover the
		// plaintext.
		this.sm3c3.BlockUpdate(data, 0, data.length);
		for (int i = 0; i < data.length; i++) {
			if (keyOff == key.length) {
				NextKey();
			}
			data[i] ^= key[keyOff++];
		}
	}

	public void Init_dec(BigInteger userD, ECPoint c1) {
		this.p2 = c1.multiply(userD);
		Reset();
	}

	public void Decrypt(byte[] data) {
		for (int i = 0; i < data.length; i++) {
			if (keyOff == key.length) {
				NextKey();
			}
			data[i] ^= key[keyOff++];
		}
		// Hashed after the XOR, so C3 covers the recovered plaintext, the same bytes that Encrypt
		// hashed.
		this.sm3c3.BlockUpdate(data, 0, data.length);
	}

	public void Dofinal(byte[] c3) {
		// Appending y2 completes x2 || M || y2, and c3 needs room for 32 bytes. Reset then
		// restarts both digests and the counter from the same p2.
		byte[] p = Util.byteconvert32(p2.getY().toBigInteger());
		this.sm3c3.BlockUpdate(p, 0, p.length);
		this.sm3c3.doFinal(c3, 0);
		Reset();
	}
}
