package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.pojo.AuthResult;

/**
 * 在线认证功能支持类<br>
 * 提供根据指定服务端地址向网关服务器发起在线认证，创建本地代理服务<br>
 * 
 */
public class AuthAskSupport extends PNXClientSupport<AuthAskManager>{
    public AuthAskSupport() {
        super(new AuthAskManager());
    }

    /**
	 * 向指定地址发起在线认证请求
	 * 
	 * @param strGWIP
	 *            网关IP
	 * @param iGWPort
	 *            网关端口
	 * @param certName
	 *            指定证书的名称
	 * @param certPassword
	 *            指定指定证书私钥的密码
	 * @return true:认证通过
	 * @throws PNXClientException 
	 */
	public boolean authLogin(String strGWIP, int iGWPort, String certName, String certPassword) throws PNXClientException {
		return this.pnxManager.authLogin(strGWIP, iGWPort, certName, certPassword);
	}

    /**
     * 向指定地址发起在线认证请求
     *
     * @param strGWIP 	网关IP
     * @param iGWPort 	网关端口
     * @param certName 	指定证书的名称
     * @param certPassword 	指定指定证书私钥的密码
     * @param original	指定原文
     * @param apptype	指定应用类型
     * @return true:认证通过
     * @throws PNXClientException
     */
    public boolean authLogin(String strGWIP, int iGWPort, String certName, String certPassword,String original, int apptype) throws PNXClientException{
        return this.pnxManager.authLogin(strGWIP,iGWPort,certName,certPassword,original,apptype);
    }

    /**
     * 向默认端口的指定地址发起在线认证请求
     *
     * @param strGWIP
     *            网关IP
     * @param certName
     *            指定证书的名称
     * @param certPassword
     *            指定指定证书私钥的密码
     * @return true:认证通过
     * @throws PNXClientException
     */
    public boolean authLogin(String strGWIP, String certName, String certPassword)
            throws PNXClientException{
        return authLogin(strGWIP, 443, certName, certPassword);
    }

    /**
     * 向默认端口的指定地址发起在线认证请求
     *
     * @param strGWIP 	    网关IP
     * @param certName 	        指定证书的名称
     * @param certPassword 	指定指定证书私钥的密码
     * @param original		指定原文
     * @param apptype		指定应用类型
     * @return true:认证通过
     * @throws PNXClientException
     */
    public boolean authLogin(String strGWIP, String certName, String certPassword,String original, int apptype) throws PNXClientException{
        return this.authLogin(strGWIP,443,certName,certPassword,original,apptype);
    }

	/**
     * 登陆扫码二维码<br>
     * 
     * @param host
     * 			  服务器地址
     * @param qrCode
     * 			  二维码原值
     * @return true:登陆扫码二维码成功
     * @throws PNXClientException
     */
	public boolean askForQRCode(String host,String qrCode) throws PNXClientException{
		return this.pnxManager.askForQRCode(host,6180, qrCode);
	}
	
	public byte[] fetchAppAttribute(String serverHost, int port, String appId)throws PNXClientException{
		return this.pnxManager.getAppAttribute(serverHost, port, appId);
	}
	
	public String createProxyServer(String localHost, int localPort)throws PNXClientException{
		return this.pnxManager.createLocalProxyServer(localHost, localPort);
	}
	
	public AppInfo getSelectedAppInfo(){
		return this.pnxManager.getSelectedAppInfo();
	}
	
	public AuthResult getAuthResult(){
		return this.pnxManager.getAuthResult();
	}

    public int closeProxyServer(String appId)throws PNXClientException{
        return this.pnxManager.closeLocalProxyServer(appId);
    }
}
