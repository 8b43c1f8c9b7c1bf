/*
 * Parses policy constraints when the object is built and stores each tagged integer by its tag
 * number. A constraint that is absent stays -1. The original sequence is returned unchanged as the
 * value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1TaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 策略限制扩展域: requireExplicitPolicy [0], inhibitPolicyMapping [1] (无时为 -1).
 */
public class PolicyConstraintsExt extends AbstractStandardExtension {

	private final ASN1Sequence seq;

	private int requireExplicitPolicy = -1;

	private int inhibitPolicyMapping = -1;

	public PolicyConstraintsExt(ASN1Sequence data) {
		this.seq = data;
		for (int i = 0; i < data.size(); i++) {
			ASN1TaggedObject t = ASN1TaggedObject.getInstance(data.getObjectAt(i));
			// Each element is an implicitly tagged INTEGER, read with explicit=false. intValue
			// wraps values outside the int range.
			int v = DERInteger.getInstance(t, false).getValue().intValue();
			// Elements with tags other than 0 or 1 are read but not stored. If a tag repeats, the
			// later value wins.
			if (t.getTagNo() == 0) {
				requireExplicitPolicy = v;
			} else if (t.getTagNo() == 1) {
				inhibitPolicyMapping = v;
			}
		}
	}

	public int getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.PolicyConstraints;
	}

	public DEREncodable getExtensionValue() {
		return seq;
	}
}
