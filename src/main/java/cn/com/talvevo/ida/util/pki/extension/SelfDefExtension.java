/*
 * Wraps any DER value as a certificate extension under an OID supplied by the caller, and keeps a
 * type label beside it. getValue renders the value as text according to its runtime DER class.
 * getExtensionValue returns the same object unchanged for encoding.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.DERBoolean;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERString;
import cn.com.talvevo.ida.util.pki.encoders.Hex;

/**
 * 自定义扩展域: 值与值的类型("Boolean", "Integer", "UTF-8 String", "IA5 String", "Printable String",
 * "User Defined").
 */
public class SelfDefExtension extends AbstractStandardExtension {

	private final DERObject data;

	/**
	 * The label is stored as given and only returned by getType; getValue ignores it and goes by
	 * the runtime class of data.
	 */
	private final String type;

	/**
	 * Stays null when the two-argument constructor is used, so getExtensionOID then returns null.
	 */
	private DERObjectIdentifier oid;

	public SelfDefExtension(DERObject data, String type) {
		this.data = data;
		this.type = type;
	}

	public SelfDefExtension(String oid, DERObject data, String type) {
		this(data, type);
		this.oid = new DERObjectIdentifier(oid);
	}

	public String getType() {
		return type;
	}

	/** 值的文本形式; "User Defined" 为十六进制 */
	public String getValue() {
		// The checks run in this order, and an octet string is printed as two hex digits per byte,
		// so 3 bytes give 6 characters. Any other DER class falls back to toString.
		if (data instanceof DERString) {
			return ((DERString) data).getString();
		} else if (data instanceof DERInteger) {
			return ((DERInteger) data).getValue().toString();
		} else if (data instanceof DERBoolean) {
			return String.valueOf(((DERBoolean) data).isTrue());
		} else if (data instanceof DEROctetString) {
			return new String(Hex.encode(((DEROctetString) data).getOctets()));
		}
		return data.toString();
	}

	public DERObjectIdentifier getExtensionOID() {
		return oid;
	}

	public DEREncodable getExtensionValue() {
		return data;
	}
}
