/*
 * Carries a salt and an iteration count as a Mechanism param. The no-arg constructor leaves salt
 * null and iterations 0 until the setters fill them.
 */
package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * 口令加密参数: 盐与迭代次数.
 */
public class PBEParam {

	private byte[] salt;

	private int iterations;

	public PBEParam() {
	}

	public PBEParam(byte[] salt, int iterations) {
		this.salt = salt;
		this.iterations = iterations;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public int getIterations() {
		return iterations;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}
}
