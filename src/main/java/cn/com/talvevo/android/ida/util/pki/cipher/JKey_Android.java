/*
 * Subclass of JKey that forwards its three constructors to the parent and adds a type constant
 * used to name an RSA private key by its CKID.
 */
package cn.com.talvevo.android.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.cipher.JKey;

public class JKey_Android extends JKey {
	public final static String RSA_PRV_KEY_CKID = "RSA_Private_CKID";

	public JKey_Android(String type, byte[] key) {
		super(type, key);
	}

	public JKey_Android(){
		super();
	}

	public JKey_Android(String type, long userInfo) {
		super(type, userInfo);
	}

}
