package cn.com.talvevo.pnxclient.cert;

import android.app.Activity;

import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.util.List;

/**
 * 证书管理类
 * 
 */
public class CertSupport extends PNXClientSupport<CertManager> {

	/**
	 * Each CertSupport creates its own CertManager.
	 */
	public CertSupport() {
		super(new CertManager());
	}

	/**
     * 查询证书列表：getCertList
     * <br/>
	 * 取得可操作的所有证书列表
	 * 
	 * @return 本地证书列表
	 * @throws PNXClientException
	 */
	public List<CertEntry> getCertList() throws PNXClientException {
		return pnxManager.getCertList();
	}

	/**
     * 申请RSA证书：genRSACert
     * <br/>
	 * 普通调用方式（443）
	 * 
	 * @param username
	 *            用户登陆名
	 * @param password
	 *            密码
	 * @param caIp
	 *            RA服务器地址
	 * @return 是否下载成功
	 * @throws PNXClientException
	 */
	public boolean requestCert(String username, String password, String caIp)
			throws PNXClientException {
		// Fixed port 443 for the RA server.
		return requestCert(username, password, caIp,
				443);
	}

	/**
     * 申请RSA证书：genRSACert
     * <br/>
	 * 普通调用方式（后台新版端口）
	 * 
	 * @param username
	 *            用户登陆名
	 * @param password
	 *            密码
	 * @param caIp
	 *            RA服务器地址
	 * @return 是否下载成功
	 * @throws PNXClientException
	 */
	public boolean requestCertFromCMS(String username, String password,
			String caIp) throws PNXClientException {
		// Same RSA request, on the fixed port 50625.
		return requestCert(username, password, caIp,
				50625);
	}

	/**
     * 申请RSA证书：genRSACert
     * <br/>
	 * 指定端口调用方式
	 * 
	 * @param username
	 * @param password
	 * @param caIp
	 * @param port
	 * @return
	 * @throws PNXClientException
	 */
	public boolean requestCert(String username, String password, String caIp,
			int port) throws PNXClientException {
		return pnxManager.genRSACert(username, password, caIp, port);
	}

	/**
     * 申请国密证书：genSM2Cert
     * <br/>
	 * 申请SM2证书
	 * @param username
	 * @param password
	 * @param caIp
	 * @param port
	 * @return
	 * @throws PNXClientException
	 */
	public boolean requestSM2Cert(String username, String password,
			String caIp, int port) throws PNXClientException {
		// The resulting SM2 certificate is kept as files in the cache directory, not in the
		// keystore.
		return pnxManager.genSM2Cert(username, password, caIp, port);
	}

	/**
     * 删除证书：deleteCert
     * <br/>
	 * 从硬件的证书库中删除对应证书
	 * 
	 * @param alias
	 * @return
	 *         <ul>
	 *         <b>true</b> 正确删除证书<br/>
	 *         <b>false</b> 未正确删除证书<br/>
	 *         </ul>
	 * @throws PNXClientException
	 */
	public boolean deleteCert(String alias) throws PNXClientException {
		// SM2 files are deleted here without a password check. The two-argument form verifies the
		// password first.
		return pnxManager.deleteCert(alias);
	}

	/**
	 * 删除证书(包含导入)
	 * <br/>
	 * 
	 * @param alias
	 * @param password
	 * @return
	 * @throws PNXClientException
	 */
	public boolean deleteCert(String alias, String password) throws PNXClientException {
		return pnxManager.deleteCert(alias, password);
	}
	
	/**
     * 修改硬件PIN：changeJHardPin
     * <br/>
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 * @throws PNXClientException
	 */
	public boolean changeJHardPin(String oldPwd, String newPwd)
			throws PNXClientException {
		// Delegates to changeCertPwd with an empty alias.
		return pnxManager.changeCertPwd("", oldPwd, newPwd);
	}

	/**
     * 修改证书密码：changeCertPassword
     * <br/>
	 * @param alias
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 * @throws PNXClientException
	 */
	public boolean changeCertPassword(String alias, String oldPwd, String newPwd)
			throws PNXClientException {
		return pnxManager.changeCertPwd(alias, oldPwd, newPwd);
	}

    /**
     * 导出非SM2证书：getCertFilePath
     * <br/>
     * <b>注：不可导出国密证书</b>
     * 
     * <pre>
     * String certPath = PNXClientFactory.getInstance().createCertSupport().getCertFilePath(alias, password);
     * 
     * X509Cert cert = null;
     * try {
     * 	cert = X509Cert.getCertObj(new FileInputStream(certPath));
     * 	------
     * } catch (Exception e2) {
     *   ------
     * }
     * </pre>
     * 
     * @param alias 别名
     * @param password 该别名证书库密码
     * @return 可操作Cert路径，命名为:证书CN_序列号.pfx
     */
    public String getCertFilePath(String alias, String password)
            throws PNXClientException {
    	// Only keystore entries are read, so SM2 certificates kept as .p12 files cannot be
    	// exported this way.
    	return pnxManager.getCertPfxFilePath(alias,password);
    }

	public String getDeviceID(Activity activity) {
		return CommonUtil.getLocalMacAddress(activity);
	}

}
