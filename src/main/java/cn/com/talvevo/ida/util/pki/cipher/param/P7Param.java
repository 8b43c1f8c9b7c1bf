package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

/**
 * PKCS#7 参数: 签名参数(签名私钥、签名机制、签名者证书链) 或 数字信封参数(会话密钥、对称机制、
 * 接收者证书及各自的公钥加密机制). 解析后的报文内容(原文、签名者证书、接收者信息)也放在这里.
 */
public class P7Param {

	private JKey signKey;

	private Mechanism signMech;

	private X509Cert[] certs;

	private Object authAttrs;

	private Object unauthAttrs;

	private Object crls;

	private JKey encKey;

	private Mechanism encMech;

	private Mechanism[] recMechs;

	private byte[] content;

	private p7recCertKey[] recInfos;

	/**
	 * 签名参数
	 * 
	 * @param signKey
	 *            签名私钥
	 * @param signMech
	 *            签名机制(如 SHA1withRSAEncryption, SM3withSM2Encryption)
	 * @param certs
	 *            签名者证书(第一张为签名证书)
	 * @param authAttrs
	 *            签名属性(未用)
	 * @param unauthAttrs
	 *            非签名属性(未用)
	 * @param crls
	 *            CRL(未用)
	 */
	public void SetSignParam(JKey signKey, Mechanism signMech, X509Cert[] certs, Object authAttrs,
			Object unauthAttrs, Object crls) {
		this.signKey = signKey;
		this.signMech = signMech;
		this.certs = certs;
		this.authAttrs = authAttrs;
		this.unauthAttrs = unauthAttrs;
		this.crls = crls;
	}

	/**
	 * 数字信封参数
	 * 
	 * @param encKey
	 *            对称会话密钥
	 * @param encMech
	 *            对称加密机制(如 DESede/CBC/PKCS7Padding, 带CBCParam)
	 * @param certs
	 *            接收者证书
	 * @param recMechs
	 *            各接收者的公钥加密机制(RSA/ECB/PKCS1PADDING 或 SM2_RAW)
	 */
	public void SetEnvParam(JKey encKey, Mechanism encMech, X509Cert[] certs, Mechanism[] recMechs) {
		this.encKey = encKey;
		this.encMech = encMech;
		this.certs = certs;
		this.recMechs = recMechs;
	}

	public JKey getSignKey() {
		return signKey;
	}

	public Mechanism getSignMech() {
		return signMech;
	}

	public X509Cert[] getCerts() {
		return certs;
	}

	public void setCerts(X509Cert[] certs) {
		this.certs = certs;
	}

	public JKey getEncKey() {
		return encKey;
	}

	public Mechanism getEncMech() {
		return encMech;
	}

	public Mechanism[] getRecMechs() {
		return recMechs;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public p7recCertKey[] GetRecInfos() {
		return recInfos;
	}

	public void SetRecInfos(p7recCertKey[] recInfos) {
		this.recInfos = recInfos;
	}
}
