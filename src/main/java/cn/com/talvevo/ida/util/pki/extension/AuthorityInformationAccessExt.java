/*
 * Wraps a parsed authority information access sequence and presents each access description as
 * "methodOID=location" text. The parsed object is also returned unchanged as the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.AccessDescription;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityInformationAccess;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * 颁发机构信息访问扩展域: 各访问描述 "访问方法OID=位置".
 */
public class AuthorityInformationAccessExt extends AbstractStandardExtension {

	private final AuthorityInformationAccess aia;

	public AuthorityInformationAccessExt(ASN1Sequence data) {
		// Parses the sequence once. Later calls read the parsed object and do not go back to the
		// raw data.
		this.aia = AuthorityInformationAccess.getInstance(data);
	}

	public List<String> getAccessDescriptions() {
		List<String> list = new ArrayList<String>();
		AccessDescription[] ads = aia.getAccessDescriptions();
		for (int i = 0; i < ads.length; i++) {
			// Each entry joins the dotted method OID and the location's name text with "=".
			// Example: a method OID followed by a URI gives "methodOID=uri".
			list.add(ads[i].getAccessMethod().getId() + "=" + ads[i].getAccessLocation().getName().toString());
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.AuthorityInfoAccess;
	}

	public DEREncodable getExtensionValue() {
		return aia;
	}
}
