/*
 * Holds the CBC initialisation vector that a Mechanism can carry as its param; the array is stored
 * as given, not copied.
 */
package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * CBC模式参数: 初始向量.
 */
public class CBCParam {

	private byte[] iv;

	public CBCParam() {
	}

	public CBCParam(byte[] iv) {
		this.iv = iv;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}
}
