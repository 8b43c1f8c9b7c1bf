/*
 * Declares the operations a cryptographic library backend offers. Each one takes a Mechanism that
 * selects the algorithm and reports failure as PKIException. Most operations come as a one-shot
 * byte[] form and an InputStream form, and encryption adds an InputStream-to-OutputStream form.
 * Separate Init/Update/Final groups carry their state in the JHandle returned by the Init call.
 * Keys travel as JKey and JKeyPair values.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;

/**
 * 密码会话: 一个密码库(软库 JSOFT_LIB, 硬件卡 JHARD_ANDROID ...)提供的运算.
 * JCrypto.openSession 按库名返回其实现.
 */
public interface Session {

	/**
	 * One-shot digest of a whole byte array; the InputStream overload further down takes a stream
	 * instead.
	 */
	byte[] digest(Mechanism mechanism, byte[] sourceData) throws PKIException;

	byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException;

	/**
	 * Checks macData against sourceData and returns the outcome as a boolean; verifySign follows
	 * the same pattern with a signature.
	 */
	boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData, byte[] macData) throws PKIException;

	byte[] sign(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException;

	boolean verifySign(Mechanism mechanism, JKey key, byte[] sourceData, byte[] signData) throws PKIException;

	byte[] encrypt(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException;

	byte[] decrypt(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException;

	JKey generateKey(Mechanism mechanism, int keyBits) throws PKIException;

	JKeyPair generateKeyPair(Mechanism mechanism, int keyBits) throws PKIException;

	boolean DestroyKeyPair(Mechanism mechanism) throws PKIException;

	JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException;

	byte[] generateRandom(Mechanism mechanism, int bytes) throws PKIException;

	byte[] digest(Mechanism mechanism, InputStream in) throws PKIException;

	byte[] mac(Mechanism mechanism, JKey key, InputStream in) throws PKIException;

	boolean verifyMac(Mechanism mechanism, JKey key, InputStream in, byte[] macData) throws PKIException;

	byte[] sign(Mechanism mechanism, JKey key, InputStream in) throws PKIException;

	boolean verifySign(Mechanism mechanism, JKey key, InputStream in, byte[] signData) throws PKIException;

	byte[] encrypt(Mechanism mechanism, JKey key, InputStream in) throws PKIException;

	byte[] decrypt(Mechanism mechanism, JKey key, InputStream in) throws PKIException;

	/**
	 * The stream-to-stream form writes its result to out and returns a long instead of the data.
	 */
	long encrypt(Mechanism mechanism, JKey key, InputStream in, OutputStream out) throws PKIException;

	long decrypt(Mechanism mechanism, JKey key, InputStream in, OutputStream out) throws PKIException;

	/**
	 * Multi-part symmetric decryption: decryptInit returns the JHandle, then decryptUpdate and
	 * decryptFinal each take it together with the mechanism again. The encrypt trio below follows
	 * the same order.
	 */
	byte[] decryptFinal(JHandle handle, Mechanism decMech, byte[] encData) throws PKIException;

	JHandle decryptInit(Mechanism decMech, JKey decKey) throws PKIException;

	byte[] decryptUpdate(JHandle handle, Mechanism decMech, byte[] encData) throws PKIException;

	byte[] encryptFinal(JHandle handle, Mechanism encMech, byte[] srcData) throws PKIException;

	JHandle encryptInit(Mechanism encMech, JKey encKey) throws PKIException;

	byte[] encryptUpdate(JHandle handle, Mechanism encMech, byte[] srcData) throws PKIException;

	boolean updateKeyPair(Mechanism keyMech, JKey pubKey, JKey priKey, int nLength) throws PKIException;

	String getCfgTagName() throws PKIException;

	void setCfgTag(PKIToolConfig config) throws PKIException;

	PKIToolConfig getCfgTag() throws PKIException;

	Mechanism encMech2genMech(Mechanism encMech) throws PKIException;

	byte[] WrapPriKey(JKey wrapKey, JKey sessionKey, Mechanism encryptMechanism, Mechanism mechanism, JKey key) throws PKIException;

	List WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism mechanism, Mechanism sysMech, byte[] p) throws PKIException;

	/**
	 * Multi-part signing: SignInit returns the handle, SignUpdate feeds data and returns nothing,
	 * and a SignFinal overload returns the signature. VerifyInit, VerifyUpdate and VerifyFinal
	 * mirror this but end with a boolean.
	 */
	JHandle SignInit(Mechanism mechanism, JKey prvKey) throws PKIException;

	void SignUpdate(JHandle handle, byte[] in) throws PKIException;

	byte[] SignFinal(JHandle handle) throws PKIException;

	byte[] SignFinal(JHandle handle, int sign_len) throws PKIException;

	JHandle VerifyInit(Mechanism mechanism, JKey pubKey) throws PKIException;

	void VerifyUpdate(JHandle handle, byte[] in) throws PKIException;

	boolean VerifyFinal(JHandle handle, byte[] sign) throws PKIException;

	/**
	 * Multi-part digest, in the same Init, Update, Final order.
	 */
	JHandle DigestInit(Mechanism mechanism) throws PKIException;

	void DigestUpdate(JHandle handle, byte[] in) throws PKIException;

	byte[] DigestFinal(JHandle handle) throws PKIException;

	void addPacs1Padding(byte[] src_data, byte[] des_data, int padding_type) throws PKIException;

	/**
	 * Takes hash_data where sign takes sourceData.
	 */
	byte[] signHash(Mechanism mechanism, JKey key, byte[] hash_data) throws PKIException;

	boolean createCertObject(byte[] certSign,byte[] signCert,byte[] encryptCert) throws PKIException;

	boolean destroyCertObject(byte[] sign,byte[] encrypt) throws PKIException;

	byte[] getCertObject(byte[] id) throws PKIException;
}
