/*
 * Holds an organization code string, taken either directly or from a decoded PrintableString, and
 * encodes it as a PrintableString under a JIT extension OID.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERPrintableString;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 企业组织机构代码扩展域 (PrintableString).
 */
public class OrganizationCodeExt extends AbstractStandardExtension {

	private String value;

	public OrganizationCodeExt(String value) {
		this.value = value;
	}

	public OrganizationCodeExt(DERPrintableString data) {
		this.value = data.getString();
	}

	public String getOrganizationCode() {
		return value;
	}

	public String getValue() {
		return value;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.JIT_OrganizationCode;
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
