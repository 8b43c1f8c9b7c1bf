/*
 * Forwards signing, verification and result queries to the PKCS7SignerManager handed to its
 * superclass, keeping only an optional default alias itself. Its setters write the manager's
 * fields directly, so password, signature type and digest settings apply to every later call on
 * the same instance.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.io.Serializable;

public class PKCS7Signer extends PNXClientSupport <PKCS7SignerManager> implements Serializable{
    private static final long serialVersionUID = 7164750916287275326L;

	private String alias;

    public PKCS7Signer() {
		 super(new PKCS7SignerManager());
	}

	public PKCS7Signer(String verifyLevel, String signType){
		 super(new PKCS7SignerManager(verifyLevel,signType));
	}
	
	/**
	 * Once setAlias has stored a non-null alias, this one-argument form signs with it; otherwise
	 * the manager's alias-free sign is called.
	 */
	public byte[] sign(byte[] plainData) throws MCTKException{		
		return  alias == null ? pnxManager.sign(plainData) : pnxManager.sign(plainData, alias);
	}

	public byte[] sign(byte[] plainData, String alias) throws MCTKException{
		return  pnxManager.sign(plainData,alias);
	}

	public boolean verify(byte[] plainData, byte[] sign) throws MCTKException{
		return  pnxManager.verify(plainData, sign);
	}

	public CertEntry getCertEntry(){
		return pnxManager.getCertEntry();
	}
	
	public byte[] getPlainDta() {
		return pnxManager.getPlainDta();
	}

	public void setCertPwd(String certPwd) {
		pnxManager.certPwd = certPwd;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setSignType(String signType) {
		pnxManager.signType = signType;
	}

	public void setDigestAlg(String digestAlg) {
		pnxManager.digestAlg = digestAlg;
	}

}
