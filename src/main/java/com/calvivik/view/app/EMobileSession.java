/*
 * Lazily builds one shared session object on the first getInstance call and hands back that same
 * object on every later call.
 */
package com.calvivik.view.app;

/**
 * <p>标题: EMobile客户端(Android)</p>
 * <p>描述: EMobile登录用户的session保持对象.</p>
 *
 */
public class EMobileSession {

	private static final String TAG = "EMobileHttpClient";
	
	private static EMobileSession instance;
	
	private EMobileSession(){}
	
	public static EMobileSession getInstance(){
		if (instance == null) {
			instance = new EMobileSession();
		}
		return instance;
	}
	
	/**
	 * 是否已登录，当前始终返回false.
	 */
	public boolean isLogined() {
        return false;
	}
}
