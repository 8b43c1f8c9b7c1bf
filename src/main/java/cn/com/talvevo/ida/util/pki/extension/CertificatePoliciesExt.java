/*
 * Keeps the raw certificate policies sequence and extracts each PolicyInformation's policy OID on
 * request. The same sequence is returned, unmodified, as the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.PolicyInformation;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 证书策略扩展域: 各策略的OID.
 */
public class CertificatePoliciesExt extends AbstractStandardExtension {

	private final ASN1Sequence seq;

	public CertificatePoliciesExt(ASN1Sequence data) {
		this.seq = data;
	}

	public List<String> getPolicyIdentifiers() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < seq.size(); i++) {
			// Qualifiers are ignored. Only the dotted policy identifier of each entry is returned,
			// in sequence order.
			list.add(PolicyInformation.getInstance(seq.getObjectAt(i)).getPolicyIdentifier().getId());
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.CertificatePolicies;
	}

	public DEREncodable getExtensionValue() {
		return seq;
	}
}
