/*
 * Holds a subject alternative name extension as GeneralNames, built either from a parsed ASN.1
 * sequence or from one GeneralName. getNames turns each entry into its string form in stored
 * order. getExtensionValue returns the GeneralNames object itself, encoded under the fixed
 * X509Extensions OID.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralNames;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 主题备用名扩展域 (GeneralNames).
 */
public class SubjectAltNameExt extends AbstractStandardExtension {

	private final GeneralNames names;

	public SubjectAltNameExt(ASN1Sequence data) {
		this.names = GeneralNames.getInstance(data);
	}

	public SubjectAltNameExt(GeneralName name) {
		this.names = new GeneralNames(name);
	}

	/** 各名称, 形如 "2: www.example.com" (类型号: 值) */
	public List<String> getNames() {
		// A new list is built on each call; an empty GeneralNames gives an empty list.
		List<String> list = new ArrayList<String>();
		GeneralName[] n = names.getNames();
		for (int i = 0; i < n.length; i++) {
			list.add(n[i].toString());
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.SubjectAlternativeName;
	}

	public DEREncodable getExtensionValue() {
		return names;
	}
}
