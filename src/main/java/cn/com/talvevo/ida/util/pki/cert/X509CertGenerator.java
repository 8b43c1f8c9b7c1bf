/*
 * Collects certificate fields through setters and turns them into a signed DER certificate in one
 * call. generateX509Cert builds the TBS structure with the V3 generator and signs its DER bytes
 * through the given Session with the configured algorithm. It then wraps the TBS, the algorithm
 * identifier and the signature in a SEQUENCE. Fields persist between calls, so one instance can
 * produce several certificates that differ only in the fields changed in between.
 */
package cn.com.talvevo.ida.util.pki.cert;

import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERUTCTime;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.TBSCertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.V3TBSCertificateGenerator;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.extension.AbstractStandardExtension;

/**
 * X.509 v3 证书生成: 设置各字段与扩展(AbstractStandardExtension 的 Vector), 用颁发者私钥签名.
 */
public class X509CertGenerator {

	private String issuer;

	private String subject;

	private byte[] issuerUniqueID;

	private byte[] subjectUniqueID;

	private Date notBefore;

	private Date notAfter;

	private JKey publicKey;

	private BigInteger serialNumber;

	private String signatureAlg;

	/**
	 * Null or empty means the certificate gets no extensions block.
	 */
	private Vector extensions;

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setIssuerUniqueID(byte[] id) {
		this.issuerUniqueID = id;
	}

	public void setSubjectUniqueID(byte[] id) {
		this.subjectUniqueID = id;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public void setPublicKey(JKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSignatureAlg(String signatureAlg) {
		this.signatureAlg = signatureAlg;
	}

	/** 扩展域: AbstractStandardExtension 的集合 */
	public void setExtensiond(Vector extensions) {
		this.extensions = extensions;
	}

	/**
	 * 生成证书
	 * 
	 * @param prvKey
	 *            颁发者私钥
	 * @param signDevice
	 *            签名所用的会话
	 * @return DER编码的证书
	 */
	public byte[] generateX509Cert(JKey prvKey, Session signDevice) throws PKIException {
		// The unique IDs and extensions are optional; every other field must be set, or generation
		// throws before anything is built.
		if (issuer == null || subject == null || notBefore == null || notAfter == null || publicKey == null
				|| serialNumber == null || signatureAlg == null) {
			throw new PKIException("8150", "生成证书失败 证书字段不完整");
		}
		// The same algorithm identifier goes inside the TBS and into the outer certificate, so the
		// two always agree.
		AlgorithmIdentifier sigAlg = cn.com.talvevo.ida.util.pki.pkcs.PKCS10.sigAlgId(signatureAlg);
		V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
		gen.setSerialNumber(new DERInteger(serialNumber));
		gen.setSignature(sigAlg);
		gen.setIssuer(new X509Name(issuer));
		gen.setSubject(new X509Name(subject));
		// Both validity dates are encoded as UTCTime.
		gen.setStartDate(new DERUTCTime(notBefore));
		gen.setEndDate(new DERUTCTime(notAfter));
		gen.setSubjectPublicKeyInfo(Parser.key2SPKI(publicKey));
		if (issuerUniqueID != null) {
			gen.setIssuerUniqueID(new DERBitString(issuerUniqueID));
		}
		if (subjectUniqueID != null) {
			gen.setSubjectUniqueID(new DERBitString(subjectUniqueID));
		}
		if (extensions != null && !extensions.isEmpty()) {
			Vector oids = new Vector();
			Hashtable values = new Hashtable();
			// Extensions keep the Vector order. If an OID repeats, it appears twice in oids, but
			// the Hashtable keeps only the last value for it.
			for (int i = 0; i < extensions.size(); i++) {
				AbstractStandardExtension ext = (AbstractStandardExtension) extensions.get(i);
				oids.add(ext.getExtensionOID());
				values.put(ext.getExtensionOID(), ext.toX509Extension());
			}
			gen.setExtensions(new X509Extensions(oids, values));
		}
		TBSCertificateStructure tbs = gen.generateTBSCertificate();
		// The signature covers the DER encoding of the TBS structure, and prvKey must suit the key
		// type named by signatureAlg.
		byte[] sign = signDevice.sign(new Mechanism(signatureAlg), prvKey, Parser.writeDERObj2Bytes(tbs));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(sigAlg);
		v.add(new DERBitString(sign));
		return Parser.writeDERObj2Bytes(new DERSequence(v));
	}
}
