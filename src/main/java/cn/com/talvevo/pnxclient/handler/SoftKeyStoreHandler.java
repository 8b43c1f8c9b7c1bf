/*
 * Implements IKeyStoreHandler on a BKS key-store file at PNXConfigConstant.KEYSTOREFILEPATH(),
 * through KeyStoreManager. initialize must run before any other method, because every operation
 * goes through the manager it creates. Each file access uses a fixed store password, while the
 * per-entry key password is set on the manager beforehand. A missing file means no entries, and
 * that decides whether a certificate request is generated fresh or as an update. Sessions use the
 * JSOFT_LIB provider.
 */
package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.KeyStoreManager;
import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.util.List;

/**
 * 软件设备处理类（BKS文件）
 */
public class SoftKeyStoreHandler implements IKeyStoreHandler {

	/**
	 * Store-level password passed with every file access; the key password for each entry is
	 * separate and set through setPrivateKeyPassWord.
	 */
	private static final String KEYSTOREPASSWORD = "jitbks";

	private KeyStoreManager ksm;

	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void initialize() throws Exception {
		// Sets the store type to BKS before any file is opened.
		ksm = new KeyStoreManager();
		ksm.setStoreType("BKS");// 设置密钥库文件为BKS格式
		ksm.UserPrivateKeyPassWord();
	}

	@Override
	public List<KeyEntry> getKeyEntryList() throws Exception {
		// Returns null, not an empty list, when the file does not exist; genP10Request relies on
		// this to tell the first request from an update.
		if (!FileUtil.isFileExist(PNXConfigConstant.KEYSTOREFILEPATH())) {
			return null;
		}
		return ksm.getKeyEntryList(PNXConfigConstant.KEYSTOREFILEPATH(),
				KEYSTOREPASSWORD);
	}

	@Override
	public P10RequestData genP10Request(String dict, String signAlg, int size)
			throws Exception {
		P10RequestData p10 = new P10RequestData();
		String p10Request = null;
		// With no key-store file, the request is generated fresh; if the file exists, the update
		// variant is used on the same path.
		if (getKeyEntryList() == null) {
			p10Request = ksm.genP10RequestWithSoftLib(
					PNXConfigConstant.KEYSTOREFILEPATH(), KEYSTOREPASSWORD,
					dict, signAlg, size);
		} else {
			p10Request = ksm.genP10Request4UpdateWithSoftLib(
					PNXConfigConstant.KEYSTOREFILEPATH(), KEYSTOREPASSWORD,
					dict, signAlg, size);
		}
		p10.setP10Request(p10Request);
		return p10;
	}

	@Override
	public boolean delKeyEntry(String certAlias) throws Exception {
		boolean flag = ksm.delAlias(PNXConfigConstant.KEYSTOREFILEPATH(),
				KEYSTOREPASSWORD, certAlias);
		return flag;
	}

	@Override
	public boolean delKeyEntry(String certAlias, String keyPwd) throws Exception {
		// The result is discarded, but getKeyEntry throws A00202 when the entry cannot be read
		// with keyPwd, so deletion only follows a successful read.
		getKeyEntry(certAlias, keyPwd);
		return delKeyEntry(certAlias);
	}

	@Override
	public boolean changePassword(String oldStorePwd, String oldKeyPwd,
			String newKeyPwd) throws Exception {
		// oldStorePwd is used as the entry alias here, so an empty value is rejected before
		// anything is read or deleted.
		if (CommonUtil.isEmpty(oldStorePwd)) {
			throw new NullPointerException("cert alias con't be null.");
		}
		// The entry is read under the old password before it is deleted, so a wrong old password
		// throws while the store is still unchanged. The entry is then saved again under the new
		// password.
		KeyEntry keyEntry = getKeyEntry(oldStorePwd, oldKeyPwd);
		delKeyEntry(oldStorePwd);
		setPrivateKeyPassWord(newKeyPwd);
		try {
			saveKeyCert(keyEntry);
		} catch (Exception e) {
			// Put the entry back under the old key password before reporting the failure.
			setPrivateKeyPassWord(oldKeyPwd);
			saveKeyCert(keyEntry);
			throw e;
		}

		return true;

	}

	@Override
	public void setPrivateKeyPassWord(String keyPwd) {
		ksm.setPrivateKeyPassWord(keyPwd);
	}

	@Override
	public KeyEntry getKeyEntry(String certAlias, String keyPwd)
			throws PNXClientException {
		try {
			ksm.setPrivateKeyPassWord(keyPwd);
			X509Cert certG = ksm.getCertEntry(
					PNXConfigConstant.KEYSTOREFILEPATH(), KEYSTOREPASSWORD,
					certAlias);
			JKey keyG = ksm.getJKey(PNXConfigConstant.KEYSTOREFILEPATH(),
					KEYSTOREPASSWORD, certAlias);
			KeyEntry keyEntry = new KeyEntry();
			keyEntry.setAilas(certAlias);
			keyEntry.setCert(certG);
			keyEntry.setKey(keyG);
			return keyEntry;
		} catch (Exception e) {
			Log.e("Read keyStorage fail", "May be a wrong password");
			throw new PNXClientException("A00202", e);
		}
	}

	@Override
	public KeyEntry getPublicKeyEntry(String certAlias)
			throws PNXClientException {
		try {

			X509Cert certG = ksm.getCertEntry(
					PNXConfigConstant.KEYSTOREFILEPATH(), KEYSTOREPASSWORD,
					certAlias);
			// No password is needed, because the returned entry holds the certificate's public
			// key, not the private key.
			JKey keyG = certG.getPublicKey();

			KeyEntry keyEntry = new KeyEntry();
			keyEntry.setAilas(certAlias);
			keyEntry.setCert(certG);
			keyEntry.setKey(keyG);
			return keyEntry;
		} catch (Exception e) {
			Log.e("Read keyStorage fail", "May be a wrong password");
			throw new PNXClientException("A00202", e);
		}
	}

	@Override
	public Session getSession() throws PKIException {
		JCrypto crypto = JCrypto.getInstance();
		// The JSOFT_LIB provider is initialized on every call before a session is opened on it.
		crypto.initialize("JSOFT_LIB", null);
		Session session = crypto.openSession("JSOFT_LIB");
		return session;
	}

	@Override
	public void saveCert(String certAlias, X509Cert cert) throws Exception {
		ksm.setKeyCertWithSoftLib(PNXConfigConstant.KEYSTOREFILEPATH(),
				KEYSTOREPASSWORD, cert);
	}

	@Override
	public void saveKeyCert(KeyEntry keyEntry) throws Exception {
		// The certificate is wrapped as a one-element chain and added to the file with the private
		// key.
		X509Cert[] cert = new X509Cert[] { keyEntry.getCert() };
		ksm.addKeyCertWithPfx(PNXConfigConstant.KEYSTOREFILEPATH(),
				KEYSTOREPASSWORD, keyEntry.getKey(), cert);
	}

	@Override
	public void finalizes() {
	}

	@Override
	public String getStoreMode() {
		return "STORAGEAREA";
	}

}
