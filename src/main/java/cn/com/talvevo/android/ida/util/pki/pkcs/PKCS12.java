/*
 * Reads and writes PKCS#12 files without going through a JCA key store. Reading takes two calls:
 * load keeps the raw bytes and clears earlier results, then decrypt checks the MAC, walks the
 * unencrypted safe contents and fills privateKey and certs, which stay null until decrypt
 * succeeds. Writing builds one shrouded key bag and one certificate bag, each in its own data
 * ContentInfo, wraps both in an AuthenticatedSafe and computes the MAC over its DER bytes with a
 * fresh random salt. The pbe and mac helpers derive keys from the password through the BC
 * provider, which the constructor registers when absent.
 */
package cn.com.talvevo.android.ida.util.pki.pkcs;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.Attribute;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.AuthenticatedSafe;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.CertBag;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.EncryptedPrivateKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.MacData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCS12PBEParams;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.Pfx;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PrivateKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.SafeBag;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.DigestInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x9.X9ObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * PKCS#12(PFX)文件: 读取(load + decrypt)其中的私钥与证书, 或由私钥与证书生成PFX文件.
 * <p>
 * 私钥以 PKCS#8 原样放入 pkcs8ShroudedKeyBag(pbeWithSHAAnd3-KeyTripleDES-CBC 加密), 证书放入 certBag,
 * 整体以 HMAC-SHA1(PKCS#12 口令派生)校验; 私钥不经 JCA KeyFactory, 所以 SM2 私钥也能保存与读取.
 */
public class PKCS12 {

	/**
	 * Used as the algorithm name for both SecretKeyFactory and Cipher and written into the key
	 * bag's AlgorithmIdentifier. decrypt uses this algorithm whatever the key bag of a read file
	 * declares.
	 */
	private static final String KEY_ENC = PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId();

	private static final String SHA1 = "1.3.14.3.2.26";

	/**
	 * Iteration count used for key encryption and MAC in files this class writes; decrypt takes
	 * the counts from the file instead.
	 */
	private static final int ITERATIONS = 1024;

	/**
	 * Set only by load; privateKey and certs hold decrypt's results and are reset to null by each
	 * load.
	 */
	private byte[] pfx;

	private JKey privateKey;

	private X509Cert[] certs;

	public PKCS12() {
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	public void load(byte[] pfx) {
		this.pfx = pfx;
		this.privateKey = null;
		this.certs = null;
	}

	public JKey getPrivateKey() {
		return privateKey;
	}

	public X509Cert[] getCerts() {
		return certs;
	}

	/**
	 * The provider derives the key from the password and applies the salt and iteration count from
	 * the parameter spec; mode selects encryption or decryption.
	 */
	private static byte[] pbe(int mode, byte[] salt, int iterations, char[] password, byte[] data) throws Exception {
		SecretKey k = SecretKeyFactory.getInstance(KEY_ENC, "BC").generateSecret(new PBEKeySpec(password));
		Cipher c = Cipher.getInstance(KEY_ENC, "BC");
		c.init(mode, k, new PBEParameterSpec(salt, iterations));
		return c.doFinal(data);
	}

	/**
	 * Derives the MAC key from the password, salt and iteration count and returns the MAC over
	 * data; decrypt compares this against the digest stored in the file.
	 */
	private static byte[] mac(byte[] salt, int iterations, char[] password, byte[] data) throws Exception {
		SecretKey k = SecretKeyFactory.getInstance(SHA1, "BC").generateSecret(new PBEKeySpec(password));
		Mac m = Mac.getInstance(SHA1, "BC");
		m.init(k, new PBEParameterSpec(salt, iterations));
		return m.doFinal(data);
	}

	/** PKCS#8 私钥 -> 工具包密钥类型 */
	static String keyType(byte[] pkcs8) throws PKIException {
		// Reads only the algorithm identifier of the PKCS#8 structure. EC keys are told apart by
		// their parameters: the SM2 curve OID gives SM2_Private, while any other or absent
		// parameter gives ECDSA_Private. Unknown algorithms throw.
		PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence) Parser.writeBytes2DERObj(pkcs8));
		DERObjectIdentifier alg = info.getAlgorithmId().getObjectId();
		if (alg.equals(PKCSObjectIdentifiers.rsaEncryption)) {
			return "RSA_Private";
		} else if (alg.equals(X9ObjectIdentifiers.id_dsa)) {
			return "DSA_Private";
		} else if (alg.equals(PKCSObjectIdentifiers.ecEncryption)) {
			Object p = info.getAlgorithmId().getParameters();
			if (p instanceof DERObjectIdentifier && PKCSObjectIdentifiers.gm_SM2.equals(p)) {
				return "SM2_Private";
			}
			return "ECDSA_Private";
		}
		throw new PKIException("8172", "PFX中的私钥算法不支持 " + alg.getId());
	}

	/** 用口令解开已载入的PFX(先校验MAC, 口令错误时失败), 取私钥与证书 */
	public void decrypt(char[] password) throws PKIException {
		// Fails before any parsing when load was never called or was given null.
		if (pfx == null) {
			throw new PKIException("8170", "未载入PFX");
		}
		try {
			Pfx p = new Pfx((ASN1Sequence) Parser.writeBytes2DERObj(pfx));
			ContentInfo authSafe = p.getAuthSafe();
			byte[] data = ((ASN1OctetString) authSafe.getContent()).getOctets();
			MacData md = p.getMacData();
			// A file without MacData is accepted with no password check at this point; a wrong
			// password then shows up only when the key bag is decrypted.
			if (md != null) {
				byte[] expected = mac(md.getSalt(), md.getIterationCount().intValue(), password, data);
				// A mismatch is reported as a wrong password or damaged file, since the two cannot
				// be told apart from the MAC alone.
				if (!MessageDigest.isEqual(expected, md.getMac().getDigest())) {
					throw new PKIException("8175", "PFX口令错误或文件损坏");
				}
			}
			AuthenticatedSafe safe = new AuthenticatedSafe((ASN1Sequence) Parser.writeBytes2DERObj(data));
			JKey key = null;
			List<X509Cert> list = new ArrayList<X509Cert>();
			ContentInfo[] infos = safe.getContentInfo();
			for (int i = 0; i < infos.length; i++) {
				if (!infos[i].getContentType().equals(PKCSObjectIdentifiers.data)) {
					continue; // encryptedData safes (other tools' certificate bags) are not read
				}
				ASN1Sequence bags = (ASN1Sequence) Parser.writeBytes2DERObj(((ASN1OctetString) infos[i].getContent())
						.getOctets());
				for (int j = 0; j < bags.size(); j++) {
					SafeBag bag = new SafeBag((ASN1Sequence) bags.getObjectAt(j));
					// Only the first shrouded key bag is used; later ones are skipped because key
					// is no longer null.
					if (bag.getBagId().equals(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag) && key == null) {
						EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo((ASN1Sequence) bag.getBagValue());
						PKCS12PBEParams params = new PKCS12PBEParams((ASN1Sequence) epki.getEncryptionAlgorithm()
								.getParameters());
						// The bag's own salt and iteration count are used, so files written with
						// counts other than ITERATIONS still decrypt.
						byte[] pkcs8 = pbe(Cipher.DECRYPT_MODE, params.getIV(), params.getIterations().intValue(),
								password, epki.getEncryptedData());
						key = new JKey(keyType(pkcs8), pkcs8);
					} else if (bag.getBagId().equals(PKCSObjectIdentifiers.certBag)) {
						CertBag cb = new CertBag((ASN1Sequence) bag.getBagValue());
						// Certificate bags of other types are skipped; X.509 certificates are
						// collected in file order.
						if (cb.getCertId().equals(PKCSObjectIdentifiers.x509Certificate)) {
							byte[] der = ((ASN1OctetString) cb.getCertValue()).getOctets();
							list.add(new X509Cert(X509CertificateStructure.getInstance(Parser.writeBytes2DERObj(der))));
						}
					}
				}
			}
			// A file with certificates but no key bag is rejected, and privateKey and certs keep
			// their current values.
			if (key == null) {
				throw new PKIException("8171", "PFX中没有私钥");
			}
			privateKey = key;
			certs = list.toArray(new X509Cert[list.size()]);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8172", "解析PFX失败", e);
		}
	}

	/** 生成PFX编码 */
	public byte[] generatePfx(JKey key, X509Cert cert, char[] password) throws PKIException {
		try {
			SecureRandom random = new SecureRandom();
			// The localKeyId is the SHA-1 of the certificate DER. The same attribute set is
			// attached to both bags, which pairs the key with its certificate for readers.
			byte[] localKeyId = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
			DERSet attrs = new DERSet(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, new DERSet(
					new DEROctetString(localKeyId))));

			// One fresh 20-byte random salt is drawn for the key and another for the MAC, so two
			// files built from the same inputs differ.
			byte[] keySalt = new byte[20];
			random.nextBytes(keySalt);
			// The key bytes are encrypted as given, so key.getKey() must already be a PKCS#8
			// encoding.
			byte[] encKey = pbe(Cipher.ENCRYPT_MODE, keySalt, ITERATIONS, password, key.getKey());
			EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(
					PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC, new PKCS12PBEParams(keySalt, ITERATIONS)
							.getDERObject()), encKey);
			SafeBag keyBag = new SafeBag(PKCSObjectIdentifiers.pkcs8ShroudedKeyBag, epki.getDERObject(), attrs);

			CertBag cb = new CertBag(PKCSObjectIdentifiers.x509Certificate, new DEROctetString(cert.getEncoded()));
			SafeBag certBag = new SafeBag(PKCSObjectIdentifiers.certBag, cb.getDERObject(), attrs);

			ContentInfo keyInfo = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(Parser
					.writeDERObj2Bytes(new DERSequence(keyBag))));
			ContentInfo certInfo = new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(Parser
					.writeDERObj2Bytes(new DERSequence(certBag))));
			// The MAC covers exactly these DER bytes, which also become the octets of the outer
			// ContentInfo; decrypt recomputes it over the same octets.
			byte[] safe = Parser.writeDERObj2Bytes(new AuthenticatedSafe(new ContentInfo[] { keyInfo, certInfo }));

			byte[] macSalt = new byte[20];
			random.nextBytes(macSalt);
			byte[] m = mac(macSalt, ITERATIONS, password, safe);
			// The digest algorithm in MacData is recorded with an explicit NULL parameter.
			MacData md = new MacData(new DigestInfo(new AlgorithmIdentifier(new DERObjectIdentifier(SHA1), new DERNull()),
					m), macSalt, ITERATIONS);
			Pfx p = new Pfx(new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(safe)), md);
			return Parser.writeDERObj2Bytes(p);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8174", "生成PFX失败", e);
		}
	}

	/**
	 * 生成PFX文件
	 * 
	 * @param key
	 *            私钥(PKCS#8)
	 * @param cert
	 *            证书
	 * @param password
	 *            PFX口令
	 * @param path
	 *            文件路径
	 */
	public void generatePfxFile(JKey key, X509Cert cert, char[] password, String path) throws PKIException {
		// The encoding is built completely before the file is opened, so a generation failure
		// leaves an existing file untouched. Write failures use the same code as generation
		// failures.
		byte[] data = generatePfx(key, cert, password);
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new PKIException("8174", "生成PFX文件失败", e);
		}
	}

}
