/*
 * Produces and consumes PKCS#7 signed data and enveloped data; a Session does the actual signing,
 * encryption and decryption. genP7_Sign and genP7_Env build a ContentInfo and return its DER
 * bytes. load stores a parsed message in contentInfo for later calls: verifyP7Sign and GetP7Cnt
 * read signed data from it, and verifyP7Env opens an envelope and caches the result in cnt.
 * contentAlg and contentMech translate between symmetric mechanisms and algorithm identifiers in
 * opposite directions.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1ObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.cms.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.EncryptedContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.EnvelopedData;
import cn.com.talvevo.ida.util.pki.asn1.cms.IssuerAndSerialNumber;
import cn.com.talvevo.ida.util.pki.asn1.cms.KeyTransRecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.RecipientIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.cms.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignerIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignerInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x500.X500Name;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

/**
 * PKCS#7 签名数据与数字信封的生成与解析. 国密报文(setIsSMP7(true))使用 GM/T 0010 的内容类型OID,
 * 签名用 SM3withSM2, 信封用 SM2 加密会话密钥.
 */
public class PKCS7 {

	/** GM/T 0010 内容类型 */
	private static final ASN1ObjectIdentifier SM2_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");

	private static final ASN1ObjectIdentifier SM2_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2");

	private static final ASN1ObjectIdentifier SM2_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");

	/** SM2签名算法 / SM2加密算法 */
	private static final ASN1ObjectIdentifier SM2_SIGN = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");

	/**
	 * Written as the key encryption algorithm for SM2_RAW recipients, and checked in verifyP7Env
	 * to choose SM2 decryption.
	 */
	private static final ASN1ObjectIdentifier SM2_ENC = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");

	private final Session session;

	/**
	 * Read only when messages are generated; parsing ignores it, and GetP7Cnt accepts both
	 * families of signed-data OIDs.
	 */
	private boolean isSMP7 = false;

	private ContentInfo contentInfo;

	/**
	 * Envelope content cached by verifyP7Env and returned by GetP7Cnt. load clears it so that a
	 * new message is not answered with an old result.
	 */
	private P7Param cnt;

	public PKCS7(Session session) {
		this.session = session;
	}

	public void setIsSMP7(boolean isSMP7) {
		this.isSMP7 = isSMP7;
	}

	private ASN1ObjectIdentifier dataOid() {
		return isSMP7 ? SM2_DATA : PKCSObjectIdentifiers.data;
	}

	/**
	 * 生成签名数据(DER)
	 * 
	 * @param data
	 *            原文
	 * @param signParams
	 *            各签名者的签名参数
	 * @param attach
	 *            是否带原文
	 */
	public byte[] genP7_Sign(byte[] data, P7Param[] signParams, boolean attach) throws PKIException {
		if (data == null || signParams == null || signParams.length == 0) {
			throw new PKIException("8125", "签名操作失败 参数为空");
		}
		ASN1EncodableVector digAlgs = new ASN1EncodableVector();
		ASN1EncodableVector certs = new ASN1EncodableVector();
		ASN1EncodableVector signerInfos = new ASN1EncodableVector();
		// For each signer this adds a digest algorithm, its whole certificate chain (appended to
		// one shared certificate list) and one SignerInfo.
		for (int i = 0; i < signParams.length; i++) {
			P7Param p = signParams[i];
			Mechanism mech = p.getSignMech();
			X509Cert[] chain = p.getCerts();
			if (mech == null || p.getSignKey() == null || chain == null || chain.length == 0) {
				throw new PKIException("8125", "签名操作失败 签名参数不完整");
			}
			// The digest OID also becomes the SignerInfo digest algorithm, which signMech reads
			// back when verifying.
			DERObjectIdentifier digOid = Mechanism.Sign2DigOid(mech);
			if (digOid == null) {
				throw new PKIException("8125", "签名操作失败 不支持的签名机制 " + mech.getMechanismType());
			}
			AlgorithmIdentifier digAlg = new AlgorithmIdentifier(digOid, new DERNull());
			digAlgs.add(digAlg);
			for (int j = 0; j < chain.length; j++) {
				certs.add(chain[j].getCertStructure());
			}
			// The first certificate of the chain is taken as the signer, so chain[0] must belong
			// to the signing key.
			X509Cert signer = chain[0];
			// Only the exact name SM3withSM2Encryption selects the SM2 signature OID; every other
			// mechanism is labelled rsaEncryption with a NULL parameter.
			boolean sm2 = "SM3withSM2Encryption".equals(mech.getMechanismType());
			AlgorithmIdentifier encAlg = sm2 ? new AlgorithmIdentifier(SM2_SIGN) : new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			// The Session signs the raw data, and the SignerInfo carries no signed or unsigned
			// attributes, so the signature covers the content itself.
			byte[] sign = session.sign(mech, p.getSignKey(), data);
			IssuerAndSerialNumber ias = new IssuerAndSerialNumber(signer.getX509NameIssuer(), signer.getSerialNumber());
			signerInfos.add(new SignerInfo(new SignerIdentifier(ias), digAlg, (ASN1Set) null, encAlg,
					new DEROctetString(sign), (ASN1Set) null));
		}
		// When attach is false the encapsulated content is left empty, giving a detached signature
		// whose verification needs the data passed in separately.
		ContentInfo content = new ContentInfo(dataOid(), attach ? new DEROctetString(data) : null);
		SignedData sd = new SignedData(new DERSet(digAlgs), content, new DERSet(certs), null, new DERSet(signerInfos));
		ContentInfo ci = new ContentInfo(isSMP7 ? SM2_SIGNED_DATA : PKCSObjectIdentifiers.signedData, sd);
		return Parser.writeDERObj2Bytes(ci);
	}

	/**
	 * 生成数字信封(DER)
	 */
	public byte[] genP7_Env(byte[] data, P7Param param) throws PKIException {
		if (data == null || param == null || param.getCerts() == null || param.getEncKey() == null) {
			throw new PKIException("8120", "加密操作失败 参数为空");
		}
		Mechanism encMech = param.getEncMech();
		X509Cert[] certs = param.getCerts();
		Mechanism[] recMechs = param.getRecMechs();
		boolean sm = false;
		ASN1EncodableVector recInfos = new ASN1EncodableVector();
		for (int i = 0; i < certs.length; i++) {
			// The recipient mechanism at the same index is used when present; a missing array, a
			// shorter array or a null entry falls back to RSA PKCS#1. For example, three
			// certificates with one mechanism give m0, RSA, RSA.
			Mechanism rm = recMechs != null && i < recMechs.length && recMechs[i] != null ? recMechs[i]
					: new Mechanism("RSA/ECB/PKCS1PADDING");
			boolean smRec = "SM2_RAW".equals(rm.getMechanismType());
			// sm records whether any recipient used SM2_RAW. A single such recipient switches the
			// outer content type to the GM OID even when isSMP7 is false.
			sm |= smRec;
			// The raw bytes of the session key are encrypted to each recipient's public key; that
			// same key encrypts the content once, below.
			byte[] encKey = session.encrypt(rm, certs[i].getPublicKey(), param.getEncKey().getKey());
			IssuerAndSerialNumber ias = new IssuerAndSerialNumber(certs[i].getX509NameIssuer(),
					certs[i].getSerialNumber());
			AlgorithmIdentifier keyAlg = smRec ? new AlgorithmIdentifier(SM2_ENC) : new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			recInfos.add(new RecipientInfo(new KeyTransRecipientInfo(new RecipientIdentifier(ias), keyAlg,
					new DEROctetString(encKey))));
		}
		// The receiver rebuilds the mechanism only from the identifier written by contentAlg, so
		// encMech must carry its IV in a CBCParam for CBC modes.
		byte[] encData = session.encrypt(encMech, param.getEncKey(), data);
		EncryptedContentInfo eci = new EncryptedContentInfo(dataOid(), contentAlg(encMech), new DEROctetString(encData));
		EnvelopedData ed = new EnvelopedData(null, new DERSet(recInfos), eci, null);
		ContentInfo ci = new ContentInfo(isSMP7 || sm ? SM2_ENVELOPED_DATA : PKCSObjectIdentifiers.envelopedData, ed);
		return Parser.writeDERObj2Bytes(ci);
	}

	/**
	 * Chooses the identifier by mechanism-name prefix. DES-EDE and DES always write the IV as an
	 * octet string, while SM4 writes it only when the mechanism has a CBCParam.
	 */
	private static AlgorithmIdentifier contentAlg(Mechanism mech) throws PKIException {
		String t = mech.getMechanismType();
		byte[] iv = null;
		if (mech.getParam() instanceof CBCParam) {
			iv = ((CBCParam) mech.getParam()).getIv();
		}
		if (t.startsWith("DESede/CBC")) {
			return new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC, new DEROctetString(iv));
		} else if (t.startsWith("DES/CBC")) {
			return new AlgorithmIdentifier(new DERObjectIdentifier("1.3.14.3.2.7"), new DEROctetString(iv));
		} else if (t.startsWith("SM4")) {
			return iv == null ? new AlgorithmIdentifier(PKCSObjectIdentifiers.gm_SM4) : new AlgorithmIdentifier(
					PKCSObjectIdentifiers.gm_SM4, new DEROctetString(iv));
		}
		throw new PKIException("8120", "加密操作失败 不支持的对称机制 " + t);
	}

	/**
	 * Receiving-side counterpart of contentAlg. An octet-string parameter is taken as the IV and
	 * set as a CBCParam; for SM4, its presence picks CBC over ECB. Triple DES and DES always use
	 * PKCS7 padding.
	 */
	private static Mechanism contentMech(AlgorithmIdentifier alg, int keyLen) throws PKIException {
		DERObjectIdentifier oid = alg.getObjectId();
		byte[] iv = null;
		if (alg.getParameters() instanceof ASN1OctetString) {
			iv = ((ASN1OctetString) alg.getParameters()).getOctets();
		}
		Mechanism m;
		if (oid.equals(PKCSObjectIdentifiers.des_EDE3_CBC)) {
			m = new Mechanism("DESede/CBC/PKCS7Padding");
		} else if (oid.getId().equals("1.3.14.3.2.7")) {
			m = new Mechanism("DES/CBC/PKCS7Padding");
		} else if (oid.equals(PKCSObjectIdentifiers.gm_SM4)) {
			m = new Mechanism(iv == null ? "SM4_ECB" : "SM4_CBC");
		} else {
			throw new PKIException("8121", "解密操作失败 不支持的对称算法 " + oid.getId());
		}
		if (iv != null) {
			m.setParam(new CBCParam(iv));
		}
		return m;
	}

	/**
	 * 载入PKCS#7报文(DER或Base64)
	 */
	public void load(byte[] p7) throws PKIException {
		byte[] der = Parser.isBase64Encode(p7) ? Base64.decode(p7) : p7;
		DERObject obj = Parser.writeBytes2DERObj(der);
		contentInfo = ContentInfo.getInstance(obj);
		cnt = null;
	}

	/**
	 * A certificate matches when the serial numbers are equal and the issuer names have
	 * byte-identical DER encodings; names that differ only in encoding do not match.
	 */
	private static boolean sameCert(IssuerAndSerialNumber ias, X509Cert cert) throws PKIException {
		if (!ias.getSerialNumber().getValue().equals(cert.getSerialNumber())) {
			return false;
		}
		byte[] a = Parser.writeDERObj2Bytes(ias.getName());
		byte[] b = Parser.writeDERObj2Bytes(X500Name.getInstance(cert.getX509NameIssuer()));
		return Arrays.equals(a, b);
	}

	/**
	 * 用接收者私钥解开已载入的数字信封, 返回原文; 取出的会话密钥放入匹配的接收者(setOutKey).
	 */
	public byte[] verifyP7Env(p7recCertKey[] recs, Object out) throws PKIException {
		if (contentInfo == null) {
			throw new PKIException("8121", "解密操作失败 未载入报文");
		}
		EnvelopedData ed = EnvelopedData.getInstance(contentInfo.getContent());
		ASN1Set infos = ed.getRecipientInfos();
		// Recipients are scanned in message order, and within each recipient the supplied entries
		// in array order. The first matching pair decrypts and returns, so later matches are never
		// tried.
		for (int i = 0; i < infos.size(); i++) {
			RecipientInfo ri = RecipientInfo.getInstance(infos.getObjectAt(i));
			// Only key transport recipients are handled; other recipient kinds are skipped.
			if (!(ri.getInfo() instanceof KeyTransRecipientInfo)) {
				continue;
			}
			KeyTransRecipientInfo kt = (KeyTransRecipientInfo) ri.getInfo();
			IssuerAndSerialNumber ias = IssuerAndSerialNumber.getInstance(kt.getRecipientIdentifier().getId());
			for (int j = 0; j < recs.length; j++) {
				if (recs[j].getCert() == null || !sameCert(ias, recs[j].getCert())) {
					continue;
				}
				boolean sm2 = kt.getKeyEncryptionAlgorithm().getObjectId().equals(SM2_ENC);
				// Mirrors genP7_Env: SM2_ENC selects SM2_RAW, and any other key encryption OID is
				// treated as RSA PKCS#1.
				byte[] keyBytes = session.decrypt(new Mechanism(sm2 ? "SM2_RAW" : "RSA/ECB/PKCS1PADDING"),
						recs[j].getKey(), kt.getEncryptedKey().getOctets());
				EncryptedContentInfo eci = ed.getEncryptedContentInfo();
				Mechanism m = contentMech(eci.getContentEncryptionAlgorithm(), keyBytes.length);
				// An SM4 prefix gives SM4, a DESede prefix gives DESede, and anything else falls
				// to DES.
				String keyType = m.getMechanismType().startsWith("SM4") ? "SM4" : m.getMechanismType()
						.startsWith("DESede") ? "DESede" : "DES";
				JKey sessionKey = new JKey(keyType, keyBytes);
				// The recovered session key is handed back through the matching entry before the
				// content is decrypted.
				recs[j].setOutKey(sessionKey);
				byte[] plain = session.decrypt(m, sessionKey, eci.getEncryptedContent().getOctets());
				// Cached so that GetP7Cnt returns this plaintext and recipient until the next
				// load.
				cnt = new P7Param();
				cnt.SetRecInfos(new p7recCertKey[] { recs[j] });
				cnt.setContent(plain);
				return plain;
			}
		}
		throw new PKIException("8121", "解密操作失败 没有匹配的接收者");
	}

	/**
	 * 报文内容: 签名数据的原文与签名者证书, 或解开信封后的原文与接收者信息
	 */
	public P7Param GetP7Cnt() throws PKIException {
		if (cnt != null) {
			return cnt;
		}
		if (contentInfo == null) {
			throw new PKIException("8121", "未载入报文");
		}
		P7Param p = new P7Param();
		DERObjectIdentifier type = contentInfo.getContentType();
		// Any content type other than the two signed-data OIDs returns an empty P7Param rather
		// than an error.
		if (type.equals(PKCSObjectIdentifiers.signedData) || type.equals(SM2_SIGNED_DATA)) {
			SignedData sd = SignedData.getInstance(contentInfo.getContent());
			ContentInfo c = sd.getEncapContentInfo();
			// Detached signed data has no octet-string content, so only the certificates are
			// filled in.
			if (c.getContent() instanceof ASN1OctetString) {
				p.setContent(((ASN1OctetString) c.getContent()).getOctets());
			}
			p.setCerts(getCerts(sd));
		}
		return p;
	}

	private static X509Cert[] getCerts(SignedData sd) {
		ASN1Set set = sd.getCertificates();
		List<X509Cert> list = new ArrayList<X509Cert>();
		if (set != null) {
			for (int i = 0; i < set.size(); i++) {
				Object o = set.getObjectAt(i);
				if (o instanceof ASN1Sequence) {
					list.add(new X509Cert(X509CertificateStructure.getInstance(o)));
				}
			}
		}
		return list.toArray(new X509Cert[list.size()]);
	}

	/**
	 * 验证已载入的签名数据(带原文或由 data 给出原文)
	 */
	public boolean verifyP7Sign(byte[] data) throws PKIException {
		SignedData sd = SignedData.getInstance(contentInfo.getContent());
		// Without data, the encapsulated content is used; a detached message with null data keeps
		// data null.
		if (data == null && sd.getEncapContentInfo().getContent() instanceof ASN1OctetString) {
			data = ((ASN1OctetString) sd.getEncapContentInfo().getContent()).getOctets();
		}
		X509Cert[] certs = getCerts(sd);
		ASN1Set infos = sd.getSignerInfos();
		// Every SignerInfo must verify. The first signer with no matching certificate or a failed
		// signature returns false, and an empty SignerInfo set returns true.
		for (int i = 0; i < infos.size(); i++) {
			SignerInfo si = SignerInfo.getInstance(infos.getObjectAt(i));
			IssuerAndSerialNumber ias = IssuerAndSerialNumber.getInstance(si.getSID().getId());
			X509Cert signer = null;
			for (int j = 0; j < certs.length; j++) {
				// There is no break, so when several certificates match, the last one is used.
				if (sameCert(ias, certs[j])) {
					signer = certs[j];
				}
			}
			if (signer == null) {
				return false;
			}
			Mechanism m = signMech(si);
			if (!session.verifySign(m, signer.getPublicKey(), data, si.getEncryptedDigest().getOctets())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An SM2 signature OID takes precedence over the digest table. Otherwise the digest OID maps
	 * to a name joined with withRSAEncryption; for example, the SHA256 OID gives
	 * SHA256withRSAEncryption.
	 */
	private static Mechanism signMech(SignerInfo si) throws PKIException {
		if (si.getDigestEncryptionAlgorithm().getObjectId().equals(SM2_SIGN)) {
			return new Mechanism("SM3withSM2Encryption");
		}
		String dig = si.getDigestAlgorithm().getObjectId().getId();
		String[][] map = { { "1.3.14.3.2.26", "SHA1" }, { "1.2.840.113549.2.5", "MD5" },
				{ "2.16.840.1.101.3.4.2.1", "SHA256" }, { "2.16.840.1.101.3.4.2.4", "SHA224" },
				{ "2.16.840.1.101.3.4.2.2", "SHA384" }, { "2.16.840.1.101.3.4.2.3", "SHA512" } };
		for (int i = 0; i < map.length; i++) {
			if (map[i][0].equals(dig)) {
				return new Mechanism(map[i][1] + "withRSAEncryption");
			}
		}
		throw new PKIException("8126", "验证签名操作失败 不支持的摘要算法 " + dig);
	}

}
