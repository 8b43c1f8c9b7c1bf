/*
 * Keeps the tag names and text values of one registration XML message in a single object. Names
 * sit in final fields with getters only, while every value has a getter and a setter and starts as
 * an empty string. A parser or builder reads and fills the values pairwise with the names,
 * handling each tag through its name getter plus its value getter or setter. No method checks or
 * converts a value, and no field depends on another, so calls may come in any order.
 */
package com.almetix.commonrequestauthority;

/**
 * Tag names and values of the registration XML (request: Document/RegistrParam/...; reply groups
 * BasicElement, Product and RegistrResult). XMLParse takes every tag name from here.
 */
public class XMLNote {

	/**
	 * The container element names (root, parameter block and the three groups) carry no text of
	 * their own, so they have no value field or setter.
	 */
	private final String rootElementName = "Document";
	private final String registrParamName = "RegistrParam";
	private final String basicElementName = "BasicElement";
	private final String productName = "Product";
	private final String registrResultName = "RegistrResult";
	/**
	 * From here on each tag is a final name followed by a mutable value, and each name getter,
	 * value getter and value setter below works on one such pair.
	 */
	private final String versionName = "Version";
	/**
	 * Values begin as empty strings rather than null, so a tag that was never set reads back as ""
	 * and string calls on a getter result do not throw unless a setter stored null.
	 */
	private String versionValue = "";
	private final String authCodeName = "AuthCode";
	private String authCodeValue = "";
	private final String companySnName = "CompanySN";
	private String companySnValue = "";
	private final String osTypeName = "OSType";
	private String osTypeValue = "";
	private final String hardSnName = "HardSN";
	private String hardSnValue = "";
	private final String hardInfoName = "HardInfo";
	private String hardInfoValue = "";
	private final String transactionIdName = "TransactionId";
	/**
	 * No uniqueness or format rule is applied to the transaction id; the value is whatever was
	 * last set.
	 */
	private String transactionIdValue = "";
	private final String registerProductTypeName = "RegisterProductType";
	private String registerProductTypeValue = "";
	private final String registerTypeName = "RegisterType";
	private String registerTypeValue = "";
	private final String expireRegisterName = "ExpireRegister";
	private String expireRegisterValue = "";
	private final String productCodeName = "ProductCode";
	private String productCodeValue = "";
	private final String productAuthorityTypeName = "ProductAuthorityType";
	private String productAuthorityTypeValue = "";
	private final String productExpireDateName = "ProductExpireDate";
	private String productExpireDateValue = "";
	private final String flagName = "Flag";
	/**
	 * Flag, Error and ErrorType are kept as raw text; nothing here turns them into numbers or
	 * booleans, so callers compare the strings themselves.
	 */
	private String flagValue = "";
	private final String errorName = "Error";
	private String errorValue = "";
	private final String errorTypeName = "ErrorType";
	private String errorTypeValue = "";

	/**
	 * Name getters return the fixed tag text; because the name fields are per-instance finals with
	 * literal values, every instance answers the same.
	 */
	public String getRootElementName() {
		return rootElementName;
	}

	public String getRegistrParamName() {
		return registrParamName;
	}

	public String getBasicElementName() {
		return basicElementName;
	}

	public String getProductName() {
		return productName;
	}

	public String getRegistrResultName() {
		return registrResultName;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionValue() {
		return versionValue;
	}

	/**
	 * Setters store the argument as given, with no trimming or null check, so a null passed in
	 * comes back unchanged from the matching getter.
	 */
	public void setVersionValue(String versionValue) {
		this.versionValue = versionValue;
	}

	public String getAuthCodeName() {
		return authCodeName;
	}

	public String getAuthCodeValue() {
		return authCodeValue;
	}

	public void setAuthCodeValue(String authCodeValue) {
		this.authCodeValue = authCodeValue;
	}

	public String getCompanySnName() {
		return companySnName;
	}

	public String getCompanySnValue() {
		return companySnValue;
	}

	public void setCompanySnValue(String companySnValue) {
		this.companySnValue = companySnValue;
	}

	public String getOsTypeName() {
		return osTypeName;
	}

	public String getOsTypeValue() {
		return osTypeValue;
	}

	public void setOsTypeValue(String osTypeValue) {
		this.osTypeValue = osTypeValue;
	}

	public String getHardSnName() {
		return hardSnName;
	}

	public String getHardSnValue() {
		return hardSnValue;
	}

	public void setHardSnValue(String hardSnValue) {
		this.hardSnValue = hardSnValue;
	}

	public String getHardInfoName() {
		return hardInfoName;
	}

	public String getHardInfoValue() {
		return hardInfoValue;
	}

	public void setHardInfoValue(String hardInfoValue) {
		this.hardInfoValue = hardInfoValue;
	}

	public String getTransactionIdName() {
		return transactionIdName;
	}

	public String getTransactionIdValue() {
		return transactionIdValue;
	}

	public void setTransactionIdValue(String transactionIdValue) {
		this.transactionIdValue = transactionIdValue;
	}

	public String getRegisterProductTypeName() {
		return registerProductTypeName;
	}

	public String getRegisterProductTypeValue() {
		return registerProductTypeValue;
	}

	public void setRegisterProductTypeValue(String registerProductTypeValue) {
		this.registerProductTypeValue = registerProductTypeValue;
	}

	public String getRegisterTypeName() {
		return registerTypeName;
	}

	public String getRegisterTypeValue() {
		return registerTypeValue;
	}

	public void setRegisterTypeValue(String registerTypeValue) {
		this.registerTypeValue = registerTypeValue;
	}

	public String getExpireRegisterName() {
		return expireRegisterName;
	}

	public String getExpireRegisterValue() {
		return expireRegisterValue;
	}

	/**
	 * The expiry register value is plain text like the rest; no date format is imposed or parsed
	 * here.
	 */
	public void setExpireRegisterValue(String expireRegisterValue) {
		this.expireRegisterValue = expireRegisterValue;
	}

	public String getProductCodeName() {
		return productCodeName;
	}

	public String getProductCodeValue() {
		return productCodeValue;
	}

	public void setProductCodeValue(String productCodeValue) {
		this.productCodeValue = productCodeValue;
	}

	public String getProductAuthorityTypeName() {
		return productAuthorityTypeName;
	}

	public String getProductAuthorityTypeValue() {
		return productAuthorityTypeValue;
	}

	public void setProductAuthorityTypeValue(String productAuthorityTypeValue) {
		this.productAuthorityTypeValue = productAuthorityTypeValue;
	}

	public String getProductExpireDateName() {
		return productExpireDateName;
	}

	public String getProductExpireDateValue() {
		return productExpireDateValue;
	}

	public void setProductExpireDateValue(String productExpireDateValue) {
		this.productExpireDateValue = productExpireDateValue;
	}

	public String getFlagName() {
		return flagName;
	}

	public String getFlagValue() {
		return flagValue;
	}

	public void setFlagValue(String flagValue) {
		this.flagValue = flagValue;
	}

	public String getErrorName() {
		return errorName;
	}

	public String getErrorValue() {
		return errorValue;
	}

	public void setErrorValue(String errorValue) {
		this.errorValue = errorValue;
	}

	public String getErrorTypeName() {
		return errorTypeName;
	}

	public String getErrorTypeValue() {
		return errorTypeValue;
	}

	public void setErrorTypeValue(String errorTypeValue) {
		this.errorTypeValue = errorTypeValue;
	}
}
