/*
 * Holds an enterprise registration number string, taken either directly or from a decoded
 * PrintableString, and encodes it back as a PrintableString under a JIT extension OID.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERPrintableString;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 企业工商注册号扩展域 (PrintableString).
 */
public class ICRegistrationNumberExt extends AbstractStandardExtension {

	private String value;

	public ICRegistrationNumberExt(String value) {
		this.value = value;
	}

	public ICRegistrationNumberExt(DERPrintableString data) {
		this.value = data.getString();
	}

	public String getICRegistrationNumber() {
		return value;
	}

	public String getValue() {
		return value;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.JIT_ICRegistrationNumber;
	}

	public DEREncodable getExtensionValue() {
		// A new PrintableString is built on every call, so the current value field is what gets
		// encoded.
		return new DERPrintableString(value);
	}

	public String toString() {
		return value;
	}
}
