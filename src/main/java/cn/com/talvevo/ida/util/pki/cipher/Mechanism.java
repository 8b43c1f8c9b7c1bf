/*
 * Names a cryptographic mechanism with a type string, an untyped parameter object and a padding
 * flag, and classifies the type string. The classifiers report whether it is a digest, a signature
 * or a key-pair algorithm, and for a signature they give the digest OID taken from its name
 * prefix. They inspect only mechanismType; param is stored and returned untouched, and the caller
 * casts it.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.nist.NISTObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.oiw.OIWObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * 密码机制: 机制类型名(JCA算法名或工具包自己的名字, 如 "SM3withSM2Encryption", "SM4_ECB", "SM2_RAW")
 * 与机制参数(CBCParam, PBEParam, 签名用的公钥JKey, 硬件的产生密钥属性...).
 */
public class Mechanism {

	/**
	 * Compared case-insensitively by isDigestabled, so both "sha256" and "SHA-256" count as
	 * digests.
	 */
	private static final String[] DIGESTS = { "MD2", "MD5", "SHA1", "SHA-1", "SHA224", "SHA-224",
			"SHA256", "SHA-256", "SHA384", "SHA-384", "SHA512", "SHA-512", "SM3" };

	/**
	 * Compared with equals, so case matters: "RSA" matches but "rsa" does not.
	 */
	private static final String[] KEYPAIRS = { "RSA", "DSA", "ECDSA", "ECIES", "SM2" };

	private String mechanismType;

	private Object param;

	/**
	 * Defaults to true, so padding stays on unless setPad(false) is called.
	 */
	private boolean pad = true;

	public Mechanism(String mechanismType) {
		this.mechanismType = mechanismType;
	}

	public Mechanism(String mechanismType, Object param) {
		this.mechanismType = mechanismType;
		this.param = param;
	}

	public String getMechanismType() {
		return mechanismType;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	/** 对称加密(SM4)时是否填充 */
	public boolean isPad() {
		return pad;
	}

	public void setPad(boolean pad) {
		this.pad = pad;
	}

	/**
	 * A null type returns false, because equalsIgnoreCase(null) is false for every entry.
	 */
	public boolean isDigestabled() {
		for (String d : DIGESTS) {
			if (d.equalsIgnoreCase(mechanismType)) {
				return true;
			}
		}
		return false;
	}

	/** 签名机制: "xxxwithyyy" 形式, 以及用RSA私钥直接加密的 "RSA/ECB/PKCS1PADDING" */
	public boolean isSignabled() {
		if (mechanismType == null) {
			return false;
		}
		// "with" must appear after position 0. "SM3withSM2Encryption" finds it at 3 and counts as
		// a signature, while a type that starts with "with" gives 0 and does not.
		return mechanismType.toLowerCase().indexOf("with") > 0
				|| mechanismType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING");
	}

	public boolean isGenerateKeyPairabled() {
		for (String k : KEYPAIRS) {
			if (k.equals(mechanismType)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return mechanismType;
	}
	/**
	 * 签名机制 -> 其摘要算法OID (用于构造PKCS#1 DigestInfo); 不认识的机制返回null
	 */
	public static DERObjectIdentifier Sign2DigOid(Mechanism mechanism) {
		if (mechanism == null || mechanism.getMechanismType() == null) {
			return null;
		}
		// Upper-casing lets "sha256WithRSA" and "SHA256withRSA" both hit the SHA256WITH prefix.
		// Hyphenated names such as "SHA-256withRSA" match no prefix and return null.
		String t = mechanism.getMechanismType().toUpperCase();
		if (t.startsWith("MD2WITH")) {
			return PKCSObjectIdentifiers.md2;
		} else if (t.startsWith("MD5WITH")) {
			return PKCSObjectIdentifiers.md5;
		} else if (t.startsWith("SHA1WITH")) {
			return OIWObjectIdentifiers.idSHA1;
		} else if (t.startsWith("SHA224WITH")) {
			return NISTObjectIdentifiers.id_sha224;
		} else if (t.startsWith("SHA256WITH")) {
			return NISTObjectIdentifiers.id_sha256;
		} else if (t.startsWith("SHA384WITH")) {
			return NISTObjectIdentifiers.id_sha384;
		} else if (t.startsWith("SHA512WITH")) {
			return NISTObjectIdentifiers.id_sha512;
		} else if (t.startsWith("SM3WITH")) {
			return PKCSObjectIdentifiers.gm_SM3;
		}
		return null;
	}
}
