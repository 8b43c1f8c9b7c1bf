/*
 * Holds a public and a private JKey, as returned by Session.generateKeyPair; both are fixed at
 * construction, with no setters and no null checks.
 */
package cn.com.talvevo.ida.util.pki.cipher;

/**
 * 非对称密钥对.
 */
public class JKeyPair {

	private JKey publicKey;

	private JKey privateKey;

	public JKeyPair(JKey publicKey, JKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public JKey getPublicKey() {
		return publicKey;
	}

	public JKey getPrivateKey() {
		return privateKey;
	}
}
