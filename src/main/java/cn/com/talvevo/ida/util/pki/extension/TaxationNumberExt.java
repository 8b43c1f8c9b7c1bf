/*
 * Keeps a taxation number as a plain string and encodes it as a DER PrintableString under the
 * fixed JIT_TaxationNumber OID. getTaxationNumber, getValue and toString all return that same
 * string.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERPrintableString;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 企业税号扩展域 (PrintableString).
 */
public class TaxationNumberExt extends AbstractStandardExtension {

	private String value;

	public TaxationNumberExt(String value) {
		this.value = value;
	}

	public TaxationNumberExt(DERPrintableString data) {
		this.value = data.getString();
	}

	public String getTaxationNumber() {
		return value;
	}

	public String getValue() {
		return value;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.JIT_TaxationNumber;
	}

	public DEREncodable getExtensionValue() {
		// The PrintableString is built here on each call, not in the constructor.
		return new DERPrintableString(value);
	}

	public String toString() {
		return value;
	}
}
