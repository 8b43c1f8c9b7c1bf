/*
 * Base class for X.509 extension wrappers. Each subclass supplies its OID and its ASN.1 value.
 * This class turns that value into DER and wraps it as an OCTET STRING together with the critical
 * flag, giving the X509Extension used when building a certificate.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extension;

/**
 * 证书扩展域的公共部分: 扩展OID、是否关键, 以及扩展值(DER)的编码. 各扩展类给出自己的值.
 */
public abstract class AbstractStandardExtension {

	/**
	 * Extensions are non-critical unless setCritical(true) is called. No subclass constructor
	 * shown here changes this.
	 */
	protected boolean critical = false;

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	/** 扩展OID */
	public abstract DERObjectIdentifier getExtensionOID();

	/** 扩展值的ASN.1对象 */
	public abstract DEREncodable getExtensionValue() throws PKIException;

	/** 扩展值的DER编码 */
	public byte[] encode() throws PKIException {
		// Calls getExtensionValue on every call, so subclasses that build their value on demand
		// also re-encode it each time.
		return Parser.writeDERObj2Bytes(getExtensionValue());
	}

	/** 生成证书时用的 X509Extension */
	public X509Extension toX509Extension() throws PKIException {
		// The extension value is the DER of the subclass's value held inside an OCTET STRING, as
		// X.509 requires.
		return new X509Extension(critical, new DEROctetString(encode()));
	}
}
