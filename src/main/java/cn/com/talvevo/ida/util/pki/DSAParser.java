/*
 * Converts DSA public keys between a DER SubjectPublicKeyInfo and the bare y value used by
 * hardware. Both directions use the toolkit ASN.1 classes, and each wraps unexpected exceptions in
 * PKIException while letting PKIExceptions pass through unchanged.
 */
package cn.com.talvevo.ida.util.pki;

import java.math.BigInteger;

import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.DSAParameter;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x9.X9ObjectIdentifiers;

/**
 * DSA 公钥在软库格式(DER SubjectPublicKeyInfo)与硬件专用格式(公钥值 y 的无符号大端字节)之间的转换.
 */
class DSAParser {

	/** 标准DSA公钥 -> 硬件格式(y) */
	static byte[] softKey2HardCustomKey(byte[] keyData) throws PKIException {
		try {
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo((ASN1Sequence) Parser.writeBytes2DERObj(keyData));
			BigInteger y = ((DERInteger) spki.getPublicKey()).getValue();
			byte[] b = y.toByteArray();
			// BigInteger.toByteArray adds a leading zero byte when the top bit is set, and
			// dropping it gives unsigned big-endian bytes. Example: y = 0x80 gives {0x00, 0x80},
			// returned as {0x80}. The length check keeps y = 0 as {0x00}.
			if (b[0] == 0 && b.length > 1) {
				byte[] t = new byte[b.length - 1];
				System.arraycopy(b, 1, t, 0, t.length);
				b = t;
			}
			return b;
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8139", "软库密钥转换加密机密钥失败", e);
		}
	}

	/**
	 * 硬件格式 -> 标准DSA公钥
	 * 
	 * @param para
	 *            DSA域参数(DER Dss-Parms), 可为null
	 * @param cert
	 *            未用
	 * @param puk
	 *            公钥值 y (无符号大端)
	 * @param prk
	 *            未用
	 */
	static byte[] customData2SoftPublicKey(byte[] para, byte[] cert, byte[] puk, byte[] prk) throws PKIException {
		try {
			AlgorithmIdentifier algId;
			if (para != null && para.length > 0) {
				DSAParameter p = DSAParameter.getInstance(Parser.writeBytes2DERObj(para));
				algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa, p.getDERObject());
			} else {
				algId = new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa);
			}
			// Signum 1 reads puk as unsigned, so a first byte of 0x80 or higher still gives a
			// positive y. Without para, the algorithm identifier carries no parameters.
			SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(algId, new DERInteger(new BigInteger(1, puk)));
			return Parser.writeDERObj2Bytes(spki);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8138", "加密机密钥转换软库密钥失败", e);
		}
	}
}
