package cn.com.talvevo.mctk.process;

import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.io.Serializable;

public class PKCS1Signer extends PNXClientSupport <PKCS1SignerManager> implements Serializable{
	private static final long serialVersionUID = 2789722242009262725L;

	private String alias;

	public PKCS1Signer() {
		super(new PKCS1SignerManager());
	}

	
	/**
	 * 
	 * @param alg
	 *            摘要算法
	 */
	public PKCS1Signer(String alg) {
		super(new PKCS1SignerManager(alg));
	}

	/**
	 * 
	 * @param plainData
	 *            需要签名的原文数据
	 * @param alias
	 *            签名证书的别名
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte plainData[], String alias) throws MCTKException{
		return pnxManager.sign(plainData, alias);
	}

	/**
	 * 
	 * @param plainData
	 *            需要签名的原文数据
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte plainData[]) throws MCTKException{
		return alias == null ? pnxManager.sign(plainData) : pnxManager.sign(plainData, alias);
	}
	
	
	/**
	 * 
	 * @param plainData
	 *            需要验证的原文数据
	 * @param signData
	 *            签名结果
	 * @param alias
	 *            签名证书的别名
	 * @return 验证结果
	 * @throws MCTKException
	 */
	public boolean verify(byte[] plainData, byte[] signData, String alias) throws MCTKException{
		return pnxManager.verify(plainData, signData, alias);
	}
	
	public CertEntry getCertEntry() {
		return pnxManager.getCertEntry();
	}

	public void setDigestAlg(String digestAlg) {
		pnxManager.digestAlg = digestAlg;
	}

	public void setCertPwd(String certPwd) {
		pnxManager.certPwd = certPwd;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
