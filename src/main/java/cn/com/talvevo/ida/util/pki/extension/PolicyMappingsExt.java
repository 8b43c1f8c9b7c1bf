/*
 * Keeps the raw policy mappings sequence and exposes it as a map from issuer-domain policy OID to
 * subject-domain policy OID. The same sequence is returned unchanged as the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 策略映射扩展域: issuerDomainPolicy -> subjectDomainPolicy.
 */
public class PolicyMappingsExt extends AbstractStandardExtension {

	private final ASN1Sequence seq;

	public PolicyMappingsExt(ASN1Sequence data) {
		this.seq = data;
	}

	public Map<String, String> getMappings() {
		// Insertion order follows the sequence. When an issuer policy appears more than once, only
		// its last mapping is kept.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < seq.size(); i++) {
			ASN1Sequence m = ASN1Sequence.getInstance(seq.getObjectAt(i));
			// Each mapping must be a SEQUENCE whose first two elements are OIDs: issuer domain,
			// then subject domain.
			map.put(DERObjectIdentifier.getInstance(m.getObjectAt(0)).getId(),
					DERObjectIdentifier.getInstance(m.getObjectAt(1)).getId());
		}
		return map;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.PolicyMappings;
	}

	public DEREncodable getExtensionValue() {
		return seq;
	}
}
