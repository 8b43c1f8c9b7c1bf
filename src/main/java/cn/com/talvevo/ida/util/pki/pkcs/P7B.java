/*
 * Extracts the certificates carried in a PKCS#7 message. Input that Parser detects as Base64 is
 * decoded, then parsed as a ContentInfo whose content is read as SignedData. Each certificate
 * entry becomes an X509Cert. Any failure other than a PKIException is wrapped in one with code
 * 8160.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import java.util.ArrayList;
import java.util.List;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.cms.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

/**
 * P7B 证书链(PKCS#7 SignedData 只带证书)的解析.
 */
public class P7B {

	/**
	 * @param p7b
	 *            DER或Base64编码的P7B
	 * @return 证书链中的证书, 按报文中的顺序
	 */
	public X509Cert[] parseP7b(byte[] p7b) throws PKIException {
		try {
			byte[] der = Parser.isBase64Encode(p7b) ? Base64.decode(p7b) : p7b;
			ContentInfo ci = ContentInfo.getInstance(Parser.writeBytes2DERObj(der));
			SignedData sd = SignedData.getInstance(ci.getContent());
			ASN1Set set = sd.getCertificates();
			List<X509Cert> list = new ArrayList<X509Cert>();
			// A message without a certificates field gives an empty array, and set entries that
			// are not sequences are skipped silently.
			if (set != null) {
				for (int i = 0; i < set.size(); i++) {
					Object o = set.getObjectAt(i);
					if (o instanceof ASN1Sequence) {
						list.add(new X509Cert(X509CertificateStructure.getInstance(o)));
					}
				}
			}
			return list.toArray(new X509Cert[list.size()]);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8160", "解析P7B证书链失败", e);
		}
	}
}
