package cn.com.talvevo.mctk.process;

import cn.com.talvevo.pnxclient.PNXClientSupport;

import java.io.Serializable;

public class Enevlope extends PNXClientSupport < EnevlopeManager > implements Serializable{
	public Enevlope() {
		super(new EnevlopeManager());
	}

	/**
	 * 
	 * @param p1Sign
	 *            Base64编码的原文数据
	 * @param cerMsgs
	 *            收件人证书别名
	 * @param symmAlg
	 *            加密算法
	 * @return 数字信封
	 * @throws Exception
	 */
	public byte[] encrypt(String p1Sign, String[] cerMsgs, String symmAlg) throws Exception{	
		return pnxManager.encrypt(p1Sign, cerMsgs, symmAlg);
	}

	/**
	 * 
	 * @param das7Paras
	 *            加密数据的数字“信封“结构
	 *      
	 * @param alias
	 *            解密使用证书的别名
	 *          
	 * @param pwd
	 *            解密使用证书的别名密码
	 * 
	 * @return 解密后的数据
	 * @throws Exception
	 */
	public byte[] decrypt(byte[] das7Paras, String alias, String pwd)
			throws Exception{
		return this.pnxManager.open_enevlope(das7Paras, alias, pwd);
	}
}
