/*
 * Produces PKCS#7 signed data over an original using a named certificate's key, choosing SM3 with
 * SM2 and SM-format PKCS#7 for SM2 certificates and SHA1 with RSA otherwise. getCertSignData signs
 * a value from CommonUtil.genOriginal(), while getP7SignData signs a caller-given original;
 * failures are recorded as error codes before being thrown.
 */
package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.io.IOException;

/**
 * 身份认证功能支持类的实现类<br>
 * 提供确认登录数字证书接入请求<br>
 * <p>
 * 功能设计
 * <li>数字证书登录<br>
 * <li>SSL证书登录<br>
 * 
 */
public class AuthenticationManager extends BaseManager {
	
	AuthenticationManager(){
		
	}
	
	/**
	 * 使用指定私钥对原文进行签名(默认原文为时间戳)
	 * 
	 * @param pkeycert
	 *            指定证书的名称
	 * @param pin
	 *            指定证书私钥的密码
	 * @return 证书数据
	 */
	protected byte[] getCertSignData(String pkeycert, String pin)
			throws PNXClientException {

		return getP7SignData(pkeycert,CommonUtil.genOriginal(),pin);
	}

	/**
	 * 使用指定私钥对指定原文进行签名
	 * 
	 * @param pkeycert
	 *            指定证书的名称
	 * @param pin
	 *            指定证书私钥的密码
	 * @param p7original
	 *            待签名的原文
	 * @return 证书数据
	 */
	protected byte[] getP7SignData(String pkeycert, String p7original,
			String pin) throws PNXClientException {

		// reset() clears the previous error code so getErrorCode reflects only this call.
		reset();
		try {
			KeyEntry keyEntry = queryKeyEntry(pkeycert, pin);
			String signatureAlg;
			boolean isSMP7;
			if (CommonUtil.isSM2Cert(keyEntry.getCert())) {
				signatureAlg = "SM3withSM2Encryption";
				isSMP7 = true;
			} else {
				signatureAlg = "SHA1withRSAEncryption";
				isSMP7 = false;
			}

			Session session = this.keyStoreHandler.getSession();
			Mechanism mechanism = new Mechanism(signatureAlg);

			PKCS7 pkcs7 = new PKCS7(session);
			pkcs7.setIsSMP7(isSMP7);
			// 生成签名参数
			P7Param[] signParams = new P7Param[1];
			signParams[0] = new P7Param();
			// One signer: the key, the mechanism and a one-element chain holding just the signing
			// certificate; the remaining parameters are left null.
			signParams[0].SetSignParam(keyEntry.getKey(), mechanism,
					new X509Cert[] { keyEntry.getCert() }, null, null, null);
			// 生成P7Signature
			return pkcs7.genP7_Sign(p7original.getBytes(), signParams, true);
		}  catch (PNXClientException e) {
			// Every failure path records its code before throwing: a PNXClientException keeps its
			// own, IOException becomes A00001, and others become A00701 on a hard card or A00202
			// otherwise.
			this.setErrorCode(e.getErrorCode());
			throw e;
		} catch (IOException e) {
			Log.e("CertSign exception", e.toString(), e);
			this.setErrorCode("A00001");
			throw new PNXClientException("A00001", e);
		} catch (Exception e) {
			Log.e("CertSign exception", e.toString(), e);
			String errorCode;
			if (isHardCard()) {
				errorCode = "A00701";
			} else {
				errorCode = "A00202";
			}
			this.setErrorCode(errorCode);
			throw new PNXClientException(errorCode, e);
		}
	}
}
