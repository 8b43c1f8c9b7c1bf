/*
 * Generic base for the public support classes: each wraps one manager and forwards error-code
 * queries and the key store handler to it, so the manager holds the state.
 */
package cn.com.talvevo.pnxclient;

import cn.com.talvevo.pnxclient.constant.MessageCodeDec;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;

/**
 * 私有网络安全接入客户端SDK功能支持类基类 <br>
 * 提供操作错误代码的获取 <br>
 * <p>
 * 功能设计 <li>记录操作过程中的错误信息<br>
 * <li>获得操作过程中的错误描述<br>
 * 
 */
public class PNXClientSupport<T extends BaseManager> {
	
	protected T pnxManager;
	
	public PNXClientSupport(T manager){
		this.pnxManager = manager;
	}
	
	/**
	 * @return 操作中出现的错误代码
	 */
	public String getErrorCode() {
		return pnxManager.getErrorCode();
	}

	/**
	 * @return 错误代码对应的错误描述
	 */
	public String getErrorDesc() {
		// A null or empty code returns an empty description without a lookup.
		String errorCode = getErrorCode();
		if (errorCode != null && errorCode.length() > 0) {
			return MessageCodeDec.getDec(errorCode);
		} else {
			return "";
		}
	}

	/**
	 * 设置密钥库处理类
	 * 
	 * @param keyStoreHandler
	 *            密钥库处理类
	 */
	public void setKeyStoreHandler(IKeyStoreHandler keyStoreHandler) {
		pnxManager.setKeyStoreHandler(keyStoreHandler);
	}
	
}
