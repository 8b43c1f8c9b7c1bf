/*
 * Keeps the raw extended key usage sequence, lists its purpose OIDs as dotted strings, and returns
 * that sequence as the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 增强密钥用法扩展域: 各用途(KeyPurposeId)的OID.
 */
public class ExtendedKeyUsageExt extends AbstractStandardExtension {

	private final ASN1Sequence seq;

	public ExtendedKeyUsageExt(ASN1Sequence data) {
		this.seq = data;
	}

	public List<String> getKeyPurposeIds() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < seq.size(); i++) {
			// Each element must be an OID. The list keeps sequence order, and duplicates stay in
			// it.
			list.add(DERObjectIdentifier.getInstance(seq.getObjectAt(i)).getId());
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.ExtendedKeyUsage;
	}

	public DEREncodable getExtensionValue() {
		return seq;
	}
}
