/*
 * Wraps a set of identity code strings and lists them as text. The set itself is returned as the
 * value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERString;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 个人身份标识码扩展域: 一组身份号码(字符串).
 */
public class IdentifyCodeExt extends AbstractStandardExtension {

	private final ASN1Set set;

	public IdentifyCodeExt(ASN1Set data) {
		this.set = data;
	}

	public List<String> getIdentifyCodes() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < set.size(); i++) {
			Object o = set.getObjectAt(i);
			// String-typed elements give their string contents. Any other element falls back to
			// toString, which may show an ASN.1 rendering rather than plain text.
			list.add(o instanceof DERString ? ((DERString) o).getString() : o.toString());
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.JIT_IdentifyCode;
	}

	public DEREncodable getExtensionValue() {
		return set;
	}
}
