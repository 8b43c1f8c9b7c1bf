/*
 * Handles the authority key identifier extension, either decoded from a certificate or built from
 * an issuer public key. The key identifier is always encoded. The issuer name and serial number
 * are included only when both have been set, either by the decoding constructor or by the setters.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.math.BigInteger;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralNames;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * 授权密钥标识符扩展域: 颁发者公钥的SHA-1摘要, 可带颁发者名称与颁发者证书序列号.
 */
public class AuthorityKeyIdentifierExt extends AbstractStandardExtension {

	private byte[] keyIdentifier;

	private String authorityCertIssuer;

	private BigInteger authorityCertSerialNumber;

	public AuthorityKeyIdentifierExt(ASN1Sequence data) {
		// Copies the parts into fields, so later edits through the setters change what
		// getExtensionValue encodes.
		AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier(data);
		keyIdentifier = aki.getKeyIdentifier();
		authorityCertSerialNumber = aki.getAuthorityCertSerialNumber();
		GeneralNames names = aki.getAuthorityCertIssuer();
		// Only the first GeneralName is kept. A directoryName is rendered as X509Name text, and
		// any other kind uses its value's toString.
		if (names != null && names.getNames().length > 0) {
			GeneralName n = names.getNames()[0];
			authorityCertIssuer = n.getTagNo() == GeneralName.directoryName ? X509Name.getInstance(n.getName())
					.toString() : n.getName().toString();
		}
	}

	/** 由颁发者公钥(DER SubjectPublicKeyInfo)算出标识符 */
	public AuthorityKeyIdentifierExt(JKey pubKey) throws PKIException {
		// The identifier is taken from SubjectKeyIdentifier over the key's SubjectPublicKeyInfo.
		// Issuer and serial stay null, so encoding gives the key identifier alone until both
		// setters are called.
		this.keyIdentifier = new SubjectKeyIdentifier(Parser.key2SPKI(pubKey)).getKeyIdentifier();
	}

	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	public String getAuthorityCertIssuer() {
		return authorityCertIssuer;
	}

	public void setAuthorityCertIssuer(String dn) {
		this.authorityCertIssuer = dn;
	}

	public BigInteger getAuthorityCertSerialNumber() {
		return authorityCertSerialNumber;
	}

	public void setAuthorityCertSerialNumber(BigInteger sn) {
		this.authorityCertSerialNumber = sn;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.AuthorityKeyIdentifier;
	}

	public DEREncodable getExtensionValue() {
		// If either issuer or serial is missing, neither is written. Setting only one has no
		// effect on the output.
		if (authorityCertIssuer == null || authorityCertSerialNumber == null) {
			return new AuthorityKeyIdentifier(keyIdentifier);
		}
		// The issuer string is parsed as an X509Name and wrapped as a single directoryName
		// GeneralName.
		GeneralNames names = new GeneralNames(new GeneralName(new X509Name(authorityCertIssuer)));
		return new AuthorityKeyIdentifier(keyIdentifier, names, authorityCertSerialNumber);
	}
}
