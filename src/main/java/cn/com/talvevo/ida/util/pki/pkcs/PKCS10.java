/*
 * Builds and reads PKCS#10 certification requests. Generation encodes the request info (subject,
 * public key and attributes), has the Session sign those DER bytes, and stores the finished
 * request. load parses a request into the same field instead. verify, getPubKey and getSubject
 * read that stored request, so generation or load must run first.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.CertificationRequest;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.CertificationRequestInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

/**
 * PKCS#10 证书请求的生成与解析. 请求以给出的私钥按签名机制签名, 输出Base64.
 */
public class PKCS10 {

	private final Session session;

	/**
	 * The last request generated or loaded; each later call replaces it.
	 */
	private CertificationRequest request;

	public PKCS10(Session session) {
		this.session = session;
	}

	/** 签名机制 -> 签名算法标识 */
	public static AlgorithmIdentifier sigAlgId(String signAlg) throws PKIException {
		// Matching ignores case, so "sha256WithRSAEncryption" selects the same OID as the
		// upper-case form.
		String t = signAlg.toUpperCase();
		DERObjectIdentifier oid;
		// The RSA branches only set oid and fall through, which adds an explicit NULL parameter;
		// the SM2, ECDSA and DSA branches return an identifier without parameters.
		if (t.equals("SM3WITHSM2ENCRYPTION")) {
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.sm2_with_sm3);
		} else if (t.equals("SHA1WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.sha1WithRSAEncryption;
		} else if (t.equals("SHA256WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.sha256WithRSAEncryption;
		} else if (t.equals("SHA224WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.sha224WithRSAEncryption;
		} else if (t.equals("SHA384WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.sha384WithRSAEncryption;
		} else if (t.equals("SHA512WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.sha512WithRSAEncryption;
		} else if (t.equals("MD5WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.md5WithRSAEncryption;
		} else if (t.equals("MD2WITHRSAENCRYPTION")) {
			oid = PKCSObjectIdentifiers.md2WithRSAEncryption;
		} else if (t.equals("SHA1WITHECDSA")) {
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithECEncryption);
		} else if (t.equals("SHA1WITHDSA")) {
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithDSA);
		} else {
			throw new PKIException("8125", "不支持的签名机制 " + signAlg);
		}
		return new AlgorithmIdentifier(oid, new DERNull());
	}

	/**
	 * 生成证书请求
	 * 
	 * @param signAlg
	 *            签名机制
	 * @param subject
	 *            主题DN
	 * @param pubKey
	 *            公钥(DER SubjectPublicKeyInfo)
	 * @param attributes
	 *            请求属性(ASN1Set, 可为null)
	 * @param prvKey
	 *            签名私钥
	 * @return Base64编码的DER证书请求
	 */
	public byte[] generateCertificationRequestData_B64(String signAlg, String subject, JKey pubKey,
			Object attributes, JKey prvKey) throws PKIException {
		return Base64.encode(generateCertificationRequestData(signAlg, subject, pubKey, attributes, prvKey));
	}

	public byte[] generateCertificationRequestData(String signAlg, String subject, JKey pubKey, Object attributes,
			JKey prvKey) throws PKIException {
		// Anything that is not an ASN1Set, null included, is replaced by an empty DER set, so the
		// request always has an attributes field.
		ASN1Set attrs = attributes instanceof ASN1Set ? (ASN1Set) attributes : new DERSet();
		CertificationRequestInfo info = new CertificationRequestInfo(new X509Name(subject), Parser.key2SPKI(pubKey),
				attrs);
		// The signature covers exactly these DER bytes of the request info, which verify
		// re-encodes later.
		byte[] tbs = Parser.writeDERObj2Bytes(info);
		// signAlg serves both as the Session mechanism name here and as the input to sigAlgId
		// below. An unsupported name therefore fails in sigAlgId only after signing has run.
		byte[] sign = session.sign(new Mechanism(signAlg), prvKey, tbs);
		request = new CertificationRequest(info, sigAlgId(signAlg), new DERBitString(sign));
		return Parser.writeDERObj2Bytes(request);
	}

	/** 载入证书请求(DER或Base64) */
	public void load(byte[] p10) throws PKIException {
		// The parsed object is cast directly to a sequence, so any other top-level structure fails
		// at the cast.
		byte[] der = Parser.isBase64Encode(p10) ? Base64.decode(p10) : p10;
		request = new CertificationRequest((ASN1Sequence) Parser.writeBytes2DERObj(der));
	}

	/** 验证已载入请求的签名(请求者持有该公钥对应的私钥) */
	public boolean verify() throws PKIException {
		// The request's signature OID is looked up in a fixed table of seven entries that map it
		// to a Session mechanism name; an OID not in the table throws 8126.
		String oid = request.getSignatureAlgorithm().getObjectId().getId();
		String[][] map = { { PKCSObjectIdentifiers.sha1WithRSAEncryption.getId(), "SHA1withRSAEncryption" },
				{ PKCSObjectIdentifiers.sha256WithRSAEncryption.getId(), "SHA256withRSAEncryption" },
				{ PKCSObjectIdentifiers.sha224WithRSAEncryption.getId(), "SHA224withRSAEncryption" },
				{ PKCSObjectIdentifiers.sha384WithRSAEncryption.getId(), "SHA384withRSAEncryption" },
				{ PKCSObjectIdentifiers.sha512WithRSAEncryption.getId(), "SHA512withRSAEncryption" },
				{ PKCSObjectIdentifiers.md5WithRSAEncryption.getId(), "MD5withRSAEncryption" },
				{ PKCSObjectIdentifiers.sm2_with_sm3.getId(), "SM3withSM2Encryption" } };
		for (int i = 0; i < map.length; i++) {
			if (map[i][0].equals(oid)) {
				byte[] tbs = Parser.writeDERObj2Bytes(request.getCertificationRequestInfo());
				// Uses the public key embedded in the same request and the re-encoded request info
				// as the signed bytes, and returns the Session result directly.
				return session.verifySign(new Mechanism(map[i][1]), getPubKey(), tbs, request.getSignature().getBytes());
			}
		}
		throw new PKIException("8126", "验证签名操作失败 不支持的签名算法 " + oid);
	}

	public JKey getPubKey() throws PKIException {
		return Parser.SPKI2Key(request.getCertificationRequestInfo().getSubjectPublicKeyInfo());
	}

	public String getSubject() {
		return request.getCertificationRequestInfo().getSubject().toString();
	}
}
