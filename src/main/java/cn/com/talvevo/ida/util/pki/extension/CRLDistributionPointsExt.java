/*
 * Reads the CRL distribution points extension and flattens the full names of all points into one
 * list of strings. The parsed object is also returned as the value to encode.
 */
package cn.com.talvevo.ida.util.pki.extension;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.CRLDistPoint;
import cn.com.talvevo.ida.util.pki.asn1.x509.DistributionPoint;
import cn.com.talvevo.ida.util.pki.asn1.x509.DistributionPointName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralNames;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

/**
 * CRL分布点扩展域: 各分布点的全名(通常为CRL下载地址).
 */
public class CRLDistributionPointsExt extends AbstractStandardExtension {

	private final CRLDistPoint points;

	public CRLDistributionPointsExt(ASN1Sequence data) {
		this.points = CRLDistPoint.getInstance(data);
	}

	public List<String> getDistributionPoints() {
		List<String> list = new ArrayList<String>();
		// Points appear in sequence order. Within each point, the names keep their GeneralNames
		// order.
		DistributionPoint[] dps = points.getDistributionPoints();
		for (int i = 0; i < dps.length; i++) {
			DistributionPointName dpn = dps[i].getDistributionPoint();
			// Points with no distribution point name, or with a name relative to the CRL issuer,
			// add nothing to the list.
			if (dpn != null && dpn.getType() == DistributionPointName.FULL_NAME) {
				GeneralName[] names = GeneralNames.getInstance(dpn.getName()).getNames();
				for (int j = 0; j < names.length; j++) {
					// Only the name value's toString is added, without its GeneralName type, so
					// URIs and directory names look alike.
					list.add(names[j].getName().toString());
				}
			}
		}
		return list;
	}

	public DERObjectIdentifier getExtensionOID() {
		return X509Extensions.CRLDistributionPoints;
	}

	public DEREncodable getExtensionValue() {
		return points;
	}
}
