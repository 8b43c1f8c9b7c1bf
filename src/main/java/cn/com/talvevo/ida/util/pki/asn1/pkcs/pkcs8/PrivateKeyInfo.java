/*
 * Exposes the PKCS#8 structure under this package by passing both constructors straight to the
 * parent class, with no behaviour of its own.
 */
package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs8;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;

/**
 * PKCS#8 PrivateKeyInfo ::= SEQUENCE { version, privateKeyAlgorithm, privateKey OCTET STRING, [0] attributes }.
 */
public class PrivateKeyInfo extends cn.com.talvevo.ida.util.pki.asn1.pkcs.PrivateKeyInfo {

	public PrivateKeyInfo(AlgorithmIdentifier algId, DERObject privateKey) {
		super(algId, privateKey);
	}

	public PrivateKeyInfo(ASN1Sequence seq) {
		super(seq);
	}
}
