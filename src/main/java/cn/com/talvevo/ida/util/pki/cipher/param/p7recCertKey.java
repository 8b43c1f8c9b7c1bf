/*
 * Pairs one envelope recipient's certificate with the private JKey given at construction. outKey
 * starts null and is the only field that can change afterwards, through setOutKey.
 */
package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * 数字信封的一个接收者: 接收者证书与解密用的私钥; 解开信封后 outKey 为取出的对称会话密钥.
 */
public class p7recCertKey {

	private JKey key;

	private X509Cert cert;

	private JKey outKey;

	public p7recCertKey(JKey key, X509Cert cert) {
		this.key = key;
		this.cert = cert;
	}

	public JKey getKey() {
		return key;
	}

	public X509Cert getCert() {
		return cert;
	}

	public JKey getOutKey() {
		return outKey;
	}

	public void setOutKey(JKey outKey) {
		this.outKey = outKey;
	}
}
