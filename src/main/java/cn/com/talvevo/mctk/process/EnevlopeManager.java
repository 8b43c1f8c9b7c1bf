/*
 * Builds and opens PKCS#7 enveloped data with the key store handler inherited from BaseManager.
 * encrypt resolves each recipient alias to a public key entry, generates a random symmetric key
 * and a CBC mechanism with a random IV, picks a key-transport mechanism per recipient certificate,
 * and passes all of it to PKCS7.genP7_Env over the Base64-decoded input. open_enevlope goes the
 * other way: it fetches the private key entry for an alias and password, loads the envelope bytes
 * and decrypts with that single key and certificate.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;

import java.security.SecureRandom;

public class EnevlopeManager extends BaseManager{
	/**
	 * 
	 * @param p1Sign
	 *            Base64编码的原文数据
	 * @param cerMsgs
	 *            收件人证书别名集合
	 * @param symmAlg
	 *            加密算法
	 * @return 数字信封
	 * @throws Exception
	 */
	public byte[] encrypt(String p1Sign, String[] cerMsgs, String symmAlg)
			throws Exception{
		if (p1Sign == null) {
			throw new MCTKException("AF000013");
		}
		System.currentTimeMillis();

		// Reading cerMsgs.length here makes a null alias array throw NullPointerException before
		// the try below; the array is then replaced by the result of getKeyEntrys.
		KeyEntry[] keys = new KeyEntry[cerMsgs.length];
		try {
			keys = getKeyEntrys(cerMsgs);
		} catch (Exception e) {
			// An exception from any one alias lookup aborts the whole call as AF000019, without
			// attaching the original exception as cause.
			throw new MCTKException("AF000019");
		}

		if (keys != null && !keys.equals("")) {

		} else {
			throw new MCTKException("AF000004");
		}

		X509Cert[] x509 = getX509Cers(keys);
		Session session = this.keyStoreHandler.getSession();

		PKCS7 p7 = new PKCS7(session);
		if (symmAlg == null || symmAlg.equals("")) {
			throw new MCTKException("AF000014");
		}
		// The key is labelled DESede whatever symmAlg says; only its length follows symmAlg, as
		// handleSymmetricsKey shows.
		JKey encKey = handleSymmetricsKey(symmAlg, "DESede");
		Mechanism mech = handleSymmetricsAlgorithm(symmAlg,
				"DESede/CBC/PKCS7Padding");

		Mechanism[] mechs = handleAsymmetricAlgorithm(x509);

		P7Param p7Param = new P7Param();
		p7Param.SetEnvParam(encKey, mech, x509, mechs);

		// Exceptions from genP7_Env propagate directly here, unlike the null-returning genP7_Env
		// wrapper further down.
		return p7.genP7_Env(Base64.decode(p1Sign), p7Param);
	}

	
	/**
	 * 
	 * @param das7Paras
	 *            加密数据的数字“信封“结构
	 *      
	 * @param alias
	 *            解密使用证书的别名
	 *          
	 * @param pwd
	 *            解密使用证书的别名密码
	 * 
	 * @return 解密后的数据
	 * @throws Exception
	 */	
	public byte[] open_enevlope(byte[] das7Paras, String alias, String pwd)
			throws Exception{
		KeyEntry key = this.keyStoreHandler.getKeyEntry(alias, pwd);

		PKCS7 p7 = decEnvelopP7(das7Paras);
		byte[] result = envelopDec(p7, key.getKey(), key.getCert());
		return result;
		}

	public PKCS7 decEnvelopP7(byte[] p7SignMsg) throws Exception{
		String p7SignMsg64 = new String(Base64.encode(p7SignMsg));
		return loadP7(p7SignMsg, this.keyStoreHandler.getSession());
	}

	/**
	 * Returns null instead of throwing when the bytes cannot be loaded, so the load error itself
	 * is not reported.
	 */
	public PKCS7 loadP7(byte[] p7Msg, Session session) throws Exception{
		PKCS7 p7 = new PKCS7(session);

		try {
			p7.load(p7Msg);
			return p7;
		} catch (Exception e1) {
		}
		return null;
	}

	public byte[] envelopDec(PKCS7 p7, JKey key, X509Cert certs)
			throws Exception{
		System.currentTimeMillis();
		// verifyP7Env takes an array of recipient key and certificate pairs; here it always holds
		// the single pair from the caller's key entry.
		p7recCertKey[] b = new p7recCertKey[1];
		p7recCertKey pc = new p7recCertKey(key, certs);
		b[0] = pc;

		// Decrypts with the supplied pair, passing null for the output parameter; the plaintext is
		// the return value.
		byte[] parse = verifyP7Env(p7, b, null);
		P7Param out = p7Params(p7);
		JKey keyNew = out.GetRecInfos()[0].getOutKey();
		byte[] keyNewd = keyNew.getKey();

		return parse;
	}

	public byte[] verifyP7Env(PKCS7 p7, p7recCertKey[] b, Object out)
			throws Exception{
		try {
			return p7.verifyP7Env(b, out);
		} catch (Exception e) {
			throw e;
		}
	}

	public P7Param p7Params(PKCS7 p7) throws Exception{
		try {
			// A PKIException while reading the content parameters yields null rather than an
			// exception.
			return p7.GetP7Cnt();
		} catch (PKIException e) {
			return null;
		}
	}

	/**
	 * Maps a certificate's public key to a label: RSA with a 1024- or 2048-bit modulus gives
	 * RSA_1024 or RSA_2048, SM2 gives SM2, and anything else, including RSA of another size, gives
	 * null.
	 */
	private String parserState(X509Cert cert) throws Exception{
		JKey key = getPublicKey(cert);
		String algo = key.getKeyType();
		if (algo.equals("RSA_Public")) {
			int modules = getKeyLength(cert);
			if (modules == 1024) {
				return "RSA_1024";
			} else if (modules == 2048) {
				return "RSA_2048";
			}
		}
		if (algo.equals("SM2_Public"))

		{
			return "SM2";
		}
		return null;
	}

	public int getKeyLength(X509Cert xc) throws Exception{
		// Stays 0 when Parser cannot read the key length.
		int keyLength = 0;
		try {
			keyLength = Parser.getKeyLength(xc.getPublicKey());
		} catch (PKIException e) {
		}
		return keyLength;
	}

	private X509Cert[] getX509Cers(KeyEntry[] keys){
		X509Cert[] x509 = new X509Cert[keys.length];
		for (int i = 0; i < keys.length; i++) {
			x509[i] = keys[i].getCert();
		}
		return x509;
	}

	private KeyEntry[] getKeyEntrys(String[] cerMsgs) throws Exception{
		KeyEntry[] keys = new KeyEntry[cerMsgs.length];
		for (int i = 0; i < cerMsgs.length; i++) {
			keys[i] = this.keyStoreHandler.getPublicKeyEntry(cerMsgs[i]);
		}
		return keys;
	}

	public byte[] genP7_Env(PKCS7 p7, byte[] data, P7Param p7Param)
			throws Exception{
		try {
			return p7.genP7_Env(data, p7Param);
		} catch (PKIException e) {
			return null;
		}
	}

	private JKey handleSymmetricsKey(String symmAlg, String encType)
			throws Exception{
		JKey encKey;
		// Exact, case-sensitive match: "des3" gives a 24-byte key, while any other value, such as
		// "DES3", gives 16 bytes.
		if (symmAlg.equals("des3")) {
			encKey = new JKey(encType, generateKey(24));
		} else {
			encKey = new JKey(encType, generateKey(16));
		}
		return encKey;
	}

	private Mechanism handleSymmetricsAlgorithm(String symmAlg,
			String Algorithm)throws Exception{
		Mechanism mech = new Mechanism(Algorithm);

		// An IV is attached only for CBC transformations; its 8 random bytes match the 64-bit
		// block size of DESede.
		if (Algorithm.contains("/CBC/")) {

			SecureRandom ran = new SecureRandom();
			byte[] ranBye = new byte[8];
			ran.nextBytes(ranBye);
			CBCParam cbc = new CBCParam();
			cbc.setIv(ranBye);
			mech.setParam(cbc);

		}
		return mech;

	}

	private Mechanism[] handleAsymmetricAlgorithm(X509Cert[] x509)
			throws Exception{
		Mechanism[] mechs = new Mechanism[x509.length];
		for (int i = 0; i < x509.length; i++) {
			JKey pk = x509[i].getPublicKey();
			// A key type other than RSA_Public or SM2_Public leaves its slot null; the array keeps
			// one entry per certificate in the same order.
			if (pk.getKeyType().equals("RSA_Public")) {
				mechs[i] = new Mechanism("RSA/ECB/PKCS1PADDING");
			}
			if (pk.getKeyType().equals("SM2_Public")) {
				mechs[i] = new Mechanism("SM2_RAW");
			}
		}
		return mechs;
	}

	public JKey getPublicKey(X509Cert xc) throws Exception{
		try {
			return xc.getPublicKey();
		} catch (PKIException e) {
			return null;
		}
	}

	private byte[] generateKey(int len){
		System.currentTimeMillis();
		byte data[] = new byte[len];
		SecureRandom r = new SecureRandom();
		r.nextBytes(data);
		System.currentTimeMillis();
		return data;
	}
}
