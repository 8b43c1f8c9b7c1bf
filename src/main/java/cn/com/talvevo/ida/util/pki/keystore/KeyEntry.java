/*
 * Mutable holder pairing an alias with a certificate and a key. The PKCS#7 signing code uses
 * getKey as the signing key and getCert as the signer certificate. The alias is what the key store
 * handler looks entries up by.
 */
package cn.com.talvevo.ida.util.pki.keystore;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * 证书库条目: 别名、证书与对应的私钥(只取公钥时私钥为null).
 */
public class KeyEntry {

	private String ailas;

	private X509Cert cert;

	private JKey key;

	public KeyEntry() {
	}

	public KeyEntry(String ailas, JKey key, X509Cert cert) {
		this.ailas = ailas;
		this.key = key;
		this.cert = cert;
	}

	public String getAilas() {
		return ailas;
	}

	public void setAilas(String ailas) {
		this.ailas = ailas;
	}

	public X509Cert getCert() {
		return cert;
	}

	public void setCert(X509Cert cert) {
		this.cert = cert;
	}

	public JKey getKey() {
		return key;
	}

	public void setKey(JKey key) {
		this.key = key;
	}
}
