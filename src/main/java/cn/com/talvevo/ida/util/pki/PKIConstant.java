/*
 * Builds a static lookup table from signature algorithm OIDs to the algorithm names used elsewhere
 * as signature strings. The table is filled once, when the class loads.
 */
package cn.com.talvevo.ida.util.pki;

import java.util.Hashtable;

import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x9.X9ObjectIdentifiers;

/**
 * PKI工具包常量: 签名算法OID与算法名的对照.
 */
public class PKIConstant {

	/** 签名算法OID(DERObjectIdentifier) -> 签名算法名 */
	public static final Hashtable oid2SigAlgName = new Hashtable();

	static {
		// Keys are stored as DERObjectIdentifier objects, so lookups must pass that type rather
		// than an OID string.
		put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2withRSAEncryption");
		put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5withRSAEncryption");
		put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1withRSAEncryption");
		// Two OIDs map to the same RSA name, so a reverse lookup by name is not one-to-one.
		put(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1, "SHA1withRSAEncryption");
		put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224withRSAEncryption");
		put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256withRSAEncryption");
		put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384withRSAEncryption");
		put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512withRSAEncryption");
		put(PKCSObjectIdentifiers.sha1WithDSA, "SHA1withDSA");
		put(PKCSObjectIdentifiers.sha1WithECEncryption, "SHA1withECDSA");
		put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224withECDSA");
		put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256withECDSA");
		put(X9ObjectIdentifiers.ecdsa_with_SHA384, "SHA384withECDSA");
		put(X9ObjectIdentifiers.ecdsa_with_SHA512, "SHA512withECDSA");
		// This name matches the signature name that KeyStoreManager passes for SM2 keys.
		put(PKCSObjectIdentifiers.sm2_with_sm3, "SM3withSM2Encryption");
	}

	/**
	 * Hashtable rejects null keys and values, so a null OID constant makes class initialization
	 * fail.
	 */
	private static void put(DERObjectIdentifier oid, String name) {
		oid2SigAlgName.put(oid, name);
	}
}
