/*
 * Shared base for the feature managers: holds the key store handler injected through
 * setKeyStoreHandler and a per-operation error code that subclasses set on failure and clear with
 * reset.
 */
package cn.com.talvevo.pnxclient;

import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.FileInputStream;

public class BaseManager {
	// 与KeyStore相关的处理
	protected IKeyStoreHandler keyStoreHandler;

	private String errorCode = "";

	protected BaseManager() {
	}

	protected void setKeyStoreHandler(IKeyStoreHandler keyStoreHandler) {
		this.keyStoreHandler = keyStoreHandler;
	}

	/**
	 * 从密钥库中获取指定证书的公私钥对
	 * 
	 * @param certName
	 *            指定证书的名称
	 * @param certPassword
	 *            证书密码
	 * @return 证书的公私钥对
	 * @throws Exception
	 */
	protected KeyEntry queryKeyEntry(String certName, String certPassword)
			throws Exception {
		// A .p12 file for certName, when present, takes precedence; the key store handler is
		// consulted only when no such file exists.
		String path = FileUtil.buildFilePathByChdir(certName, ".p12");
		if (FileUtil.isFileExist(path)) {
			return FileUtil.loadP12File((new FileInputStream(path))
					, certPassword.toCharArray());
		} else {
			return keyStoreHandler.getKeyEntry(certName,
					certPassword);
		}
	}

	/**
	 * 是否硬证书上
	 * 
	 * @return true:是硬证书
	 */
	protected boolean isHardCard() {
		// SDKEY is the mode string PNXClientContext uses to select the hard-card handler.
		return keyStoreHandler.getStoreMode().equals("SDKEY");
	}

	/**
	 * @return 操作中出现的错误代码
	 */
	protected String getErrorCode() {
		return errorCode;
	}

	/**
	 * 设置并记录错误信息
	 * 
	 * @param errorCode
	 *            错误代码
	 */
	protected void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 重置
	 */
	protected void reset() {
		this.errorCode = "";
	}
}
