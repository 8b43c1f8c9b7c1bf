package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 运算结果: 签名值(r, s), 验签时算出的 R (R == r 即验签通过), 密钥协商的中间量.
 */
public class SM2Result {

	public BigInteger r;

	public BigInteger s;

	public BigInteger R;

	public byte[] sa;

	public byte[] sb;

	public byte[] s1;

	public byte[] s2;

	public ECPoint keyra;

	public ECPoint keyrb;

	public SM2Result() {
	}
}
