/*
 * Parses name constraints when the object is built. Each subtree base is rendered as text and
 * added to either the permitted list or the excluded list. The original sequence is kept unchanged
 * as the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1TaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralSubtree;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 名称限制扩展域: 允许的子树 [0] 与排除的子树 [1].
 */
public class NameConstraintsExt extends AbstractStandardExtension {

	private final ASN1Sequence seq;

	private final List<String> permitted = new ArrayList<String>();

	private final List<String> excluded = new ArrayList<String>();

	public NameConstraintsExt(ASN1Sequence data) {
		this.seq = data;
		for (int i = 0; i < data.size(); i++) {
			// The [0] and [1] elements are tagged implicitly, so the sequence of subtrees is read
			// with explicit=false.
			ASN1TaggedObject t = ASN1TaggedObject.getInstance(data.getObjectAt(i));
			ASN1Sequence subtrees = ASN1Sequence.getInstance(t, false);
			// Tag 0 goes to the permitted list. Any other tag number, not only 1, goes to the
			// excluded list.
			List<String> target = t.getTagNo() == 0 ? permitted : excluded;
			for (int j = 0; j < subtrees.size(); j++) {
				// Only the subtree base is kept. Minimum and maximum, if present, are dropped.
				target.add(GeneralSubtree.getInstance(subtrees.getObjectAt(j)).getBase().toString());
			}
		}
	}

	public List<String> getPermittedSubtrees() {
		// Returns the field itself, not a copy, so changes made by a caller show in later calls.
		// They do not affect the encoded value.
		return permitted;
	}

	public List<String> getExcludedSubtrees() {
		return excluded;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.NameConstraints;
	}

	public DEREncodable getExtensionValue() {
		return seq;
	}
}
