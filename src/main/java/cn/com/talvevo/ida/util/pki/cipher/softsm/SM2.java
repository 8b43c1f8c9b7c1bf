/*
 * Holds the SM2 curve domain as a lazily built singleton and provides the signing pieces: the
 * identity hash Z, signing, and the verification value R. The constructor parses ecc_param in
 * order as p, a, b, n, gx and gy. It then builds the curve, the base point and the Bouncy Castle
 * domain parameters, and seeds one key-pair generator. That generator supplies the random scalars
 * for signing here and for Cipher.Init_enc. Verification only computes R; comparing R with r is
 * left to the caller.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 椭圆曲线公钥密码算法(GB/T 32918), 国家密码管理局推荐的256位素域曲线.
 */
public class SM2 {

	public static final String[] ecc_param = {
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
			"28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
			"FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
			"32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
			"BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0" };

	/**
	 * Created on the first Instance() call; the synchronized method keeps two threads from
	 * building two instances.
	 */
	private static SM2 instance;

	public final BigInteger ecc_p;

	public final BigInteger ecc_a;

	public final BigInteger ecc_b;

	public final BigInteger ecc_n;

	public final BigInteger ecc_gx;

	public final BigInteger ecc_gy;

	public final ECCurve ecc_curve;

	public final ECPoint ecc_point_g;

	public final ECDomainParameters ecc_bc_spec;

	public final ECKeyPairGenerator ecc_key_pair_generator;

	/**
	 * Used by ecc_key_pair_generator for every scalar it draws.
	 */
	private final SecureRandom random = new SecureRandom();

	public static synchronized SM2 Instance() {
		if (instance == null) {
			instance = new SM2();
		}
		return instance;
	}

	private SM2() {
		ecc_p = new BigInteger(ecc_param[0], 16);
		ecc_a = new BigInteger(ecc_param[1], 16);
		ecc_b = new BigInteger(ecc_param[2], 16);
		ecc_n = new BigInteger(ecc_param[3], 16);
		ecc_gx = new BigInteger(ecc_param[4], 16);
		ecc_gy = new BigInteger(ecc_param[5], 16);

		ecc_curve = new ECCurve.Fp(ecc_p, ecc_a, ecc_b);
		ecc_point_g = new ECPoint.Fp(ecc_curve, new ECFieldElement.Fp(ecc_p, ecc_gx),
				new ECFieldElement.Fp(ecc_p, ecc_gy));
		ecc_bc_spec = new ECDomainParameters(ecc_curve, ecc_point_g, ecc_n);

		ecc_key_pair_generator = new ECKeyPairGenerator();
		ecc_key_pair_generator.init(new ECKeyGenerationParameters(ecc_bc_spec, random));
	}

	private static byte[] toFixed32(BigInteger v) {
		return Util.byteconvert32(v);
	}

	/**
	 * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
	 */
	public byte[] Sm2GetZ(byte[] userId, ECPoint userKey) {
		SM3Digest sm3 = new SM3Digest();
		// ENTL is the ID length in bits, written as two big-endian bytes: a 16-byte ID gives 128,
		// written 0x00 0x80. Only the low 16 bits are kept.
		int len = userId.length * 8;
		sm3.update((byte) (len >> 8 & 0xFF));
		sm3.update((byte) (len & 0xFF));
		sm3.BlockUpdate(userId, 0, userId.length);

		byte[] p = toFixed32(ecc_a);
		sm3.BlockUpdate(p, 0, p.length);
		p = toFixed32(ecc_b);
		sm3.BlockUpdate(p, 0, p.length);
		p = toFixed32(ecc_gx);
		sm3.BlockUpdate(p, 0, p.length);
		p = toFixed32(ecc_gy);
		sm3.BlockUpdate(p, 0, p.length);
		p = toFixed32(userKey.getX().toBigInteger());
		sm3.BlockUpdate(p, 0, p.length);
		p = toFixed32(userKey.getY().toBigInteger());
		sm3.BlockUpdate(p, 0, p.length);

		byte[] md = new byte[sm3.getDigestSize()];
		sm3.doFinal(md, 0);
		return md;
	}

	/**
	 * 签名: md 为 SM3(Z || M)
	 */
	public void Sm2Sign(byte[] md, BigInteger userD, ECPoint userKey, SM2Result sm2Result) {
		// Signum 1 reads md as an unsigned big-endian number, even when its first byte is 0x80 or
		// above.
		BigInteger e = new BigInteger(1, md);
		BigInteger k;
		BigInteger r;
		BigInteger s;
		do {
			do {
				// Each attempt draws a fresh random k together with its point kG, so a retry never
				// reuses k.
				AsymmetricCipherKeyPair keypair = ecc_key_pair_generator.generateKeyPair();
				k = ((ECPrivateKeyParameters) keypair.getPrivate()).getD();
				ECPoint kp = ((ECPublicKeyParameters) keypair.getPublic()).getQ();
				// r = (e + x1) mod n; the inner loop retries when r is 0 or when r + k equals n.
				r = e.add(kp.getX().toBigInteger()).mod(ecc_n);
			} while (r.equals(BigInteger.ZERO) || r.add(k).equals(ecc_n));

			// Computes s = (1 + d)^-1 * (k - r*d) mod n in three steps; a zero s restarts the
			// whole attempt with a new k.
			BigInteger da1 = userD.add(BigInteger.ONE).modInverse(ecc_n);
			s = r.multiply(userD);
			s = k.subtract(s).mod(ecc_n);
			s = da1.multiply(s).mod(ecc_n);
		} while (s.equals(BigInteger.ZERO));

		sm2Result.r = r;
		sm2Result.s = s;
	}

	/**
	 * 验签: 算出 R 存入 sm2Result.R, R 等于 r 即签名正确
	 */
	public void Sm2Verify(byte[] md, ECPoint userKey, BigInteger r, BigInteger s, SM2Result sm2Result) {
		// Clearing R first means every early return leaves null, which can never equal r.
		sm2Result.R = null;
		// r and s must lie in 1..n-1; anything else, including null, is rejected before any point
		// arithmetic.
		if (r == null || s == null || r.signum() <= 0 || s.signum() <= 0 || r.compareTo(ecc_n) >= 0
				|| s.compareTo(ecc_n) >= 0) {
			return;
		}
		BigInteger e = new BigInteger(1, md);
		// t = (r + s) mod n, and a t of 0 is rejected.
		BigInteger t = r.add(s).mod(ecc_n);
		if (t.equals(BigInteger.ZERO)) {
			return;
		}
		// The point sG + tP supplies x1 for R; the point at infinity has no x coordinate, so it is
		// rejected.
		ECPoint x1y1 = ecc_point_g.multiply(s).add(userKey.multiply(t));
		if (x1y1.isInfinity()) {
			return;
		}
		// R = (e + x1) mod n; the signature holds when R equals r.
		sm2Result.R = e.add(x1y1.getX().toBigInteger()).mod(ecc_n);
	}
}
