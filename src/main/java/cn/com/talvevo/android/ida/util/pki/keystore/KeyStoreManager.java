/*
 * Manages a password-protected key store file on disk. Each public method loads the whole store
 * from the path, or starts an empty one when no file exists, then reads or changes it and writes
 * the whole store back. Entries are keyed by aliasOf. A key pair made by genP10RequestWithSoftLib
 * and the certificate later passed to setKeyCertWithSoftLib therefore land under the same alias
 * whenever the certificate carries the same public key. The store type and private-key password
 * settings are instance state that every load and store reads afresh, so they must be set before
 * the calls that depend on them.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;

/**
 * 软证书库(密钥库文件, 默认BKS): 产生密钥对与P10请求, 保存CA签发的证书, 读取证书与私钥.
 * <p>
 * 条目别名为公钥(DER SubjectPublicKeyInfo)SHA-1摘要的Base64, 与 CertManager 计算的别名一致.
 * 产生P10时私钥先和一张自签名的占位证书一起保存, CA签发的证书到来后替换占位证书.
 * 私钥口令: UserPrivateKeyPassWord() 之后用 setPrivateKeyPassWord 给出的口令, 否则用密钥库口令.
 */
public class KeyStoreManager {

	/**
	 * Issuer DN of the temporary self-signed certificate. getKeyEntryList hides pending key pairs
	 * by an exact string match against this text, so the DN returned by X509Cert.getIssuer must
	 * compare equal to it for the filter to work.
	 */
	private static final String PLACEHOLDER_ISSUER = "CN=P10 Pending,O=PNXClient";

	/**
	 * Passed to KeyStore.getInstance with the BC provider on every load, so a file written under
	 * one type is parsed with whatever type is set at the next load.
	 */
	private String storeType = "BKS";

	/**
	 * Takes effect only together with a non-null privateKeyPassword; see keyPwd.
	 */
	private boolean usePrivateKeyPassword = false;

	private String privateKeyPassword;

	public KeyStoreManager() {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	public void UserPrivateKeyPassWord() {
		this.usePrivateKeyPassword = true;
	}

	public void setPrivateKeyPassWord(String pwd) {
		this.privateKeyPassword = pwd;
	}

	/**
	 * Chooses the password that protects private key entries. The separate password is used only
	 * when UserPrivateKeyPassWord was called and a password was set; otherwise the store password
	 * is used. Example: flag true but password null falls back to storePwd. A key written under
	 * one choice can only be read back under the same choice.
	 */
	private char[] keyPwd(String storePwd) {
		if (usePrivateKeyPassword && privateKeyPassword != null) {
			return privateKeyPassword.toCharArray();
		}
		return storePwd.toCharArray();
	}

	/**
	 * A path that is not an existing regular file yields a new empty store rather than an error. A
	 * wrong store password on an existing file makes KeyStore.load throw.
	 */
	private KeyStore load(String path, String storePwd) throws Exception {
		KeyStore ks = KeyStore.getInstance(storeType, "BC");
		File f = new File(path);
		if (f.isFile()) {
			InputStream in = new FileInputStream(f);
			try {
				ks.load(in, storePwd.toCharArray());
			} finally {
				in.close();
			}
		} else {
			ks.load(null, null);
		}
		return ks;
	}

	/**
	 * Creates missing parent directories, then replaces the whole file with the current store
	 * contents.
	 */
	private void store(KeyStore ks, String path, String storePwd) throws Exception {
		File f = new File(path);
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(f);
		try {
			ks.store(out, storePwd.toCharArray());
		} finally {
			out.close();
		}
	}

	/**
	 * Each call goes through JCrypto, whose initialize returns at once when the soft library is
	 * already registered, so repeated calls reuse one Session.
	 */
	private static Session session() throws PKIException {
		JCrypto crypto = JCrypto.getInstance();
		crypto.initialize("JSOFT_LIB", null);
		return crypto.openSession("JSOFT_LIB");
	}

	/** 公钥 -> 条目别名 */
	public static String aliasOf(JKey publicKey) throws PKIException {
		// The alias is the Base64 text of the SHA1 digest over the encoded key bytes, so the same
		// public key always maps to the same alias. A 20-byte digest gives a 28-character alias.
		byte[] id = session().digest(new Mechanism("SHA1"), publicKey.getKey());
		return new String(Base64.encode(id));
	}

	/**
	 * Re-parses the JCA certificate from its DER encoding into the toolkit certificate type.
	 */
	private static X509Cert toCert(Certificate c) throws Exception {
		return new X509Cert(c.getEncoded());
	}

	/**
	 * Returns only entries that carry a certificate and whose issuer is not the placeholder.
	 * Entries with no certificate and key pairs still pending are skipped, and an absent file
	 * gives an empty list.
	 */
	public List<KeyEntry> getKeyEntryList(String path, String storePwd) throws Exception {
		KeyStore ks = load(path, storePwd);
		List<KeyEntry> list = new ArrayList<KeyEntry>();
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			Certificate c = ks.getCertificate(alias);
			if (c == null) {
				continue;
			}
			X509Cert cert = toCert(c);
			if (PLACEHOLDER_ISSUER.equals(cert.getIssuer())) {
				// 还在等待CA签发的密钥对
				continue;
			}
			KeyEntry e = new KeyEntry();
			e.setAilas(alias);
			e.setCert(cert);
			list.add(e);
		}
		return list;
	}

	/** 产生密钥对, 保存私钥(占位证书), 返回Base64的P10请求 */
	public String genP10RequestWithSoftLib(String path, String storePwd, String dn, String keyType, int keySize)
			throws Exception {
		Session session = session();
		// A null or empty keyType defaults to RSA.
		String mechType = keyType == null || keyType.length() == 0 ? "RSA" : keyType;
		JKeyPair kp = session.generateKeyPair(new Mechanism(mechType), keySize);
		PKCS10 p10 = new PKCS10(session);
		// Only SM2 gets the SM3 signature name; every other key type is paired with the SHA1 RSA
		// signature name.
		String signAlg = "SM2".equals(mechType) ? "SM3withSM2Encryption" : "SHA1withRSAEncryption";
		// The request is signed with the new private key, which lets the CA check possession of
		// the key that matches the request's public key.
		byte[] req = p10.generateCertificationRequestData_B64(signAlg, dn, kp.getPublicKey(), null, kp.getPrivateKey());

		X509CertGenerator gen = new X509CertGenerator();
		gen.setIssuer(PLACEHOLDER_ISSUER);
		gen.setSubject(dn);
		gen.setNotBefore(new Date());
		// The placeholder is valid for one day: 86400000 ms = 24 × 60 × 60 × 1000.
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(kp.getPublicKey());
		// The serial is the current time in milliseconds, so two requests made in the same
		// millisecond get the same serial.
		gen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
		gen.setSignatureAlg(signAlg);
		// The placeholder is self-signed with the new pair; setKeyEntry requires a certificate
		// chain alongside a private key, and this certificate fills that slot until the issued one
		// arrives.
		X509Cert placeholder = new X509Cert(gen.generateX509Cert(kp.getPrivateKey(), session));

		KeyStore ks = load(path, storePwd);
		// Storing under aliasOf of the public key lets setKeyCertWithSoftLib find this entry
		// later. A key pair whose public key already has an entry would overwrite that entry.
		ks.setKeyEntry(aliasOf(kp.getPublicKey()), Parser.convertPrivateKey(kp.getPrivateKey()), keyPwd(storePwd),
				new Certificate[] { Parser.convertX509Cert2JavaCert(placeholder) });
		store(ks, path, storePwd);
		return new String(req);
	}

	/** 证书库已存在时产生新的P10(旧条目保留) */
	public String genP10Request4UpdateWithSoftLib(String path, String storePwd, String dn, String keyType, int keySize)
			throws Exception {
		// Delegates unchanged; older entries remain because each new key pair gets its own alias.
		return genP10RequestWithSoftLib(path, storePwd, dn, keyType, keySize);
	}

	/**
	 * Returns false without touching the file when the alias is absent; the file is rewritten only
	 * after a deletion.
	 */
	public boolean delAlias(String path, String storePwd, String alias) throws Exception {
		KeyStore ks = load(path, storePwd);
		if (!ks.containsAlias(alias)) {
			return false;
		}
		ks.deleteEntry(alias);
		store(ks, path, storePwd);
		return true;
	}

	/**
	 * Works for both key entries and certificate-only entries; for a key entry KeyStore returns
	 * the first certificate of its chain.
	 */
	public X509Cert getCertEntry(String path, String storePwd, String alias) throws Exception {
		KeyStore ks = load(path, storePwd);
		Certificate c = ks.getCertificate(alias);
		if (c == null) {
			throw new PKIException("8180", "证书库中没有别名 " + alias);
		}
		return toCert(c);
	}

	/** 读取私钥(私钥口令错误时抛异常) */
	public JKey getJKey(String path, String storePwd, String alias) throws Exception {
		KeyStore ks = load(path, storePwd);
		// getKey throws when the key password choice does not match the one used when storing. A
		// missing alias or a certificate-only alias yields no private key and fails the instanceof
		// check.
		Key k = ks.getKey(alias, keyPwd(storePwd));
		if (!(k instanceof PrivateKey)) {
			throw new PKIException("8181", "证书库中没有私钥 " + alias);
		}
		String alg = k.getAlgorithm();
		// Any algorithm name other than RSA or DSA, EC included, becomes ECDSA_Private; the key
		// data is the PKCS#8 encoding from getEncoded.
		String type = "RSA".equals(alg) ? "RSA_Private" : "DSA".equals(alg) ? "DSA_Private" : "ECDSA_Private";
		return new JKey(type, k.getEncoded());
	}

	/** 保存CA签发的证书: 有对应私钥的条目时替换其占位证书, 否则作为信任证书保存 */
	public void setKeyCertWithSoftLib(String path, String storePwd, X509Cert cert) throws Exception {
		KeyStore ks = load(path, storePwd);
		String alias = aliasOf(cert.getPublicKey());
		X509Certificate jc = Parser.convertX509Cert2JavaCert(cert);
		// A key entry under the certificate's alias means the matching private key is in the
		// store. Its chain is replaced by the single issued certificate, which drops the
		// placeholder.
		if (ks.isKeyEntry(alias)) {
			// Reads the private key with the current password choice, which must match the choice
			// used when the entry was written.
			Key k = ks.getKey(alias, keyPwd(storePwd));
			PublicKey pk = jc.getPublicKey();
			if (pk == null) {
				throw new PKIException("8182", "证书公钥无效");
			}
			ks.setKeyEntry(alias, k, keyPwd(storePwd), new Certificate[] { jc });
		} else {
			// With no matching private key, the certificate is stored as a certificate-only entry
			// under the same alias, replacing any earlier certificate entry there.
			ks.setCertificateEntry(alias, jc);
		}
		store(ks, path, storePwd);
	}

	/** 保存私钥与证书链 */
	public void addKeyCertWithPfx(String path, String storePwd, JKey key, X509Cert[] certs) throws Exception {
		KeyStore ks = load(path, storePwd);
		Certificate[] chain = new Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			chain[i] = Parser.convertX509Cert2JavaCert(certs[i]);
		}
		// certs[0] supplies the alias, so it must be the certificate whose public key matches the
		// private key; an empty array fails at that index. The chain keeps the order given.
		ks.setKeyEntry(aliasOf(certs[0].getPublicKey()), Parser.convertPrivateKey(key), keyPwd(storePwd), chain);
		store(ks, path, storePwd);
	}
}
