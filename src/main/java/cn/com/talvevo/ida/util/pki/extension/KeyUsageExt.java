/*
 * Keeps key usage as an int bit mask. Usage names are mapped to KeyUsage bit constants through the
 * two parallel arrays NAMES and BITS. The mask is filled either from a decoded bit string or by
 * addKeyUsage calls, and a new KeyUsage is built from it for encoding.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.KeyUsage;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 密钥用法扩展域. 用法名: digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment,
 * keyAgreement, keyCertSign, cRLSign, encipherOnly, decipherOnly.
 */
public class KeyUsageExt extends AbstractStandardExtension {

	/**
	 * NAMES[i] and BITS[i] must stay in step. Adding or reordering one array without the other
	 * breaks lookups, and the order here is also the order getKeyUsage lists names.
	 */
	private static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private static final int[] BITS = { KeyUsage.digitalSignature, KeyUsage.nonRepudiation, KeyUsage.keyEncipherment,
			KeyUsage.dataEncipherment, KeyUsage.keyAgreement, KeyUsage.keyCertSign, KeyUsage.cRLSign,
			KeyUsage.encipherOnly, KeyUsage.decipherOnly };

	/**
	 * A new instance starts with no usages, so encoding it gives an empty KeyUsage.
	 */
	private int usage = 0;

	public KeyUsageExt() {
	}

	public KeyUsageExt(DERBitString data) {
		byte[] b = data.getBytes();
		// The first byte is the low 8 bits of the mask and the second byte is shifted into bits
		// 8-15. Example: bytes {0x86, 0x80} give 0x8086. Bytes beyond the second are ignored, and
		// empty input gives 0.
		usage = b.length > 0 ? (b[0] & 0xff) : 0;
		if (b.length > 1) {
			usage |= (b[1] & 0xff) << 8;
		}
	}

	/** 加一种用法(用法名见类说明) */
	public void addKeyUsage(String name) throws PKIException {
		for (int i = 0; i < NAMES.length; i++) {
			// Name matching ignores case. Adding the same usage twice leaves the mask unchanged,
			// because the bit is OR-ed in.
			if (NAMES[i].equalsIgnoreCase(name)) {
				usage |= BITS[i];
				return;
			}
		}
		// Unknown names throw, unlike hasKeyUsage, which returns false for them.
		throw new PKIException("8510", "不支持的密钥用法 " + name);
	}

	public boolean hasKeyUsage(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				return (usage & BITS[i]) != 0;
			}
		}
		return false;
	}

	public List<String> getKeyUsage() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < NAMES.length; i++) {
			// Walks the fixed NAMES order, so the output order does not depend on the order in
			// which usages were added.
			if ((usage & BITS[i]) != 0) {
				list.add(NAMES[i]);
			}
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.KeyUsage;
	}

	public DEREncodable getExtensionValue() {
		return new KeyUsage(usage);
	}

	public String toString() {
		return getKeyUsage().toString();
	}
}
