/*
 * Implements IKeyStoreHandler on a hardware card through HardCardManager. initialize must run
 * first, because every other card operation uses the manager it creates; finalizes releases the
 * manager. Lookups by alias scan a list of entries that is fetched from the card once and then
 * reused. The key password is passed as the global card PIN through PKIConstant, and sessions are
 * opened on the JHARD_ANDROID provider.
 */
package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.keystore.HardCardManager;
import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 硬件设备处理类
 */
public class HardCardHandler implements IKeyStoreHandler {

	private HardCardManager hardCardManager;

	private Context context;

	private String cfg = null;

	/**
	 * Static, so the list is shared by all instances. getKeyEntry and getPublicKeyEntry fill it
	 * only while it is null; otherwise they return matches from the cached copy.
	 */
	private static List<KeyEntry> keyEntryList;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void initialize() throws Exception {
		try {
			// Releases any manager left from an earlier initialize before creating a new one. A
			// PKIException during creation releases it again and is rethrown as A00701.
			this.finalizes();
			hardCardManager = new HardCardManager();
		} catch (PKIException e) {
			this.finalizes();
			throw new PNXClientException("A00701", e);
		}
	}

	@Override
	public void finalizes() {
		try {
			if (hardCardManager != null) {
				hardCardManager.Finalize();
			}
		} catch (Exception e) {
			Log.e("finalizes", "Finalize hard card exception.", e);
		}
	}

	@Override
	public List<KeyEntry> getKeyEntryList() throws Exception {
		keyEntryList = hardCardManager.getCerts();
		return keyEntryList;
	}

	@Override
	public P10RequestData genP10Request(String dict, String signAlg, int size)
			throws Exception {
		try {
			return hardCardManager.genP10Request(dict, signAlg, size);
		} catch (PKIException e) {
			// Only library error code 8111 is mapped to A00701; any other PKIException is rethrown
			// unchanged.
			if (e.getErrCode().equals("8111")) {
				throw new PNXClientException("A00701", e);
			}
			throw e;
		}
	}

	@Override
	public boolean delKeyEntry(String certAlias) throws Exception {
		boolean delCertResult = hardCardManager.DestroyCert(certAlias);
		if (delCertResult)
			Log.d("delKeyEntry", "del cert ok");
		else
			Log.d("delKeyEntry", "del cert error");
		// The certificate and the key pair are destroyed in turn. Only the key-pair outcome is
		// returned; the certificate outcome is just logged.
		boolean delKeyResult = hardCardManager.DestroyKeyPair(certAlias);
		if (delKeyResult)
			Log.d("delKeyEntry", "del key ok");
		else
			Log.d("delKeyEntry", "del key error");
		return delKeyResult;
	}

	@Override
	public boolean delKeyEntry(String certAlias, String keyPwd)
			throws Exception {

		// Deletes only when an entry with this alias is found after the PIN is set.
		if (getKeyEntry(certAlias, keyPwd) == null) {
			return false;
		}
		return delKeyEntry(certAlias);
	}

	@Override
	public boolean changePassword(String oldStorePwd, String oldKeyPwd,
			String newKeyPwd) throws Exception {
		// New PINs shorter than four characters are refused; for example, "123" raises A00702
		// before the card is touched.
		if (newKeyPwd == null || newKeyPwd.length() < 4) {
			throw new PNXClientException("A00702");// 新口令长度不能小于4
		}
		return hardCardManager.ChangePin(oldKeyPwd, newKeyPwd);
	}

	@Override
	public void setPrivateKeyPassWord(String keyPwd) {
		PKIConstant.setJHardPassword(keyPwd);
	}

	@Override
	public KeyEntry getKeyEntry(String certAlias, String keyPwd)
			throws Exception {
		// The PIN is set before the lookup, so any later card operation runs under this password.
		setPrivateKeyPassWord(keyPwd);
		if (keyEntryList == null)
			keyEntryList = getKeyEntryList();
		Iterator<KeyEntry> it = keyEntryList.iterator();
		while (it.hasNext()) {
			KeyEntry entry = it.next();
			if (entry.getAilas().equals(certAlias)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public Session getSession() throws PKIException {
		JCrypto crypto = JCrypto.getInstance();
		Session session = crypto.openSession("JHARD_ANDROID");
		return session;
	}

	@Override
	public void saveCert(String certAlias, X509Cert cert) throws Exception {
		hardCardManager.ImportCert(certAlias, cert);
	}

	@Override
	public void saveKeyCert(KeyEntry keyEntry) throws Exception {
		// The pair is imported under a new random UUID alias, with the certificate subject, public
		// key and private key.
		String uuid = UUID.randomUUID().toString();
		X509Cert cert = keyEntry.getCert();
		hardCardManager.ImportCertKey(uuid, cert.getSubject(),
				cert.getPublicKey(), keyEntry.getKey());
	}

	@Override
	public KeyEntry getPublicKeyEntry(String certAlias) throws Exception {
		if (keyEntryList == null)
			keyEntryList = getKeyEntryList();
		Iterator<KeyEntry> it = keyEntryList.iterator();
		while (it.hasNext()) {
			KeyEntry entry = it.next();
			if (entry.getAilas().equals(certAlias)) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public String getStoreMode() {
		return "SDKEY";
	}

}
