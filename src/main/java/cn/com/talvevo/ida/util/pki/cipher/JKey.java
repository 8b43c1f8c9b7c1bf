/*
 * Pairs a key-type string with either raw key bytes or a long device reference. Each two-argument
 * constructor fills one of the two and leaves the other at its default.
 */
package cn.com.talvevo.ida.util.pki.cipher;

/**
 * 密钥对象: 密钥类型(如 "RSA_Public", "RSA_Private", "SM2_Public", "SM2_Private", "DESede", "SM4")
 * 与密钥数据. 软库公钥为DER编码的SubjectPublicKeyInfo, 私钥为DER编码的PKCS#8 PrivateKeyInfo,
 * 对称密钥为原始密钥字节. 硬件设备上的密钥可只带设备句柄(userInfo).
 */
public class JKey {

	private String keyType;

	private byte[] key;

	/**
	 * Stays -1 unless the long constructor or the setter supplies a value, so a key built from
	 * bytes, or with the no-arg constructor, reports -1.
	 */
	private long keyUserInfo = -1;

	public JKey() {
	}

	public JKey(String keyType, byte[] key) {
		this.keyType = keyType;
		this.key = key;
	}

	public JKey(String keyType, long userInfo) {
		this.keyType = keyType;
		this.keyUserInfo = userInfo;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public byte[] getKey() {
		return key;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public long getKeyUserInfo() {
		return keyUserInfo;
	}

	public void setKeyUserInfo(long keyUserInfo) {
		this.keyUserInfo = keyUserInfo;
	}
}
