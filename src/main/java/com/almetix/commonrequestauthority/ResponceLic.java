/*
 * Parses a licence response into fields, reading one of two formats chosen by isEncrypt. Encrypted
 * input is decrypted with IOSAES and read as XML, taking the rp entry whose rpc equals productCode
 * plus the rr block beside it. Otherwise Crypto decrypts a ';'-separated record that is read by
 * position. Any exception is printed and leaves the fields filled so far.
 */
package com.almetix.commonrequestauthority;

import android.util.Log;

import org.dom4j.Document;
import org.dom4j.Node;

public class ResponceLic extends CommonMethod {

	private String result;
	private String errorMsg;
	private String companySn = "";
	private String hardSn = "";
	private String licCode;
	private String licType;
	private String regDate;
	private String expireDate;
	private String productType;
	private String responseLic;
	private static final String regx = ";";

	/**
	 * companySn and hardSn default to "" and the other fields stay null when nothing is parsed,
	 * for example when no rp entry matches productCode or decryption throws.
	 */
	public ResponceLic(String content, boolean isEncrypt, String productCode) {
		
		Base64 base64 = new Base64();
		base64.setBase64Table("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
		try {
			if(isEncrypt){
				responseLic = IOSAES.decrypt(content, AlmetixConstant.PASSWORD, 0);
				Document doc = XMLParse.getXmlParse().getDocumentFromString(responseLic);
				// rr is read through rp's parent, so the result, error and dates come from the k
				// element that holds the matching product.
				Node rpNode = doc.selectSingleNode("/ks/k/rp[rpc=" + productCode + "]");
				boolean isMark = rpNode == null ? false : true;
				if(isMark){
					productType = rpNode.selectSingleNode("rpc").getText();
					licType = rpNode.selectSingleNode("rt").getText();
					companySn = rpNode.selectSingleNode("csn").getText();					
					hardSn = rpNode.selectSingleNode("hsn").getText();
					hardSn = new String(Base64.decode(hardSn), "utf-8");
					result = rpNode.getParent().selectSingleNode("rr/f").getText();
					errorMsg = rpNode.getParent().selectSingleNode("rr/e").getText();
					errorMsg = new String(Base64.decode(errorMsg), "utf-8");
					expireDate = rpNode.getParent().selectSingleNode("rr/ed").getText();
					regDate = rpNode.getParent().selectSingleNode("rr/rd").getText();
				}				
			}else{
				responseLic = Crypto.Decrypt(content,AlmetixConstant.PASSWORD);
				Log.e("ResponceLic","responceLicCode decrypted");
				// Field order is result; Base64 error message; companySn; licCode; Base64 hardSn;
				// licType; regDate; expireDate. String.split drops trailing empty fields, so a
				// record ending after licType has length 6 and both dates become "".
				String[] responseStrs = responseLic.split(regx);
				result = responseStrs.length > 0 ? responseStrs[0] : "";
				errorMsg = responseStrs.length > 1 ? new String(Base64.decode(responseStrs[1])) : "";
				companySn = responseStrs.length > 2 ? responseStrs[2] : "";
				licCode = responseStrs.length > 3 ? responseStrs[3] : "";
				hardSn = responseStrs.length > 4 ? new String(Base64.decode(responseStrs[4])) : "";
				licType = responseStrs.length > 5 ? responseStrs[5] : "";
				regDate = responseStrs.length > 6 ? responseStrs[6] : "";
				expireDate = responseStrs.length > 7 ? responseStrs[7] : "";
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Null when parsing failed before the result field was read.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getCompanySn() {
		return companySn;
	}

	public void setCompanySn(String companySn) {
		this.companySn = companySn;
	}

	public String getHardSn() {
		return hardSn;
	}

	public void setHardSn(String hardSn) {
		this.hardSn = hardSn;
	}

	public String getLicCode() {
		return licCode;
	}

	public void setLicCode(String licCode) {
		this.licCode = licCode;
	}

	public String getLicType() {
		return licType;
	}

	public void setLicType(String licType) {
		this.licType = licType;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}
}
