/*
 * Manages keys and certificates on a hardware card. The constructor initialises a software library
 * and a hardware library, then opens a hardware session that every later method uses. A
 * certificate, its public key and its private key are linked by a shared CKID byte string, usually
 * a random UUID. Key generation creates an RSA pair on the card and returns a Base64 PKCS#10
 * request. Finalize releases the hardware library that the constructor initialised.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.android.ida.util.pki.cipher.JKey_Android;
import cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib;
import cn.com.talvevo.android.ida.util.pki.cipher.param.GenKeyAttribute_Android;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;

import java.util.List;
import java.util.UUID;

public class HardCardManager {

	private JCrypto jcrypto;

	private String cfg;

	/**
	 * Typed as JExtCardLib because the card-specific object creation, deletion, signing and PIN
	 * calls are made on it.
	 */
	JExtCardLib session = null;

	public HardCardManager() throws Exception {
		cfg = "PKITOOL";
		jcrypto = JCrypto.getInstance();
		JITLOG.LOG(" HardCardManager构造函数......begin");
		JITLOG.LOG("jcrypto 初始化软库");
		// The software library is initialised first; ImportPFXCert later opens a session on it to
		// verify signatures.
		jcrypto.initialize("JSOFT_LIB", null);

		JITLOG.LOG("jcrypto 初始化硬库");
		jcrypto.initialize("JHARD_ANDROID", cfg);

		// A null session becomes a PKIException, so a constructed manager always holds a non-null
		// session.
		session = (JExtCardLib) jcrypto.openSession("JHARD_ANDROID", cfg);

		if (session == null) {
			JITLOG.LOG(" HardCardManager构造函数......异常.  jcrypto.openSession(JCrypto.JHARD_ANDROID, cfg) == null");
			throw new PKIException("HardCardManager create session error!");
		}
		this.cfg = cfg;

		JITLOG.LOG(" HardCardManager构造函数......end");
	}

	/**
	 * 产生密钥对，并生成P10 证书请求
	 * 
	 * @param label
	 *            证书标识
	 * @param keyType
	 *            密钥类型 (仅支持RSA)
	 * @param keyLength
	 *            密钥长度
	 * @return P10RequestData 证书请求数据
	 * @throws Exception
	 */
	public P10RequestData genP10Request(String label, String keyType, int keyLength) throws Exception {
		JITLOG.LOG("函数开始");

		// Each new request gets a fresh random UUID as its CKID, and the CKID is returned in the
		// P10RequestData so the issued certificate can later be imported under it.
		String ckid = UUID.randomUUID().toString();

		JITLOG.LOG("产生CKID号：{0}", ckid);

		P10RequestData p10data = genP10Request(ckid, label, keyType, keyLength);

		JITLOG.LOG("函数结束");

		return p10data;
	}

	/**
	 * 产生密钥对，并生成P10 证书请求
	 * 
	 * @param oldCkid
	 *            原证书的ckid
	 * @param label
	 *            证书标识
	 * @param keyType
	 *            密钥类型 (仅支持RSA)
	 * @param keyLength
	 *            密钥长度
	 * @return P10RequestData 证书请求数据
	 * @throws Exception
	 */
	public P10RequestData genP10Request4Update(String oldCkid, String label, String keyType, int keyLength) throws Exception {
		JITLOG.LOG("函数开始");
		// Only an RSA pair can be generated, so any other type returns null before anything is
		// removed.
		if (!keyType.equalsIgnoreCase("RSA")) {
			return null;
		}
		// The key pair is removed before the certificate, and both removals must succeed; a
		// failure at either step returns null before any new key is generated.
		boolean b = DestroyKeyPair(oldCkid);
		if (!b) {
			JITLOG.LOG("根据CKID 删除密钥对失败，CKID号：{0}", oldCkid);
			return null;
		}

		b = DestroyCert(oldCkid);
		if (!b) {
			JITLOG.LOG("根据CKID 删除证书失败 ，CKID号：{0}", oldCkid);
			return null;
		}
		// The new pair reuses oldCkid, so the returned request carries the same CKID as the
		// replaced certificate.
		P10RequestData p10data = genP10Request(oldCkid, label, keyType, keyLength);

		JITLOG.LOG("函数结束");

		return p10data;
	}

	/**
	 * 导入证书
	 * 
	 * @param ckid
	 *            CKID
	 * @param cert
	 *            X509Cert 证书
	 * @return boolean 成功true，失败false
	 * @throws Exception
	 */
	public boolean ImportCert(String ckid, X509Cert cert) throws Exception {
		JITLOG.LOG("函数开始");

		JITLOG.LOG("CKID:{0} ,cert subject:{1}", ckid, cert.getSubject());

		// Only a certificate object is created here, so the certificate joins whatever key objects
		// already sit under the same CKID.
		if (!session.createCertObject(cert.getSubject().getBytes(), cert.getEncoded(), ckid.getBytes())) {
			JITLOG.LOG("函数结束，失败");
			return false;
		}
		JITLOG.LOG("函数结束，成功");
		return true;
	}

	/**
	 * 导入证书
	 * 
	 * @param cert
	 *            X509Cert 证书
	 * @return boolean 成功true，失败false
	 * @throws Exception
	 */
	public boolean ImportCert(X509Cert cert) throws Exception {
		JITLOG.LOG("函数开始");
		// A random CKID with the subject as label links the certificate and its public key; no
		// private key is stored.
		byte[] ckid = UUID.randomUUID().toString().getBytes();
		byte[] label = cert.getSubject().getBytes();
		JITLOG.LOG("CKID:{0} ,lable:{1}", new String(ckid), cert.getSubject());
		if (!session.createCertObject(label, cert.getEncoded(), ckid)) {
			JITLOG.LOG("函数结束，创建证书对象失败");
			return false;
		}
		if (!session.createPublicKeyObject(ckid, label, cert.getPublicKey())) {
			JITLOG.LOG("函数结束，创建证书公钥对象失败");
			return false;
		}

		JITLOG.LOG("函数结束，成功");
		return true;
	}

	/**
	 * 导入公钥和私钥
	 * 
	 * @param ckid
	 *            CKID
	 * @param label
	 *            label
	 * @param pubKey
	 *            公钥
	 * @param priKey
	 *            私钥
	 * @return boolean 成功true，失败false
	 * @throws Exception
	 */
	public boolean ImportCertKey(String ckid,String label, JKey pubKey,JKey priKey) throws Exception {
		JITLOG.LOG("函数开始");
		// The public key is stored before the private key, both under the same CKID and label; the
		// first failure returns false.
		if (!session.createPublicKeyObject(ckid.getBytes(), label.getBytes(), pubKey)) {
			JITLOG.LOG("函数结束，创建证书公钥对象失败。CKID:{0} ,lable:{1}", ckid, label);
			return false;
		}
		if (!session.createPrivateKeyObject(ckid.getBytes(), label.getBytes(), priKey)) {
			JITLOG.LOG("函数结束，创建证书私钥对象失败。CKID:{0} ,lable:{1}", ckid, label);
			return false;
		}

		JITLOG.LOG("函数结束，成功");
		return true;
	}

	/**
	 * 导入PFX证书
	 * 
	 * @param pfx
	 *            pfx
	 * @param pfxPassword
	 *            pfx 密码
	 * @return boolean 成功true，失败false
	 * @throws Exception
	 */
	public boolean ImportPFXCert(byte[] pfx, String pfxPassword) throws Exception {
		JITLOG.LOG("函数开始");

		Session sessionSoft = jcrypto.openSession("JSOFT_LIB");
		JITLOG.LOG("打开软库成功");
		// Fixed sample bytes are signed with the PFX private key, and each certificate's public
		// key is then tested against that signature.
		byte[] toSign = "示例科技有限公司SAMPLE000".getBytes();

		PKCS12 secretStore = new PKCS12();
		// load must come before decrypt, and decrypt must come before the key and certificates can
		// be read.
		secretStore.load(pfx);
		secretStore.decrypt(pfxPassword.toCharArray());
		JKey key = secretStore.getPrivateKey();
		X509Cert[] certs = secretStore.getCerts();

		if (key.getKey() == null) {
			JITLOG.LOG("函数结束，在pfx中获取私钥失败");
			return false;
		}
		JITLOG.LOG("在pfx中获取证书和私钥成功");

		// Signing here runs through the card session, so the private key is first stored as a card
		// object under a temporary CKID with an empty label.
		byte[] tempCKID = UUID.randomUUID().toString().getBytes();
		if (!session.createPrivateKeyObject(tempCKID, "".getBytes(), key)) {
			JITLOG.LOG("函数结束，导入私钥失败");
			return false;
		}
		// This JKey carries the temporary CKID bytes rather than key material, and its type marks
		// it as a reference to the card object.
		JKey tempKey = new JKey(JKey_Android.RSA_PRV_KEY_CKID, tempCKID);
		Mechanism signMech = new Mechanism("SHA1withRSAEncryption");
		byte[] signature = session.sign(signMech, tempKey, toSign);

		JITLOG.LOG("用私钥做签名成功");
		boolean returnTag = false;
		X509Cert cert = null;
		// Every certificate in the PFX is stored with its own random CKID and public key, whether
		// or not it matches the private key.
		for (int i = 0; i < certs.length; i++) {
			cert = certs[i];
			byte[] ckid = UUID.randomUUID().toString().getBytes();
			byte[] label = cert.getSubject().getBytes();
			JITLOG.LOG("产生CKID : {0} , lable : {1}", new String(ckid), cert.getSubject());
			if (!session.createCertObject(label, cert.getEncoded(), ckid)) {
				JITLOG.LOG("函数结束，导入证书失败");
				return false;
			}
			if (!session.createPublicKeyObject(ckid, label, cert.getPublicKey())) {
				JITLOG.LOG("函数结束，导入公钥失败");
				return false;
			}
			// 验证签名，匹配私钥的证书再导入私钥
			if (sessionSoft.verifySign(signMech, cert.getPublicKey(), toSign, signature)) {
				if (!session.createPrivateKeyObject(ckid, label, key)) {
					JITLOG.LOG("函数结束，导入私钥失败");
					return false;
				}
				returnTag = true;
			}
		}

		// The temporary private key object is removed once matching is done; the result of the
		// removal is not checked.
		DestroyKeyPair(new String(tempCKID));
		JITLOG.LOG("函数结束，成功");
		// True if at least one certificate matched; with no match, the certificates and public
		// keys stay on the card but false is returned.
		return returnTag;
	}

	/**
	 * 销毁密钥对
	 * 
	 * @param ckid
	 *            CKID
	 * @return boolean true 成功，false失败
	 * @throws Exception
	 */
	public boolean DestroyKeyPair(String ckid) throws Exception {
		JITLOG.LOG("函数开始");
		GenKeyAttribute_Android attribute = new GenKeyAttribute_Android();
		// The pair is addressed through an RSA Mechanism whose attribute carries the CKID, the
		// same form genP10Request uses to create it.
		attribute.setUserCKID(true);
		attribute.setCkID(ckid);
		Mechanism gMech = new Mechanism("RSA", attribute);

		boolean ret = session.DestroyKeyPair(gMech);
		JITLOG.LOG("函数结束，{0}", ret ? "成功" : "失败");
		return ret;
	}

	/**
	 * 根据 CKID 删除证书
	 * 
	 * @param ckid
	 *            CKID
	 * @return boolean 成功true，失败false
	 * @throws Exception
	 */
	public boolean DestroyCert(String ckid) throws Exception {
		JITLOG.LOG("函数开始");

		// Only the CKID bytes identify the certificate; the label argument is null.
		boolean ret = session.destroyCertObject(null, ckid.getBytes());
		JITLOG.LOG("函数结束，{0}", ret ? "成功" : "失败");
		return ret;
	}

	/**
	 * 获取硬件中所有证书
	 * 
	 * @return List<KeyEntry> 证书列表
	 * @throws Exception
	 */
	public List<KeyEntry> getCerts() throws Exception {
		JITLOG.LOG("函数开始");
		List<KeyEntry> certs = session.getCerts();
		JITLOG.LOG("函数结束,成功");
		return certs;
	}

	/**
	 * 用户密码修改
	 * 
	 * @param oldPin
	 *            原密码
	 * @param newPin
	 *            新密码
	 * @return boolean 成功true，失败false
	 * @throws Exception
	 */
	public boolean ChangePin(String oldPin, String newPin) throws Exception {
		JITLOG.LOG("函数开始");
		// Both PINs are converted to bytes with the platform default charset.
		boolean ret = session.ChangePin(oldPin.getBytes(), newPin.getBytes());
		JITLOG.LOG("函数结束，{0}", ret ? "成功" : "失败");
		return ret;
	}

	private P10RequestData genP10Request(String ckid, String label, String keyType, int keyLength) throws Exception {
		JITLOG.LOG("函数开始");
		// 生成密钥对
		if (keyType.equalsIgnoreCase("RSA")) {
			GenKeyAttribute_Android attribute = new GenKeyAttribute_Android();
			attribute.setUserCKID(true);
			attribute.setCkID(ckid);
			attribute.setCkLable(label);
			Mechanism gMech = new Mechanism("RSA", attribute);

			JITLOG.LOG("构建RSA算法 属性 成功");
			// The pair is generated on the card under the given CKID and label.
			JKeyPair jkp = session.generateKeyPair(gMech, keyLength);
			JITLOG.LOG("产生RSA密钥成功");
			JKey tmpSignPub = jkp.getPublicKey();
			JKey tmpSignPrv = jkp.getPrivateKey();
			// 产生P10
			PKCS10 pkcs10 = new PKCS10(session);
			byte[] p10Request = pkcs10.generateCertificationRequestData_B64("SHA1withRSAEncryption", label, tmpSignPub, null, tmpSignPrv);

			JITLOG.LOG("产生证书请求成功");
			P10RequestData p10data = new P10RequestData();
			// The Base64 bytes become a String and are stored together with the CKID.
			p10data.setP10Request(new String(p10Request));
			p10data.setCKID(ckid);

			JITLOG.LOG("产生证书p10请求成功");
			JITLOG.LOG("函数结束，成功");
			return p10data;
		} else {
			JITLOG.LOG("函数结束，失败。不是RSA密钥");
		}

		return null;
	}

	/**
	 * 释放资源
	 * 
	 * @throws Exception
	 */
	public boolean Finalize() throws Exception {
		JITLOG.LOG("函数开始");
		// Uses the same cfg as the constructor; the software library is not finalized here.
		boolean b = jcrypto.finalize("JHARD_ANDROID", cfg);
		JITLOG.LOG("函数结束，{0}", b ? "成功" : "失败");
		return b;
	}
}
