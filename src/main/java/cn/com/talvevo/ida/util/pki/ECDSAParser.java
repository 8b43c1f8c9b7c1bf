/*
 * Converts EC public keys and SM2 keys between standard DER encodings and fixed hardware layouts.
 * ECDSA public keys round-trip through a SEQUENCE of curve parameters and the encoded point. SM2
 * keys are written as a header followed by raw bytes, and read back into PKCS#8 through the curve
 * held by the soft SM2 class. Each method wraps non-PKI exceptions in PKIException with a
 * direction-specific code.
 */
package cn.com.talvevo.ida.util.pki;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PrivateKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.sec.ECPrivateKeyStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;

/**
 * ECDSA/SM2 密钥在软库格式与硬件(加密机/密码卡)专用格式之间的转换.
 * <p>
 * 硬件专用格式:
 * <ul>
 * <li>ECDSA公钥: DER SEQUENCE { 曲线参数, OCTET STRING 公钥点 }</li>
 * <li>SM2密钥: 4字节类型(1 公钥, 2 私钥) + 4字节位长(256), 其后公钥为 x||y (各32字节), 私钥为 d (32字节)</li>
 * </ul>
 */
class ECDSAParser {

	/**
	 * Type values written big-endian into the first four bytes of an SM2 blob.
	 */
	static final int SM2_PUBLIC_BLOB = 1;

	static final int SM2_PRIVATE_BLOB = 2;

	/** 曲线参数(DER) + 公钥点 -> 标准ECDSA公钥(DER SubjectPublicKeyInfo) */
	static byte[] customData2SoftPublicKey(byte[] ecParam, byte[] ecPub) throws PKIException {
		try {
			// ecParam must be a DER-encoded parameter object. It is placed as-is into the
			// algorithm identifier, and ecPub becomes the key bit string content.
			DERObject params = Parser.writeBytes2DERObj(ecParam);
			AlgorithmIdentifier algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption, params);
			return Parser.writeDERObj2Bytes(new SubjectPublicKeyInfo(algId, ecPub));
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8138", "加密机密钥转换软库密钥失败", e);
		}
	}

	/** 标准ECDSA公钥 -> 硬件格式 */
	static byte[] softKey2HardCustomKey(byte[] keyData) throws PKIException {
		try {
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo((ASN1Sequence) Parser.writeBytes2DERObj(keyData));
			ASN1EncodableVector v = new ASN1EncodableVector();
			// The parameters are copied unchanged, so a named-curve OID and explicit parameters
			// both pass through.
			v.add(spki.getAlgorithmId().getParameters());
			v.add(new DEROctetString(spki.getPublicKeyData().getBytes()));
			return Parser.writeDERObj2Bytes(new DERSequence(v));
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8139", "软库密钥转换加密机密钥失败", e);
		}
	}

	/**
	 * Writes v big-endian into four bytes. Example: 256 becomes 00 00 01 00.
	 */
	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/** SM2软库密钥(公钥SubjectPublicKeyInfo或私钥PKCS#8) -> 硬件格式 */
	static byte[] sm2_softKey2HardCustomKey(byte[] keyData) throws PKIException {
		try {
			ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(keyData);
			byte[] blob;
			// A public key info starts with the algorithm SEQUENCE, while PKCS#8 starts with a
			// version INTEGER, so the type of the first element tells the two apart.
			if (seq.getObjectAt(0) instanceof ASN1Sequence) {
				// SubjectPublicKeyInfo
				SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(seq);
				byte[] point = spki.getPublicKeyData().getBytes();
				blob = new byte[8 + 64];
				putInt(blob, 0, SM2_PUBLIC_BLOB);
				// Copies the last 64 bytes of the point, which drops the leading 0x04 of a 65-byte
				// uncompressed point; the point must therefore be at least 64 bytes long.
				System.arraycopy(point, point.length - 64, blob, 8, 64);
			} else {
				PrivateKeyInfo pki = new PrivateKeyInfo(seq);
				ECPrivateKeyStructure ec = new ECPrivateKeyStructure((ASN1Sequence) pki.getPrivateKey());
				blob = new byte[8 + 32];
				putInt(blob, 0, SM2_PRIVATE_BLOB);
				// The private scalar passes through Util.byteconvert32, and its first 32 bytes are
				// copied after the header.
				System.arraycopy(Util.byteconvert32(ec.getKey()), 0, blob, 8, 32);
			}
			// Both layouts record a key length of 256 bits.
			putInt(blob, 4, 256);
			return blob;
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8139", "软库密钥转换加密机密钥失败", e);
		}
	}

	/** SM2公钥 x||y (64字节) 与私钥值 d (32字节) -> SM2软库私钥(DER PKCS#8) */
	static byte[] customData2SoftECPrivKey(byte[] pubXY, byte[] d) throws PKIException {
		try {
			SM2 sm2 = SM2.Instance();
			byte[] enc = new byte[65];
			enc[0] = 0x04;
			// Only the last 64 bytes of pubXY are used, so both x||y and a 65-byte 04||x||y input
			// work. The 0x04 prefix marks the uncompressed form that decodePoint reads.
			System.arraycopy(pubXY, pubXY.length - 64, enc, 1, 64);
			ECPoint q = sm2.ecc_curve.decodePoint(enc);
			// d is read as an unsigned value, so a first byte of 0x80 or higher does not make it
			// negative.
			return Util.sm2PrivateKeyInfo(new BigInteger(1, d), q);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8138", "加密机密钥转换软库密钥失败", e);
		}
	}
}
