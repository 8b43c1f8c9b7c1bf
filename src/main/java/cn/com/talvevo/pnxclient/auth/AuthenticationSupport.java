package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.MessageAssembly;

/**
 * 身份认证功能支持类
 * 提供确认登录数字证书接入请求<br>
 * 
 */
public class AuthenticationSupport extends PNXClientSupport<AuthenticationManager>{
 
	public AuthenticationSupport(){
		super(new AuthenticationManager());
	}
	
	/**
	 * 生成身份认证凭据
	 * 
	 * @param pkeycert
	 *            指定证书的名称
	 * @param pin
	 *            指定证书私钥的密码
	 * @param strReqInfo
	 * 			  PNX Android 客户端产品编码<br>
	 * 			  1） 安卓应用客户端：PNX_ANDROID_APP<br>
	 * 			  2） 安卓平台客户端：PNX_ANDROID<br>
	 * 			  3） 安卓设备：PNX_ANDROID_DEVICE <br>
	 * 			  4） 密码服务APP：PNX_CIPHER_APP
	 * @return strReqInfo+特征码+加密(殊勋原文+证书+证书签名)+结束标识
	 * @throws PNXClientException
	 *             证书认证的数字签名过程中出现的异常
	 */
	public String createAuthCredential(String pkeycert, String pin,String strReqInfo)
			throws PNXClientException {
		byte[] byteCertSign = this.pnxManager.getCertSignData(pkeycert, pin);

		if (byteCertSign == null) {
			Log.w("A00201", getErrorDesc());
			throw new PNXClientException("A00201");
		}
		
		String outData = MessageAssembly.createAttachRequest(new String(Base64
				.encode(byteCertSign)),strReqInfo);
		return outData;
	}

	/**
	 * 生成身份认证凭据
	 * 
	 * @param pkeycert
	 *            指定证书的名称
	 * @param pin
	 *            指定证书私钥的密码
	 * @param strReqInfo
	 *            PNX Android 客户端产品编码<br>
	 *            1） 安卓应用客户端：PNX_ANDROID_APP<br>
	 *            2） 安卓平台客户端：PNX_ANDROID<br>
	 *            3） 安卓设备：PNX_ANDROID_DEVICE <br>
	 *            4） 密码服务APP：PNX_CIPHER_APP
	 * @param withB64
	 *            是否需要base64
	 * @return base64(strReqInfo+特征码+加密(殊勋原文+证书+证书签名)+结束标识) 或者
	 *         strReqInfo+特征码+加密(殊勋原文+证书+证书签名)+结束标识
	 * @throws PNXClientException
	 *             证书认证的数字签名过程中出现的异常
	 */
	public String createAuthCredential(String pkeycert, String pin,
			String strReqInfo,boolean withB64) throws PNXClientException {
		String data =  this.createAuthCredential(pkeycert, pin, strReqInfo);
		if(withB64){
			return new String(Base64.encode(data.getBytes()));
		}else{
			return data;
		}
	}
	
}
