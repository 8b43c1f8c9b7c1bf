/*
 * Signs data into PKCS#7 signed data with a key entry from the inherited keyStoreHandler, and
 * verifies such messages. Both sign variants load a KeyEntry and pass it to signResult, which
 * picks the mechanism and lets PKCS7 build the message. A successful verify leaves the content and
 * a summary of the signer certificate in fields that getPlainDta and getCertEntry read back.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.List;

/**
 * PKCS#7 签名与验签. signType "attach" 签名结果带原文, "detach" 不带;
 * verifyLevel "0" 只验签名, 其余还检查签名证书是否在有效期内.
 */
public class PKCS7SignerManager extends BaseManager {

	private static final long serialVersionUID = 5349218710384123905L;

	/**
	 * Consulted only for non-SM2 certificates; SHA1, SHA256 and MD5 are accepted, ignoring case.
	 */
	protected String digestAlg = "SHA1";

	/**
	 * When null or empty, the sign methods replace it with a built-in default, which then stays
	 * for later calls.
	 */
	protected String certPwd;

	protected String signType = "attach";

	protected String verifyLevel = "0";

	/**
	 * Replaced only when verify succeeds; a failed verify leaves the previous value.
	 */
	private CertEntry certEntry = null;

	private byte[] plainData;

	public PKCS7SignerManager() {
	}

	public PKCS7SignerManager(String verifyLevel, String signType) {
		this.verifyLevel = verifyLevel;
		this.signType = signType;
	}

	private boolean isAttach() {
		// Any value other than "detach", ignoring case and including null, means attached.
		return signType == null || !signType.equalsIgnoreCase("detach");
	}

	public byte[] sign(byte[] plainData, String alias) throws MCTKException {
		if (plainData == null)
			throw new MCTKException("AF000013");
		if (certPwd == null || certPwd.equals(""))
			certPwd = "jitbks";
		KeyEntry key;
		try {
			key = this.keyStoreHandler.getKeyEntry(alias, certPwd);
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		}
		if (key == null) {
			throw new MCTKException("AF000004");
		}
		return signResult(key, plainData);
	}

	public byte[] sign(byte[] plainData) throws MCTKException {
		if (plainData == null)
			throw new MCTKException("AF000013");
		if (certPwd == null || certPwd.equals(""))
			certPwd = "jitbks";
		KeyEntry key;
		try {
			// Without an alias, the first entry the handler lists is used, fetched again by its
			// alias with the password.
			List<KeyEntry> lstKey = this.keyStoreHandler.getKeyEntryList();
			if (lstKey == null || lstKey.isEmpty()) {
				throw new MCTKException("AF000004");
			}
			key = keyStoreHandler.getKeyEntry(lstKey.get(0).getAilas(), this.certPwd);
		} catch (MCTKException e) {
			throw e;
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		}
		return signResult(key, plainData);
	}

	private String signAlg(X509Cert cert) throws MCTKException {
		// An SM2 certificate ignores digestAlg entirely; the choice follows the certificate's
		// signature algorithm name.
		if ("SM3withSM2Encryption".equals(cert.getSignatureAlgName())) {
			return "SM3withSM2Encryption";
		}
		if (digestAlg == null || digestAlg.equals("")) {
			throw new MCTKException("AF000014");
		}
		if (digestAlg.equalsIgnoreCase("SHA1")) {
			return "SHA1withRSAEncryption";
		} else if (digestAlg.equalsIgnoreCase("SHA256")) {
			return "SHA256withRSAEncryption";
		} else if (digestAlg.equalsIgnoreCase("MD5")) {
			return "MD5withRSAEncryption";
		}
		throw new MCTKException("AF000017");
	}

	private byte[] signResult(KeyEntry key, byte[] plainData) throws MCTKException {
		Session session;
		try {
			session = this.keyStoreHandler.getSession();
		} catch (PKIException e) {
			throw new MCTKException("AF000005");
		}
		String alg = signAlg(key.getCert());
		try {
			PKCS7 p7 = new PKCS7(session);
			// GM content type OIDs are used only for SM2 signatures, and the chain passed to PKCS7
			// holds just the signer certificate.
			p7.setIsSMP7("SM3withSM2Encryption".equals(alg));
			P7Param[] params = new P7Param[] { new P7Param() };
			params[0].SetSignParam(key.getKey(), new Mechanism(alg), new X509Cert[] { key.getCert() }, null, null,
					null);
			return p7.genP7_Sign(plainData, params, isAttach());
		} catch (PKIException e) {
			throw new MCTKException("AF000006", e);
		}
	}

	/**
	 * 验证P7签名; detach签名时 plainData 为原文, attach 时可为null(取报文中的原文)
	 */
	public boolean verify(byte[] plainData, byte[] sign) throws MCTKException {
		if (sign == null)
			throw new MCTKException("AF000015");
		IKeyStoreHandler handler = this.keyStoreHandler;
		// Verification needs no private key, so a missing handler or a hardware card handler is
		// replaced by a new SoftKeyStoreHandler to supply the Session.
		if (handler == null || handler instanceof HardCardHandler) {
			try {
				handler = new SoftKeyStoreHandler();
				handler.initialize();
			} catch (Exception e) {
				throw new MCTKException("AF000020");
			}
		}
		Session session;
		try {
			session = handler.getSession();
		} catch (PKIException e) {
			throw new MCTKException("AF000005");
		}
		PKCS7 p7 = new PKCS7(session);
		P7Param cnt;
		try {
			p7.load(sign);
			cnt = p7.GetP7Cnt();
		} catch (PKIException e) {
			throw new MCTKException("AF000007", e);
		}
		// This manager's signType decides how the message is read: attached mode needs content
		// inside the message, and detached mode needs the caller's plainData.
		if (isAttach()) {
			if (cnt.getContent() == null)
				throw new MCTKException("AF000011");
		} else if (plainData == null) {
			throw new MCTKException("AF000010");
		}
		try {
			if (!p7.verifyP7Sign(isAttach() ? null : plainData)) {
				throw new MCTKException("AF000009");
			}
		} catch (PKIException e) {
			throw new MCTKException("AF000009", e);
		}
		X509Cert[] certs = cnt.getCerts();
		if (certs == null || certs.length == 0) {
			throw new MCTKException("AF000008");
		}
		// The first certificate in the message is used for the validity check and for certEntry,
		// whichever certificate verifyP7Sign matched.
		X509Cert signcert = certs[0];
		// Any verifyLevel other than "0", null included, also requires the current time to fall
		// inside the certificate's validity period.
		if (!"0".equals(verifyLevel)) {
			try {
				if (!signcert.checkValidity(new java.util.Date())) {
					throw new MCTKException("AF000009", "签名证书不在有效期内");
				}
			} catch (PKIException e) {
				throw new MCTKException("AF000009", e);
			}
		}
		// Results are stored only after every check has passed.
		this.plainData = isAttach() ? cnt.getContent() : plainData;
		certEntry = new CertEntry();
		certEntry.setIssuer(signcert.getIssuer());
		certEntry.setStringSerialNumber(signcert.getStringSerialNumber());
		certEntry.setSubject(signcert.getSubject());
		certEntry.setNotBefore(signcert.getNotBefore());
		certEntry.setNotAfter(signcert.getNotAfter());
		return true;
	}

	public CertEntry getCertEntry() {
		return certEntry;
	}

	public byte[] getPlainDta() {
		return plainData;
	}
}
