package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

import java.util.List;

/**
 * Key storage used for certificate requests. Shown implementations back it with a hardware card
 * (getStoreMode "SDKEY") or a BKS file ("STORAGEAREA"). initialize must run before the other
 * calls, because both keep their manager only after it. getKeyEntryList may return null when no
 * store exists yet. getKeyEntry and getPublicKeyEntry either return null or throw for an unknown
 * alias, depending on the implementation. changePassword may interpret its first argument
 * differently per implementation.
 */
public interface IKeyStoreHandler {

	/**
	 * 设置上下文对象
	 * 
	 * @param context
	 *            上下文
	 */
	public void setContext(Context context);

	/**
	 * 方法处理初始化
	 */
	public void initialize() throws Exception;

	/**
	 * 方法处理结束
	 */
	public void finalizes();

	/**
	 * 获取证书密钥列表
	 * 
	 * @return 证书密钥列表
	 */
	public List<KeyEntry> getKeyEntryList() throws Exception;

	/**
	 * 生成证书申请请求
	 * 
	 * @param dict
	 *            证书项内容
	 * @param signAlg
	 *            签名算法
	 * @param size
	 *            大小
	 * @exception Exception
	 *                异常
	 */
	public P10RequestData genP10Request(String dict, String signAlg, int size)
			throws Exception;

	/**
	 * 删除证书密钥
	 * 
	 * @param certAlias
	 *            证书别名
	 * @return 返回删除结果
	 * @exception Exception
	 *                异常
	 */
	public boolean delKeyEntry(String certAlias) throws Exception;

	/**
	 * 删除证书密钥
	 * 
	 * @param certAlias
	 *            证书别名
	 * @param keyPwd
	 *            密钥密码
	 * @return 返回删除结果
	 * @exception Exception
	 *                异常
	 */
	public boolean delKeyEntry(String certAlias, String keyPwd)
			throws Exception;

	/**
	 * 修改证书密钥密码
	 * 
	 * @param oldStorePwd
	 *            旧密钥库密码
	 * @param oldKeyPwd
	 *            旧密钥密码
	 * @param newKeyPwd
	 *            新密钥密码
	 * @return 返回修改结果
	 * @exception Exception
	 *                异常
	 */
	public boolean changePassword(String oldStorePwd, String oldKeyPwd,
			String newKeyPwd) throws Exception;

	/**
	 * 设置临时私钥口令
	 * 
	 * @param keyPwd
	 *            密钥密码
	 */
	public void setPrivateKeyPassWord(String keyPwd);

	/**
	 * 根据证书别名获取证书密钥
	 * 
	 * @param certAlias
	 *            证书别名
	 * @param keyPwd
	 *            密钥密码
	 * @return 证书密钥
	 * @exception Exception
	 *                异常
	 */
	public KeyEntry getKeyEntry(String certAlias, String keyPwd)
			throws Exception;

	/**
	 * 根据证书别名获取证书信息
	 * 
	 * @param certAlias
	 *            证书别名
	 * @return 证书密钥
	 * @exception PNXClientException
	 *                异常
	 */
	public KeyEntry getPublicKeyEntry(String certAlias)
			throws PNXClientException, Exception;

	/**
	 * 获取设备会话
	 * 
	 * @return 设备会话
	 * @throws PKIException
	 */
	public Session getSession() throws PKIException;

	/**
	 * 保存证书
	 */
	public void saveCert(String certAlias, X509Cert cert) throws Exception;

	/**
	 * 保存证书与密钥
	 * 
	 * @param keyEntry
	 *            证书私钥
	 * @throws Exception
	 *             异常
	 */
	public void saveKeyCert(KeyEntry keyEntry) throws Exception;

	/**
	 * 获取密钥存储方式
	 * 
	 * @return 密钥存储方式
	 */
	public String getStoreMode();

}
