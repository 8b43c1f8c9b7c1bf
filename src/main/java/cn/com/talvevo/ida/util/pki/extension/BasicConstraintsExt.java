/*
 * Wraps the basic constraints extension, either parsed from a sequence or built from a CA flag. It
 * exposes the CA flag and the path length, and the wrapped object is the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.math.BigInteger;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.BasicConstraints;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 基本限制扩展域: 是否CA, 证书路径长度限制.
 */
public class BasicConstraintsExt extends AbstractStandardExtension {

	private final BasicConstraints bc;

	public BasicConstraintsExt(ASN1Sequence data) {
		this.bc = BasicConstraints.getInstance(data);
	}

	public BasicConstraintsExt(boolean ca) {
		// Built from a CA flag only, so no path length is set and getPathLenConstraint returns -1.
		this.bc = new BasicConstraints(ca);
	}

	public boolean isCA() {
		return bc.isCA();
	}

	/** 路径长度限制, 无限制时为 -1 */
	public int getPathLenConstraint() {
		BigInteger n = bc.getPathLenConstraint();
		// Uses intValue, so a constraint above the int range would wrap.
		return n == null ? -1 : n.intValue();
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.BasicConstraints;
	}

	public DEREncodable getExtensionValue() {
		return bc;
	}
}
