/*
 * Plain holder for three values, the flag userCKID and the strings ckID and ckLable, with a getter
 * and a setter for each. It does no checks, so every value, null included, is kept exactly as set.
 */
package cn.com.talvevo.android.ida.util.pki.cipher.param;

/**
 * 硬件卡产生/销毁密钥对时的属性: 是否用调用者给的CKID, CKID 与标签.
 */
public class GenKeyAttribute_Android {

	private boolean userCKID;

	private String ckID;

	private String ckLable;

	public boolean isUserCKID() {
		return userCKID;
	}

	public void setUserCKID(boolean userCKID) {
		this.userCKID = userCKID;
	}

	public String getCkID() {
		return ckID;
	}

	public void setCkID(String ckID) {
		this.ckID = ckID;
	}

	public String getCkLable() {
		return ckLable;
	}

	public void setCkLable(String ckLable) {
		this.ckLable = ckLable;
	}
}
