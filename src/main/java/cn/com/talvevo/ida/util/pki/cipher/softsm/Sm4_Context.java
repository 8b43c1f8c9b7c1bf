/*
 * Holds SM4 operating state: the encrypt/decrypt mode, 32 round subkeys and a padding flag,
 * defaulting to encryption with padding.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

/**
 * SM4 运算上下文: 模式(加/解密)、32轮子密钥、是否填充.
 */
public class Sm4_Context {

	public int mode;

	public int[] sk;

	public boolean isPadding;

	public Sm4_Context() {
		this.mode = SM4.SM4_ENCRYPT;
		this.isPadding = true;
		this.sk = new int[32];
	}
}
