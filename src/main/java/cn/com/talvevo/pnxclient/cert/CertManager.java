/*
 * Requests, stores, lists, deletes, re-protects, exports and imports user certificates, keeping
 * RSA material in the key store behind keyStoreHandler and SM2 material as paired .p12 and .cer
 * files in the cache directory. A certificate request builds a PKCS#10 from a new key pair,
 * derives the alias as the Base64 SHA-1 digest of the public key, posts the request to the RA,
 * parses the returned P7B chain, and saves only the chain member whose public key digest equals
 * that alias. Every protected operation starts with reset() and, on failure, records an error code
 * through setErrorCode before throwing PNXClientException. Maintenance operations check for an SM2
 * .p12 file under the given alias first, and use the key store only when no such file exists.
 */
package cn.com.talvevo.pnxclient.cert;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.extension.AuthorityKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.KeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.SubjectKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.P7B;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.net.MessageAssembly;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 证书管理类外观模式
 * 
 */
public class CertManager extends BaseManager {

	/**
	 * Package-private, so instances come from classes in this package such as CertSupport.
	 */
	CertManager() {
	}

	/**
	 * 请求证书
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param caIp
	 *            RA服务器地址
	 * @param caPort
	 *            RA服务器端口
	 * @return 是否下载成功
	 * @throws PNXClientException
	 */
	protected boolean genRSACert(String username, String password, String caIp,
			int caPort) throws PNXClientException {
		// Clears state left by an earlier call so any error code seen afterwards comes from this
		// request.
		reset();
		// Declared outside the try so the finally block can delete a key entry created by
		// genRSAP10 when no certificate gets saved.
		String p10Alias = null;
		boolean saved = false;
		try {
			// The private key password is set before the P10 is generated, so the new key pair is
			// stored under this password.
			keyStoreHandler.setPrivateKeyPassWord(password);
			// 封装P10
			P10RequestData p10RequestData = genRSAP10(username, 1024);
			String p10Request = p10RequestData.getP10Request();

			// 证书库所用别名
			p10Alias = genP10Alias(p10Request);

			// 请求CA，获取证书链
			X509Cert[] certificates = requestCertsFromCA(username, p10Request,
					caIp, caPort);

			// 保存证书
			if (!CommonUtil.isEmpty(certificates)) {
				// Saves under the CKID from the P10 data rather than under p10Alias; saved is set
				// right after so the finally block keeps the entry.
				saveRSACert(certificates, p10Alias, p10RequestData.getCKID());
				saved = true;
				return true;
			}
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("A00112");
			throw new PNXClientException("A00112", e);
		} catch (Exception e) {
			Log.e("Exception", "request RSA cert error", e);
			setErrorCode("A00103");
			throw new PNXClientException("A00103", e);
		} finally {
			// 证书请求失败，需要删除证书库所用别名
			if(!saved && p10Alias != null){
				// Runs on every exit without a save: an empty or null chain from the CA, or any
				// exception. deleteCert finds no .p12 for this raw alias and removes the key store
				// entry instead.
				deleteCert(p10Alias);
			}
		}
		// Reached when requestCertsFromCA returned null or an empty array; its error code is
		// already set.
		return false;
	}

	/**
	 * 本地生成测试设备证书
	 * 
	 * @param dn
	 * @param pubKey
	 * @return
	 * @throws Exception
	 */
	private X509Cert genCert(String dn, JKey pubKey) throws Exception {
		// 生成证书
		X509CertGenerator certGenerator = new X509CertGenerator();
		// 颁发人dn信息
		String issuerDN = "CN=idaCert,C=CN";
		// The issuer DN, issuer ID, serial and subject ID below are fixed, so every certificate
		// made here carries the same values.
		String issuerUID = "1111111";

		certGenerator.setIssuer(issuerDN);
		certGenerator.setIssuerUniqueID(issuerUID.getBytes());

		// 设置证书失效时间
		certGenerator.setNotAfter(new Date(System.currentTimeMillis() + 86400000));
		// 设置生效时间
		certGenerator.setNotBefore(new Date());// 生效时间一定是当前时间，不能设置为后一天
		// The validity set just above runs from now to 86,400,000 ms (24 hours) later, and
		// notBefore is the current time.
		certGenerator.setPublicKey(pubKey);

		// 设置证书序列号.必须是唯一的
		String serialNumber = "1234567812345678";
		// The serial string is read as hexadecimal and reused at 185 as the authority certificate
		// serial.
		BigInteger bigSerialNumber = new BigInteger(serialNumber, 16);
		certGenerator.setSerialNumber(bigSerialNumber);

		// 信息摘要算法
		certGenerator.setSignatureAlg("SHA1withRSAEncryption");

		// 主题名称
		certGenerator.setSubject(dn);

		// 主题唯一标识
		certGenerator.setSubjectUniqueID("2222222".getBytes());

		// 构建证书扩展
		// 密钥用法
		KeyUsageExt keyUsage = new KeyUsageExt();
		keyUsage.setCritical(false);
		// All nine key usage bits are added, so the certificate allows every usage.
		keyUsage.addKeyUsage("cRLSign");
		keyUsage.addKeyUsage("dataEncipherment");
		keyUsage.addKeyUsage("decipherOnly");
		keyUsage.addKeyUsage("digitalSignature");
		keyUsage.addKeyUsage("encipherOnly");
		keyUsage.addKeyUsage("keyAgreement");
		keyUsage.addKeyUsage("keyCertSign");
		keyUsage.addKeyUsage("keyEncipherment");
		keyUsage.addKeyUsage("nonRepudiation");

		// Extensions go into a raw Vector in order: key usage, subject key identifier, then
		// authority key identifier.
		Vector vec = new Vector();
		vec.add(keyUsage);

		// 主体密钥标识符
		SubjectKeyIdentifierExt subjectKeyIdentifier = new SubjectKeyIdentifierExt(
				pubKey);
		subjectKeyIdentifier.setCritical(false);
		vec.add(subjectKeyIdentifier);

		// 授权密钥标识符
		AuthorityKeyIdentifierExt authorityKeyIdentifier = new AuthorityKeyIdentifierExt(
				pubKey);
		authorityKeyIdentifier.setCritical(false);
		authorityKeyIdentifier
				.setAuthorityCertIssuer("CN=testIssuer,O=example,C=cn");
		authorityKeyIdentifier.setAuthorityCertSerialNumber(bigSerialNumber);
		vec.add(authorityKeyIdentifier);

		certGenerator.setExtensiond(vec);

		// 用户私钥
		JCrypto crypto = JCrypto.getInstance();
		// Opens its own software session, separate from keyStoreHandler's session.
		String providerName = "JSOFT_LIB";
		crypto.initialize(providerName, null);
		Session session = crypto.openSession(providerName);
		Mechanism mech = new Mechanism("RSA");
		// The signing key pair is generated fresh here, so the signature comes from this new
		// private key and not from the key matching pubKey.
		JKeyPair keyPair = session.generateKeyPair(mech, 1024);

		JSoftLib signDevice = new JSoftLib();
		byte[] certBytes = certGenerator.generateX509Cert(keyPair.getPrivateKey(), signDevice);
		
		return new X509Cert(certBytes);
	}

	/**
	 * 生成P10请求文件 用于申请证书
	 * 
	 * @param username
	 * @param length
	 * @return
	 * @throws PNXClientException
	 */
	private P10RequestData genRSAP10(String username, int length)
			throws PNXClientException {
		// Builds the DN first, so an empty username fails with A00102 before any key generation.
		String requestDn = createSubject(username);
		try {
			return keyStoreHandler.genP10Request(requestDn,
					"RSA", length);
		} catch (PNXClientException e) {
			 // Rethrown unchanged so its error code survives; only other exceptions become A00108.
			 throw e;
		}catch (Exception e) {
			Log.e("Exception", "generate RSA P10 requestData error", e);
			throw new PNXClientException("A00108", e);
		}
	}

	/**
	 * 证书库使用的证书别名
	 * 
	 * @param p10
	 * @return
	 * @throws PNXClientException
	 */
	private String genP10Alias(String p10)
			throws PNXClientException {
		try {
			// Uses a separate software session, but the SHA-1 digest matches the one getAlias
			// computes through keyStoreHandler's session, so both methods produce the same alias
			// for one key.
			Session session = JCrypto.getInstance().openSession(
					"JSOFT_LIB", null);
			PKCS10 pkcs10 = new PKCS10(session);

			// Parses the P10 text back to get the public key the key store generated for the
			// request.
			pkcs10.load(p10.getBytes());

			JKey publicKey = pkcs10.getPubKey();
			byte[] key_id = session.digest(new Mechanism("SHA1"),
					publicKey.getKey());

			// SHA-1 yields 20 bytes, and Base64 of 20 bytes is 28 characters ending in one '='
			// pad.
			return new String(Base64.encode(key_id));
		} catch (PKIException e) {
			Log.e("PKIException", "generate P10 pubkey digest error", e);
			throw new PNXClientException("A00109",
					e);
		}
	}

	/**
	 * 将证书保存入证书库
	 * 
	 * @param certificates
	 * @param p10Alias
	 * @throws PKIException
	 * @throws Exception
	 */
	private void saveRSACert(X509Cert[] certificates, String p10Alias,
			String ckid) throws PKIException, Exception {
		for (X509Cert cert : certificates) {
			// 此处不使用P10Alias作为别名，避免证书库中依然存在自生成密钥对
			if (p10Alias.equals(getAlias(cert.getPublicKey()))) {
				keyStoreHandler.saveCert(ckid, cert);
				break;
			}
		}
	}

	/**
	 * 申请国密证书
	 * 
	 * @param username
	 * @param password
	 * @param caIp
	 * @param caPort
	 * @return
	 */
	protected boolean genSM2Cert(String username, String password, String caIp,
			int caPort) throws PNXClientException {
		reset();
		try {
			// 产生用户密钥对
			Session session = keyStoreHandler.getSession();

			// The SM2 key pair comes from keyStoreHandler's session but is not saved in the key
			// store; it ends up only in the .p12 written by savePfxCert.
			JKeyPair user_SM2_kp = session.generateKeyPair(new Mechanism("SM2"),
					1024);

			String p10 = genSM2P10(username, session, user_SM2_kp);

			// 证书库中证书别名
			String p10Alias = genP10Alias(p10);
			// p10Alias comes from the same public key as user_SM2_kp, which is how saveSM2Cert
			// later picks the user's certificate out of the chain.
			Log.d("p10alias", p10Alias);

			// 发送P10申请证书，获取证书链
			X509Cert[] certificates = requestCertsFromCA(username, p10, caIp,
					caPort);

			// 保存证书
			if (!CommonUtil.isEmpty(certificates)) {
				// The private key and password go into the .p12 file; unlike genRSACert, nothing
				// is deleted if the request fails.
				saveSM2Cert(certificates, p10Alias, user_SM2_kp.getPrivateKey(), password);
				return true;
			}
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request SM2 cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("A00112");
			throw new PNXClientException("A00112", e);
		} catch (Exception e) {
			Log.e("Exception", "request SM2 cert error", e);
			setErrorCode("A00103");
			throw new PNXClientException("A00103", e);
		}
		// Reached only when the CA returned no certificates; requestCertsFromCA has already set
		// the error code.
		return false;
	}

	/**
	 * 生成国密P10
	 * 
	 * @param username
	 * @param session
	 * @param user_SM2_kp
	 * @return
	 * @throws PNXClientException
	 */
	private String genSM2P10(String username, Session session,
			JKeyPair user_SM2_kp) throws PNXClientException {
		String subjectDn = createSubject(username);

		try {
			JKey publicKey = user_SM2_kp.getPublicKey();
			JKey privateKey = user_SM2_kp.getPrivateKey();

			PKCS10 p10 = new PKCS10(session);
			// Signs with SM3withSM2 using the pair's own private key; the library returns the
			// request already Base64 encoded, so the bytes convert straight to text.
			byte[] p10Bytes = p10.generateCertificationRequestData_B64(
					"SM3withSM2Encryption", subjectDn, publicKey, null,
					privateKey);

			return new String(p10Bytes);
		} catch (PKIException e) {
			Log.e("PKIException", "generate SM2 P10 requestData error", e);
			throw new PNXClientException("A00107", e);
		}
	}

	/**
	 * 保存SM2证书
	 * 
	 * @param certificates
	 * @param p10Alias
	 * @param privateKey
	 * @param password
	 * @throws Exception
	 */
	private void saveSM2Cert(X509Cert[] certificates, String p10Alias,
			JKey privateKey, String password) throws Exception {
		// As with RSA, only the chain entry whose key digest equals the P10 alias is stored; if
		// none matches, nothing is written and the caller still returns true.
		for (X509Cert cert : certificates) {
			String certAlias = getAlias(cert.getPublicKey());
			if (p10Alias.equals(certAlias)) {
				savePfxCert(privateKey, password, cert, certAlias);
				break;
			}
		}
	}

	/**
	 * 保存SM2证书
	 * <br/>
	 * 		保存为p12文件和cer文件
	 * @param userKey
	 * @param password
	 * @param cert
	 * @param alias
	 * @throws PKIException
	 * @throws IOException
	 */
	private void savePfxCert(JKey userKey, String password, X509Cert cert,
			String alias) throws PKIException, IOException {
		// Both files share one base name derived from the alias, so deleteSM2Cert and
		// changeCertPwd can find the .p12 from an alias and the .cer sits next to it.
		String certCache = FileUtil.convertBase64Biagonal(alias);
		String pfxPath = FileUtil.buildFilePathByChdir(certCache, ".p12");
        generatePfxFile(userKey, cert, password.toCharArray(), pfxPath);
        String pEncodeAlias = FileUtil.buildFilePathByChdir(certCache, ".cer");
        // The .cer holds only the encoded certificate, which lets loadSM2Certs list SM2
        // certificates without the .p12 password.
        generateCertFile(pEncodeAlias, cert.getEncoded());
	}

	/**
	 * 向CA请求证书返回证书链
	 * 
	 * @param username
	 * @param p10Request
	 * @param gw_ip
	 * @param port
	 * @return
	 * @throws Exception
	 */
	private X509Cert[] requestCertsFromCA(String username, String p10Request,
			String gw_ip, int port) throws Exception {
		// The body carries the username and P10; the trailing null argument is passed as given.
		StringBuilder bodyParams = MessageAssembly.appendCABodyRequest(
				username, p10Request, null);
		String bodyStr = bodyParams.toString();

		// 头参数
		Map<String, String> headerParams = new HashMap<String, String>();
		// The same service name goes in the header and in ConnectParam.
		headerParams.put("Service-Type", "CERTMAKEBYIDENTIFIER");

		ConnectParam connParam = new ConnectParam(gw_ip, port,
				"CERTMAKEBYIDENTIFIER", 1);
		connParam.setHeaderParams(headerParams);
		connParam.setBodyParams(bodyStr);

		// A SocketTimeoutException from here passes up to the callers, which map it to A00112.
		byte[] response = ConnectFactory.getConnect("httpclient").connServer(connParam);
		// An empty reply is not thrown; it sets A00103 and returns null, which the callers treat
		// as "no certificate".
		if (CommonUtil.isEmpty(response)) {
			setErrorCode("A00103");
			return null;
		}

		Log.d("RequestCertsFromCA OUTPARAM:", new String(response, "UTF-8"));
		CertResponse certResponse = GwReponseParse
				.parserCertResponse(response);

		String errorcode = certResponse.getErrorcode();
		// Any error code other than "0" is thrown as A00103 with the server code and message, for
		// example "1001[bad user]".
		if (!errorcode.equals("0")) {
			String errorcodemsg = CommonUtil.buildString(
					certResponse.getErrorcode(), "[",
					certResponse.getErrormsg(), "]");
			throw new PNXClientException("A00103",
					errorcodemsg);
		}

		// 处理返回的证书
		String p7b = certResponse.getP7b();
		// A success reply without a P7B sets A00105 and returns null.
		if (CommonUtil.isEmpty(p7b)) {
			setErrorCode("A00105");
			return null;
		}

		X509Cert[] certs = new P7B().parseP7b(p7b.getBytes());
		// One certificate is still returned; the warning only notes that the root is missing from
		// the chain.
		if (certs != null && certs.length < 2) {
			Log.w("RequestCertsFromCA",
					"RA Server did not return the root certificate ");
		}
		return certs;
	}

	/**
	 * 查询真硬件所有证书
	 * 包括RSA和SM2证书
	 * 
	 * @return
	 * @throws PNXClientException
	 */
	protected List<CertEntry> getCertList() throws PNXClientException {
		// If the key store yields null, the whole result is null and SM2 certificates are not
		// loaded.
		List<KeyEntry> keyEntryList = getKeyEntryList();
		if (keyEntryList == null)
			return null;

		List<CertEntry> certEntryList = new ArrayList<CertEntry>();

		for (KeyEntry keyEntry : keyEntryList) {
			// Every key store entry is labeled RSA by tranceKeyEntry.
			certEntryList.add(tranceKeyEntry(keyEntry));
		}
		List<CertEntry> sm2CertList = loadSM2Certs();
		
		// SM2 entries follow all RSA entries in the returned list.
		certEntryList.addAll(sm2CertList);
		return certEntryList;
	}

	/**
	 * 以列表方式得到证书库中所有证书
	 * 
	 * @return
	 * @throws PNXClientException
	 */
	private List<KeyEntry> getKeyEntryList() throws PNXClientException {
		// Read errors on the store's files give A00001; any other failure gives A00002.
		reset();
		try {
			List<KeyEntry> keyEntryList = keyStoreHandler.getKeyEntryList();
			Log.d("KeyEntryList OUTPARAM", keyEntryList + " ");
			return keyEntryList;
		} catch (IOException e) {
			// 打开证书库保存的证书文件失败
			setErrorCode("A00001");
			throw new PNXClientException("A00001",
					e);
		} catch (Exception e) {
			// 打开证书库失败
			setErrorCode("A00002");
			throw new PNXClientException("A00002", e);
		}
	}

	/**
	 * 载入SM2证书
	 * 
	 * @return
	 * @throws PNXClientException
	 */
	private List<CertEntry> loadSM2Certs() throws PNXClientException {
		List<CertEntry> sm2Certs = new ArrayList<CertEntry>();
		// Only .cer files are read; the .p12 files are never opened here, so no password is needed
		// for listing.
		File[] cacheFiles = FileUtil.loadFilesByEXT(PNXConfigConstant.CACHEDIR, ".cer");
		
		try {
			for (File file : cacheFiles) {
				// Every .cer in the folder is parsed; any file that fails to parse aborts the
				// whole listing with A00001.
				X509Cert cert = new X509Cert(new FileInputStream(file));
				boolean sm2Cert = CommonUtil.isSM2Cert(cert);
				if (sm2Cert) {
					
					CertEntry entry = new CertEntry();
					// The alias is passed through the same FileUtil conversion savePfxCert uses
					// for file names, so a listed SM2 alias can be handed straight to deleteCert
					// or changeCertPwd.
					entry.setAilas(FileUtil.convertBase64Biagonal( getAlias(cert.getPublicKey())));
					
					setCertEntry(entry, cert);
					entry.setKeyType("SM2");
					sm2Certs.add(entry);
				}
			}
		} catch (Exception e) {
			setErrorCode("A00001");
			throw new PNXClientException("A00001", e);
		}

		Log.d("SM2 Certs num", sm2Certs.size()
				+ " ");
		return sm2Certs;
	}

	/**
	 * 将JDK中KeyEntry转换为标准库中CertEntry
	 * 
	 * @param keyEntry
	 * @return
	 */
	private CertEntry tranceKeyEntry(KeyEntry keyEntry) {
		// The alias comes from the key store entry as stored; certificate fields are copied by
		// setCertEntry.
		CertEntry certEntry = new CertEntry();
		certEntry.setAilas(keyEntry.getAilas());
		
		X509Cert cert = keyEntry.getCert();
		
		setCertEntry(certEntry, cert);
		
		certEntry.setKeyType("RSA");
		return certEntry;
	}

	/**
	 * 将证书对象属性赋值给证书条目
	 * 
	 * @param entry
	 * @param cert
	 */
	private void setCertEntry(CertEntry entry, X509Cert cert) {
		// Shared by the RSA and SM2 listings so both carry the same set of certificate fields.
		entry.setIssuer(cert.getIssuer());
		entry.setNotAfter(cert.getNotAfter());
		entry.setNotBefore(cert.getNotBefore());
		entry.setSerialNumber(cert.getSerialNumber());
		entry.setSubject(cert.getSubject());
		entry.setVersion(cert.getVersion());
		entry.setSignalGid(cert.getSignatureAlgName());
		entry.setStringSerialNumber(cert.getStringSerialNumber());
	}

	/**
	 * 根据公钥得到证书库别名
	 * 
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	private String getAlias(JKey publicKey) throws Exception {
		// Same derivation as genP10Alias: Base64 of the SHA-1 digest of the encoded public key.
		byte[] key_id = keyStoreHandler.getSession().digest(new Mechanism("SHA1"),
				publicKey.getKey());
		return new String(Base64.encode(key_id));
	}

	/**
	 * 使用CN=用户名，生成主题名称
	 * 
	 * @param username
	 * @return
	 * @throws PNXClientException
	 */
	private String createSubject(String username) throws PNXClientException {
		// Empty usernames are rejected with A00102 before any DN is built.
		if (CommonUtil.isEmpty(username)) {
			throw new PNXClientException("A00102");
		}
		Log.d("cert Credential", username);
		// For example "alice" becomes "CN=alice,C=CN".
		return CommonUtil.buildString("CN=", username, ",C=CN");
	}

	/**
	 * 同时删除cache文件夹下同名密钥对
	 */
	protected boolean deleteCert(String alias) throws PNXClientException {
		reset();

		// The SM2 file check comes first; the key store is tried only when no .p12 exists for this
		// alias.
		try {
			//delete sm2 cert
			if(deleteSM2Cert(alias)){
				return true;
			}
			//delete rsa cert
			boolean delKeyEntry = keyStoreHandler.delKeyEntry(alias);
			// Returns whatever delKeyEntry reports, so an unknown alias gives false unless the
			// store throws.
			return delKeyEntry;
		} catch (PNXClientException e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode("A00301");
			throw new PNXClientException("A00301", e);
		}
	}
	
	private boolean deleteSM2Cert(String alias){
		// The alias is used as the file base name directly, matching the converted aliases that
		// getCertList reports for SM2 entries.
		String pfxPath = FileUtil.buildFilePathByChdir(alias, ".p12");
		if(FileUtil.isFileExist(pfxPath)){
			FileUtil.deleteFile(pfxPath);
			// The .cer is removed together with the .p12 so the certificate disappears from
			// loadSM2Certs too.
			FileUtil.deleteFile(FileUtil.buildFilePathByChdir(alias, ".cer"));
			return true;
		}
		return false;
	}

	/**
	 * 删除某一别名证书
	 * 密码仅供国密证书用来校验
	 */
	protected boolean deleteCert(String alias, String password)
			throws PNXClientException {
		reset();
		try {
			if(deleteSM2Cert(alias, password)){
				return true;
			}
			boolean delKeyEntry = keyStoreHandler.delKeyEntry(alias, password);
			return delKeyEntry;
		} catch (PNXClientException e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode("A00301");
			throw new PNXClientException("A00301", e);
		}
	}
	
	private boolean deleteSM2Cert(String alias, String password) throws PNXClientException{
		String pfxPath = FileUtil.buildFilePathByChdir(alias, ".p12");
		if(FileUtil.isFileExist(pfxPath)){
			// Loading the .p12 with the password checks it before deleting; an error from the load
			// propagates, and a null entry becomes A00202.
			KeyEntry keyEntry = loadSM2KeyEntry(password, pfxPath);
			if(keyEntry == null){
				throw new PNXClientException("A00202");
			}
			return deleteSM2Cert(alias);
		}
		return false;
	}

	/**
	 * 证书库修改证书密码
	 */
	protected boolean changeCertPwd(String alias, String oldPwd, String newPwd)
			throws PNXClientException {
		reset();
		boolean success = false;

		try {
			// An existing .p12 for the alias means SM2; otherwise the key store handles the
			// password change.
			String pfxPath = FileUtil.buildFilePathByChdir(alias, ".p12");
			//sm2
			if(FileUtil.isFileExist(pfxPath)){
				// The old password opens the file; a wrong one surfaces as the loader's
				// PNXClientException.
				KeyEntry keyEntry = loadSM2KeyEntry(oldPwd, pfxPath);
				// The .p12 is rewritten at the same path under the new password; the .cer is left
				// as it is.
				return updatePfxPwd(keyEntry, pfxPath, newPwd);
			}
			success = keyStoreHandler.changePassword(alias, oldPwd, newPwd);
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (PKIException e) {
			setErrorCode("A00401");
			Log.e(CommonUtil.buildString("changeCertPwd exception[",
					"A00401", "]"), e
					.toString(), e);
			throw new PNXClientException(
					"A00401", e);
		} catch (Exception e) {
			setErrorCode("A00402");
			Log.e(CommonUtil.buildString("changeCertPwd exception[",
					"A00402", "]"), e.toString(), e);
			throw new PNXClientException("A00402", e);
		}

		return success;
	}

	/**
	 * 加载sm2密钥条目
	 * @param password 以此密码加载sm2证书
	 * @param pfxPath sm2证书路径
	 * @return
	 * @throws PNXClientException
	 */
	private KeyEntry loadSM2KeyEntry(String password, String pfxPath)
			throws PNXClientException {
		KeyEntry keyEntry = null;
		try {
			// Only a missing file is remapped here, to A00002; loader errors pass through with
			// their own codes.
			keyEntry = FileUtil.loadP12File(new FileInputStream(pfxPath), password.toCharArray());
		} catch(PNXClientException e){
			throw e;
		}catch (FileNotFoundException e) {
			throw new PNXClientException("A00002", e);
		}
		return keyEntry;
	}

	/**
	 * 更新pfx证书的密码
	 * @param keyEntry
	 * @param pfxPath
	 * @param newPwd
	 * @return
	 * @throws PKIException
	 */
	private boolean updatePfxPwd(KeyEntry keyEntry, String pfxPath,
			String newPwd) throws PKIException {
		// Always returns true when generatePfxFile does not throw.
		generatePfxFile(keyEntry.getKey(), keyEntry.getCert(), newPwd
				.toCharArray(), pfxPath);
		
		return true;
	}
	
	/**
	 * 取得对应别名证书库证书,生成pfx文件
	 * 
	 * @param alias
	 * @param password
	 * @throws PNXClientException
	 */
	protected String getCertPfxFilePath(String alias, String password)
			throws PNXClientException {
		reset();

		try {
			// Key store lookup with the password; failures with their own codes keep them, and
			// others become A00106.
			KeyEntry keyEntry = keyStoreHandler.getKeyEntry(alias, password);

			X509Cert cert = keyEntry.getCert();
			
			// Example: subject CN "alice" with serial string "0A1B" gives a path ending in
			// alice_0A1B.pfx.
			String certFilePath = getPfxCertFilePath(cert);
			
			// 保存相应证书
			if (!FileUtil.isFileExist(certFilePath)) {
				// The file is created only if absent, so a .pfx already at that path is returned
				// as-is and not rewritten with this password.
				generatePfxFile(keyEntry.getKey(), cert, password
						.toCharArray(), certFilePath);
			}
			return certFilePath;
		} catch (PNXClientException e) {
			Log.e("Read keyStorage fail", "May be a wrong password");
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("A00106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[",
					"A00106", "]"), e.toString(), e);
			throw new PNXClientException("A00106", e);
		}
	}


	/**
	 * 生成pfx证书路径名称
	 * 
	 * @param cert
	 * @return
	 */
	private String getPfxCertFilePath(X509Cert cert) {
		return getCertFilePath(cert, ".pfx");
	}

	/**
	 * 生成相关证书文件命名
	 * 
	 * @param cert
	 * @param suffix
	 * @return
	 */
	private String getCertFilePath(X509Cert cert, String suffix) {
		// The file name uses the certificate's CN and serial, not the alias, so two aliases
		// holding the same certificate map to one file.
		String SubjectSN = CommonUtil.extractCN(cert.getSubject());
		StringBuffer fileName = new StringBuffer().append(SubjectSN).append("_").append(
				cert.getStringSerialNumber());
		return FileUtil.buildFilePathByChdir(fileName.toString(), suffix);
	}
	
	/**
	 * 取得对应别名证书库证书,生成&导出pfx文件
	 * @param alias
	 * @param saveFilePath
	 * @param p12Password
	 * @return
	 * @throws PNXClientException
	 */
	protected boolean exportP12File(String alias, String saveFilePath, String p12Password) throws PNXClientException {
		reset();
		 
		try {
			// The same password is used for the lookup and to protect the exported file.
			KeyEntry keyEntry = queryKeyEntry(alias ,p12Password );
			
            // 保存相应证书
			generatePfxFile(keyEntry.getKey(), keyEntry.getCert(), p12Password.toCharArray(), saveFilePath);
            
            // Returns true whenever no exception was thrown; failures never produce false.
            return true;
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("A00106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[",
					"A00106", "]"), e.toString(), e);
			throw new PNXClientException("A00106", e);
		}
	}
	
    /**
     * 导入证书(p12)文件：importP12
     * <br/>
     * 
     * @param p12Path p12文件地址
     * @param p12Password 导入p12的密码
     * @param newPassword 为证书库设置的pin
     */
    protected void importP12(String p12Path, String p12Password, String newPassword)
    throws PNXClientException{
    	FileInputStream fInputStream;
		try {
			// Only a missing file is caught here as A00111; the stream overload does its own error
			// mapping.
			fInputStream = new FileInputStream(p12Path);
			importP12(fInputStream, p12Password, newPassword);
		} catch (FileNotFoundException e) {
			setErrorCode("A00111");
			Log.e(CommonUtil.buildString("import P12 exception[","A00111", "]"), e.toString(), e);
			throw new PNXClientException("A00111",e);
		}
	}
    
    /**
     * 从p12文件流中导入证书
     * 
     * @param inputStream 文件流
     * @param p12Password p12密码
     * @param password 证书库设置的密码
     * @throws PNXClientException
     */
    protected void importP12(InputStream inputStream, String p12Password, String password) throws PNXClientException{
    	try {
    		// The p12 password opens the source file; a wrong one fails before anything is stored.
    		KeyEntry keyEntry = FileUtil.loadP12File(inputStream, p12Password.toCharArray()); 
    		X509Cert scr = keyEntry.getCert();
    		
			// The key type picks the storage: SM2 goes to cache files, anything else to the key
			// store.
			boolean sm2Cert = CommonUtil.isSM2Cert(scr);
			
    		if(sm2Cert){//sm2
    			// The alias is derived from the public key exactly as for requested SM2
    			// certificates, so an imported SM2 certificate gets the same files a requested one
    			// would.
    			String alias = getAlias(scr.getPublicKey());
    			savePfxCert(keyEntry.getKey(), password, scr, alias);
    		}else{ //rsa
    			//设置证书库密码
    			keyStoreHandler.setPrivateKeyPassWord(password);
    			// The store password is set just above because saveKeyCert protects the imported
    			// key with the current private key password.
    			keyStoreHandler.saveKeyCert(keyEntry);
    		}
		} catch(PNXClientException e){
			setErrorCode(e.getErrorCode());
			throw e ;
		} catch (Exception e) {
			setErrorCode("A00111");
			Log.e(CommonUtil.buildString("import P12 exception[","A00111", "]"), e.toString(), e);
			throw new PNXClientException("A00111",e);   
		}
    }
	
	/**
	 * 生成pfx证书文件
	 * 
	 * @param key
	 * @param cert
	 * @param pwd
	 * @param path
	 * @throws PKIException
	 */
	private void generatePfxFile(JKey key, X509Cert cert, char[] pwd,
			String path) throws PKIException {
		// A new PKCS12 object per call; the file at path is written by the library.
		PKCS12 pkcs12 = new PKCS12();
		pkcs12.generatePfxFile(key, cert, pwd, path);
	}
	
	/**
	 * 生成cer证书文件
	 * @param path
	 * @param encoded
	 * @throws IOException
	 */
	private void generateCertFile(String path ,byte[] encoded) throws IOException {
		// Writes the encoded certificate bytes in one call, replacing any file at that path.
		FileOutputStream fOutputStream = new FileOutputStream(path);
		fOutputStream.write(encoded);
		fOutputStream.close();
	}
}
