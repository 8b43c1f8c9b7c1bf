// Stand-in for the vendor's Android hardware crypto-card library (JHARD_ANDROID, native code talking to an
// SD/TF security card), which no registry serves. This stand-in finds no card: opening it fails with error
// 8111 ("no card"), which HardCardHandler reports as A00701, and every operation fails the same way.
package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;

public class JExtCardLib implements Session {

	private static PKIException noCard() {
		return new PKIException("8111", "未检测到硬件密码卡");
	}

	public JExtCardLib(String cfg) throws PKIException {
		throw noCard();
	}

	public byte[] digest(Mechanism mechanism, byte[] sourceData) throws PKIException {
		throw noCard();
	}

	public byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
		throw noCard();
	}

	public boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData, byte[] macData) throws PKIException {
		throw noCard();
	}

	public byte[] sign(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
		throw noCard();
	}

	public boolean verifySign(Mechanism mechanism, JKey key, byte[] sourceData, byte[] signData) throws PKIException {
		throw noCard();
	}

	public byte[] encrypt(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
		throw noCard();
	}

	public byte[] decrypt(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
		throw noCard();
	}

	public JKey generateKey(Mechanism mechanism, int keyBits) throws PKIException {
		throw noCard();
	}

	public JKeyPair generateKeyPair(Mechanism mechanism, int keyBits) throws PKIException {
		throw noCard();
	}

	public boolean DestroyKeyPair(Mechanism mechanism) throws PKIException {
		throw noCard();
	}

	public JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException {
		throw noCard();
	}

	public byte[] generateRandom(Mechanism mechanism, int bytes) throws PKIException {
		throw noCard();
	}

	public byte[] digest(Mechanism mechanism, InputStream in) throws PKIException {
		throw noCard();
	}

	public byte[] mac(Mechanism mechanism, JKey key, InputStream in) throws PKIException {
		throw noCard();
	}

	public boolean verifyMac(Mechanism mechanism, JKey key, InputStream in, byte[] macData) throws PKIException {
		throw noCard();
	}

	public byte[] sign(Mechanism mechanism, JKey key, InputStream in) throws PKIException {
		throw noCard();
	}

	public boolean verifySign(Mechanism mechanism, JKey key, InputStream in, byte[] signData) throws PKIException {
		throw noCard();
	}

	public byte[] encrypt(Mechanism mechanism, JKey key, InputStream in) throws PKIException {
		throw noCard();
	}

	public byte[] decrypt(Mechanism mechanism, JKey key, InputStream in) throws PKIException {
		throw noCard();
	}

	public long encrypt(Mechanism mechanism, JKey key, InputStream in, OutputStream out) throws PKIException {
		throw noCard();
	}

	public long decrypt(Mechanism mechanism, JKey key, InputStream in, OutputStream out) throws PKIException {
		throw noCard();
	}

	public byte[] decryptFinal(JHandle handle, Mechanism decMech, byte[] encData) throws PKIException {
		throw noCard();
	}

	public JHandle decryptInit(Mechanism decMech, JKey decKey) throws PKIException {
		throw noCard();
	}

	public byte[] decryptUpdate(JHandle handle, Mechanism decMech, byte[] encData) throws PKIException {
		throw noCard();
	}

	public byte[] encryptFinal(JHandle handle, Mechanism encMech, byte[] srcData) throws PKIException {
		throw noCard();
	}

	public JHandle encryptInit(Mechanism encMech, JKey encKey) throws PKIException {
		throw noCard();
	}

	public byte[] encryptUpdate(JHandle handle, Mechanism encMech, byte[] srcData) throws PKIException {
		throw noCard();
	}

	public boolean updateKeyPair(Mechanism keyMech, JKey pubKey, JKey priKey, int nLength) throws PKIException {
		throw noCard();
	}

	public String getCfgTagName() throws PKIException {
		throw noCard();
	}

	public void setCfgTag(PKIToolConfig config) throws PKIException {
		throw noCard();
	}

	public PKIToolConfig getCfgTag() throws PKIException {
		throw noCard();
	}

	public Mechanism encMech2genMech(Mechanism encMech) throws PKIException {
		throw noCard();
	}

	public byte[] WrapPriKey(JKey wrapKey, JKey sessionKey, Mechanism encryptMechanism, Mechanism mechanism, JKey key) throws PKIException {
		throw noCard();
	}

	public List WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism mechanism, Mechanism sysMech, byte[] p) throws PKIException {
		throw noCard();
	}

	public JHandle SignInit(Mechanism mechanism, JKey prvKey) throws PKIException {
		throw noCard();
	}

	public void SignUpdate(JHandle handle, byte[] in) throws PKIException {
		throw noCard();
	}

	public byte[] SignFinal(JHandle handle) throws PKIException {
		throw noCard();
	}

	public byte[] SignFinal(JHandle handle, int sign_len) throws PKIException {
		throw noCard();
	}

	public JHandle VerifyInit(Mechanism mechanism, JKey pubKey) throws PKIException {
		throw noCard();
	}

	public void VerifyUpdate(JHandle handle, byte[] in) throws PKIException {
		throw noCard();
	}

	public boolean VerifyFinal(JHandle handle, byte[] sign) throws PKIException {
		throw noCard();
	}

	public JHandle DigestInit(Mechanism mechanism) throws PKIException {
		throw noCard();
	}

	public void DigestUpdate(JHandle handle, byte[] in) throws PKIException {
		throw noCard();
	}

	public byte[] DigestFinal(JHandle handle) throws PKIException {
		throw noCard();
	}

	public void addPacs1Padding(byte[] src_data, byte[] des_data, int padding_type) throws PKIException {
		throw noCard();
	}

	public byte[] signHash(Mechanism mechanism, JKey key, byte[] hash_data) throws PKIException {
		throw noCard();
	}

	public boolean createCertObject(byte[] certSign,byte[] signCert,byte[] encryptCert) throws PKIException {
		throw noCard();
	}

	public boolean destroyCertObject(byte[] sign,byte[] encrypt) throws PKIException {
		throw noCard();
	}

	public byte[] getCertObject(byte[] id) throws PKIException {
		throw noCard();
	}

	public boolean createCertObject(String label, byte[] cert, String ckid) throws PKIException {
		throw noCard();
	}

	public boolean createPublicKeyObject(byte[] ckid, byte[] label, JKey pubKey) throws PKIException {
		throw noCard();
	}

	public boolean createPublicKeyObject(String ckid, String label, JKey pubKey) throws PKIException {
		throw noCard();
	}

	public boolean createPrivateKeyObject(byte[] ckid, byte[] label, JKey priKey) throws PKIException {
		throw noCard();
	}

	public boolean createPrivateKeyObject(String ckid, String label, JKey priKey) throws PKIException {
		throw noCard();
	}

	public List<KeyEntry> getCerts() throws PKIException {
		throw noCard();
	}

	public boolean ChangePin(byte[] oldPin, byte[] newPin) throws PKIException {
		throw noCard();
	}
}
