/*
 * Produces and checks raw PKCS#1 signatures over caller data with the inherited key store handler.
 * Both sign methods resolve a private key entry, by alias or by taking the first listed entry, and
 * pass it to signResult, which maps digestAlg to a SHA1, SHA256 or MD5 with RSA mechanism and
 * signs through the handler's session. verify reads the same entry's certificate and checks the
 * signature with its public key, recording certificate details in certEntry on success. digestAlg
 * and certPwd are shared mutable state, also set directly by PKCS1Signer.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.List;

public class PKCS1SignerManager extends BaseManager{

	private static final long serialVersionUID = 2789722242009262725L;
	/**
	 * Holds details of the last certificate that verified successfully; a failed verification
	 * leaves the previous value in place, and it is null before any success.
	 */
	private CertEntry certEntry = null;
	protected String digestAlg = "SHA1";
	protected String certPwd;
	private IKeyStoreHandler softkeyStoreHandler = null;

	public PKCS1SignerManager() {

	}

	/**
	 * 
	 * @param alg
	 *            摘要算法
	 */
	public PKCS1SignerManager(String alg){
		this.digestAlg = alg;
	}

	/**
	 * 
	 * @param plainData
	 *            需要签名的原文数据
	 * @param alias
	 *            签名证书的别名
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte plainData[], String alias)
			throws MCTKException{

		if (plainData == null)
			throw new MCTKException("AF000013");
		// An empty password is replaced by a built-in default, and the field keeps that default
		// for later calls.
		if (certPwd == null || certPwd.equals(""))
			certPwd = "jitbks";
		KeyEntry key = null;
		try {
			key = this.keyStoreHandler.getKeyEntry(alias, certPwd);
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		}

		if (key == null || key.equals("")) {

			throw new MCTKException("AF000004");
		}
		byte[] sign = signResult(key, plainData);
		return sign;

	}

	/**
	 * 
	 * @param plainData
	 *            需要签名的原文数据
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte plainData[])throws MCTKException {
		if (plainData == null)
			throw new MCTKException("AF000013");
		if (certPwd == null || certPwd.equals("")) 
			certPwd = "jitbks";
		
		KeyEntry key = null;
		try {
			List<KeyEntry> lstKey = this.keyStoreHandler.getKeyEntryList();
			// An AF000004 thrown here is caught by the catch below, so an empty store reaches the
			// caller as AF000019.
			if (lstKey.isEmpty()) {
				throw new MCTKException("AF000004");
			}
			// Always signs with the first listed entry, reopened by its alias with certPwd.
			key = keyStoreHandler.getKeyEntry(lstKey.get(0).getAilas(),
					this.certPwd);
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		}
		byte[] sign = signResult(key, plainData);
		return sign;
	}

	private byte[] signResult(KeyEntry key, byte[] plainData)
			throws MCTKException{

		if (key == null || key.equals("")) {
			throw new MCTKException("AF000019");
		}

		Session session = null;
		try {
			session = this.keyStoreHandler.getSession();
		} catch (PKIException e) {
			throw new MCTKException("AF000005");
		}

		String certAlg = digestAlg;
		// Checked before convertAlg, which dereferences the name, so null or empty yields AF000014
		// rather than NullPointerException.
		if (certAlg == null || certAlg.equals("")) {
			throw new MCTKException("AF000014");
		}
		certAlg = convertAlg(digestAlg);

		Mechanism mech = new Mechanism(certAlg);
		byte[] signData;
		try {
			signData = session.sign(mech, key.getKey(), plainData);
		} catch (PKIException e) {
			throw new MCTKException("AF000012",e);
		}
		return signData;

	}

	/**
	 * 
	 * @param plainData
	 *            需要验证的原文数据
	 * @param signData
	 *            签名结果
	 * @param alias
	 *            签名证书的别名
	 * @return 验证结果
	 * @throws MCTKException
	 */
	public boolean verify(byte[] plainData, byte[] signData,String alias)
			throws MCTKException{
		if (plainData == null)
			throw new MCTKException("AF000013");
		if (certPwd == null || certPwd.equals(""))
			certPwd = "jitbks";
		KeyEntry key = null;
		try {
			key = this.keyStoreHandler.getKeyEntry(alias, certPwd);
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		}
		if (key == null || key.equals("")) {
			throw new MCTKException("AF000004");
		}

		// A new soft key store handler is created and initialised on every verify call made with a
		// hardware handler; otherwise the signing handler is reused.
		if (keyStoreHandler instanceof HardCardHandler) {//如果是硬库签名，验签名应该使用软库验签
			try {
				softkeyStoreHandler = new SoftKeyStoreHandler();
				softkeyStoreHandler.initialize();
			} catch (Exception e) {
				throw new MCTKException("AF000020");
			}
		}else{
			softkeyStoreHandler =keyStoreHandler;
		}

		Session session = null;
		try {
			session = this.softkeyStoreHandler.getSession();
		} catch (PKIException e) {
			throw new MCTKException("AF000005");
		}

		String signAlg = digestAlg;
		if (signAlg == null || signAlg.equals("")) {
			throw new MCTKException("AF000014");
		}

		// Unlike signResult, the name is trimmed here, so " sha256 " maps to
		// SHA256withRSAEncryption.
		signAlg = convertAlg(digestAlg.trim());

		X509Cert signcert = key.getCert();
		try {
			boolean result = false;
			result = session.verifySign(new Mechanism(signAlg), signcert
					.getPublicKey(), plainData, signData);
			if (result) {
				certEntry = new CertEntry();
				certEntry.setIssuer(signcert.getIssuer());
				certEntry.setStringSerialNumber(signcert.getStringSerialNumber());
				certEntry.setSubject(signcert.getSubject());
				certEntry.setNotBefore(signcert.getNotBefore());
				certEntry.setNotAfter(signcert.getNotAfter());
			}
			// A mismatch throws AF000016, so the method never returns false; true is its only
			// normal result.
			if(!result)throw new MCTKException("AF000016");
			return result;

		} catch (PKIException e) {
			throw new MCTKException("AF000016",e);
		}

	}

	private String convertAlg(String digestAlg) throws MCTKException{
		String algorithm = "";
		// Matching ignores case, so "sha1" and "SHA1" both give SHA1withRSAEncryption; any other
		// name, such as "SHA512", throws AF000017.
		if (digestAlg.equalsIgnoreCase("SHA1"))
		{
			algorithm = "SHA1withRSAEncryption";
		}
		else if (digestAlg.equalsIgnoreCase("SHA256"))
		{
			algorithm = "SHA256withRSAEncryption";
		}
		else if (digestAlg.equalsIgnoreCase("MD5"))
		{
			algorithm = "MD5withRSAEncryption";
		}
		else
		{
			throw new MCTKException("AF000017");
		}
		return algorithm;
	}
	
	public CertEntry getCertEntry(){
		return this.certEntry;
	}
	
	public void setDigestAlg(String digestAlg){
		this.digestAlg = digestAlg;
	}

}
