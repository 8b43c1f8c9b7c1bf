/*
 * Carries the raw identifier bytes of a subject key identifier extension. The bytes come from an
 * octet string, are given directly, or are derived from a public key. They are kept as one array
 * and wrapped in a new DER octet string on every getExtensionValue call.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * 主题密钥标识符扩展域: 公钥的SHA-1摘要.
 */
public class SubjectKeyIdentifierExt extends AbstractStandardExtension {

	private final byte[] keyIdentifier;

	public SubjectKeyIdentifierExt(DEROctetString data) {
		this.keyIdentifier = data.getOctets();
	}

	public SubjectKeyIdentifierExt(byte[] keyIdentifier) {
		this.keyIdentifier = keyIdentifier;
	}

	/** 由公钥(DER SubjectPublicKeyInfo)算出标识符 */
	public SubjectKeyIdentifierExt(JKey pubKey) throws PKIException {
		// Parser.key2SPKI first turns the key into its SubjectPublicKeyInfo structure, and
		// SubjectKeyIdentifier derives the identifier from that structure rather than from the
		// JKey.
		this.keyIdentifier = new SubjectKeyIdentifier(Parser.key2SPKI(pubKey)).getKeyIdentifier();
	}

	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.SubjectKeyIdentifier;
	}

	public DEREncodable getExtensionValue() {
		return new DEROctetString(keyIdentifier);
	}
}
