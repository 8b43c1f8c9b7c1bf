/*
 * Converts SM2 keys, signatures and ciphertexts between raw values (BigInteger, ECPoint, byte
 * arrays) and DER structures. The encoders wrap values in SubjectPublicKeyInfo, PKCS#8
 * PrivateKeyInfo or plain SEQUENCEs and serialize them through Parser.writeDERObj2Bytes. The
 * decoders first accept raw fixed-length forms by checking the byte length, and parse DER only
 * otherwise. The ciphertext readers getXY, getHash and getEnc depend on the element order written
 * by encedDataEncode: x, y, C3, C2. Each of these readers parses the whole DER input again on
 * every call.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PrivateKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.sec.ECPrivateKeyStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;

/**
 * SM2 数据格式转换. 软库格式:
 * <ul>
 * <li>SM2公钥: DER SubjectPublicKeyInfo {id-ecPublicKey, sm2曲线OID}, 公钥为 04||x||y</li>
 * <li>SM2私钥: DER PKCS#8 PrivateKeyInfo, 内含 ECPrivateKey {1, d, [1] 公钥}</li>
 * <li>签名值: DER SEQUENCE {INTEGER r, INTEGER s}</li>
 * <li>密文: DER SEQUENCE {INTEGER x, INTEGER y, OCTET STRING C3, OCTET STRING C2} (GM/T 0009)</li>
 * </ul>
 * 也接受裸格式: 公钥64/65字节, 私钥32字节, 签名64字节.
 */
public class Util {

	/**
	 * Builds a new identifier on each call. It is used for both the public-key and the private-key
	 * wrapper, so both carry the same algorithm and curve OIDs.
	 */
	private static AlgorithmIdentifier sm2AlgId() {
		return new AlgorithmIdentifier(PKCSObjectIdentifiers.ecEncryption, PKCSObjectIdentifiers.gm_SM2);
	}

	/** 大数转32字节定长(去掉符号字节, 不足左补0) */
	public static byte[] byteconvert32(BigInteger n) {
		// toByteArray adds a leading 0x00 when the top bit is set. For example, a 256-bit value
		// with first byte 0x80 gives 33 bytes, and the branch below keeps the last 32.
		byte[] tmp = n.toByteArray();
		byte[] out = new byte[32];
		// Longer arrays keep only their low-order 32 bytes.
		if (tmp.length > 32) {
			System.arraycopy(tmp, tmp.length - 32, out, 0, 32);
		} else {
			// Shorter arrays are right-aligned. A 31-byte value lands at offsets 1..31, and offset
			// 0 stays zero.
			System.arraycopy(tmp, 0, out, 32 - tmp.length, tmp.length);
		}
		return out;
	}

	/**
	 * Reads only the first DER object in data and ignores any bytes after it.
	 */
	private static DERObject readDER(byte[] data) throws Exception {
		ASN1InputStream in = new ASN1InputStream(new ByteArrayInputStream(data));
		return in.readObject();
	}

	/** SM2公钥点 -> 软库公钥(DER SubjectPublicKeyInfo) */
	public static byte[] sm2PublicKeyInfo(ECPoint q) throws PKIException {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(sm2AlgId(), q.getEncoded());
		return Parser.writeDERObj2Bytes(spki);
	}

	/** SM2私钥值(+公钥点) -> 软库私钥(DER PKCS#8) */
	public static byte[] sm2PrivateKeyInfo(BigInteger d, ECPoint q) throws PKIException {
		// When no public point is given, it is derived as d times ecc_point_g, so the [1] public
		// key field is always filled.
		if (q == null) {
			q = SM2.Instance().ecc_point_g.multiply(d);
		}
		ECPrivateKeyStructure ec = new ECPrivateKeyStructure(d, new DERBitString(q.getEncoded()),
				PKCSObjectIdentifiers.gm_SM2);
		PrivateKeyInfo pki = new PrivateKeyInfo(sm2AlgId(), ec.getDERObject());
		return Parser.writeDERObj2Bytes(pki);
	}

	public static JKeyPair getSM2Key(ECPublicKeyParameters pub, ECPrivateKeyParameters priv) throws PKIException {
		JKey pubKey = new JKey("SM2_Public", sm2PublicKeyInfo(pub.getQ()));
		// Passes the public point so the private-key structure embeds it instead of recomputing it
		// from d.
		JKey priKey = new JKey("SM2_Private", sm2PrivateKeyInfo(priv.getD(), pub.getQ()));
		return new JKeyPair(pubKey, priKey);
	}

	/** 取SM2私钥值 d */
	public static BigInteger hardKey2SoftPrivKey(JKey key) throws Exception {
		byte[] data = key.getKey();
		// An input of 32 bytes or fewer is taken as the raw big-endian d. Signum 1 keeps it
		// positive even when the top bit is set. Anything longer is parsed as PKCS#8.
		if (data.length <= 32) {
			return new BigInteger(1, data);
		}
		PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence) readDER(data));
		// The private key octets of the PrivateKeyInfo are expected to hold an ECPrivateKey
		// SEQUENCE.
		ECPrivateKeyStructure ec = new ECPrivateKeyStructure((ASN1Sequence) pki.getPrivateKey());
		return ec.getKey();
	}

	public static BigInteger getPrivKeyD(JKey key) throws Exception {
		return hardKey2SoftPrivKey(key);
	}

	/** 取SM2公钥点编码(04||x||y); 私钥时由 d 算出公钥 */
	public static byte[] hardKey2SoftPubKey(JKey key) throws Exception {
		String type = key.getKeyType();
		// Private keys, recognised only by the "_Private" suffix on the key type, produce their
		// public point by multiplying d into ecc_point_g.
		if (type != null && type.endsWith("_Private")) {
			return SM2.Instance().ecc_point_g.multiply(hardKey2SoftPrivKey(key)).getEncoded();
		}
		byte[] data = key.getKey();
		// A 64-byte input is taken as raw x||y and gets the 0x04 uncompressed prefix, giving 65
		// bytes.
		if (data.length == 64) {
			byte[] p = new byte[65];
			p[0] = 0x04;
			System.arraycopy(data, 0, p, 1, 64);
			return p;
		}
		if (data.length == 65 && data[0] == 0x04) {
			// A 65-byte input starting with 0x04 is returned as the same array, not a copy.
			return data;
		}
		// Any other length is parsed as a DER SubjectPublicKeyInfo, and its bit string contents
		// are returned.
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo((ASN1Sequence) readDER(data));
		return spki.getPublicKeyData().getBytes();
	}

	/** 签名值 r,s -> DER */
	public static byte[] soft2HardSignData(BigInteger r, BigInteger s) throws PKIException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERInteger(r));
		v.add(new DERInteger(s));
		return Parser.writeDERObj2Bytes(new DERSequence(v));
	}

	/** DER(或64字节裸)签名值 -> r,s */
	public static SM2Result Hard2softSignData(byte[] signData) throws Exception {
		SM2Result result = new SM2Result();
		// Exactly 64 bytes means raw r||s, each read as an unsigned 32-byte big-endian number. Any
		// other length goes to the DER branch.
		if (signData.length == 64) {
			byte[] b = new byte[32];
			System.arraycopy(signData, 0, b, 0, 32);
			result.r = new BigInteger(1, b);
			// The buffer b is reused for s. This is fine because r was already built from the
			// first half.
			System.arraycopy(signData, 32, b, 0, 32);
			result.s = new BigInteger(1, b);
			return result;
		}
		// Expects SEQUENCE {INTEGER r, INTEGER s}. Any other shape fails with a
		// ClassCastException.
		ASN1Sequence seq = (ASN1Sequence) readDER(signData);
		result.r = ((DERInteger) seq.getObjectAt(0)).getValue();
		result.s = ((DERInteger) seq.getObjectAt(1)).getValue();
		return result;
	}

	/** 密文 C1,C3,C2 -> DER */
	public static byte[] encedDataEncode(ECPoint c1, byte[] c3, byte[] c2) throws PKIException {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Only the affine coordinates of C1 are stored, not the encoded point. getXY reads them
		// back from positions 0 and 1.
		v.add(new DERInteger(c1.getX().toBigInteger()));
		v.add(new DERInteger(c1.getY().toBigInteger()));
		v.add(new DEROctetString(c3));
		v.add(new DEROctetString(c2));
		return Parser.writeDERObj2Bytes(new DERSequence(v));
	}

	/** DER密文 -> [x, y] (C1坐标) */
	public static List getXY(byte[] encData) throws Exception {
		ASN1Sequence seq = (ASN1Sequence) readDER(encData);
		List list = new ArrayList();
		list.add(((DERInteger) seq.getObjectAt(0)).getValue());
		list.add(((DERInteger) seq.getObjectAt(1)).getValue());
		return list;
	}

	/** DER密文 -> C3 */
	public static byte[] getHash(byte[] encData) throws Exception {
		ASN1Sequence seq = (ASN1Sequence) readDER(encData);
		return ((DEROctetString) seq.getObjectAt(2)).getOctets();
	}

	/** DER密文 -> C2 */
	public static byte[] getEnc(byte[] encData) throws Exception {
		ASN1Sequence seq = (ASN1Sequence) readDER(encData);
		return ((DEROctetString) seq.getObjectAt(3)).getOctets();
	}

	public static boolean isSM2Curve(DERObjectIdentifier oid) {
		// Compares dotted OID strings. A null oid gives false.
		return oid != null && PKCSObjectIdentifiers.gm_SM2.getId().equals(oid.getId());
	}
}
