/*
 * Serializable row data for one certificate in a keystore list: alias, issuer, subject, validity
 * dates, serial number and key details. Each field is set on its own through its setter.
 */
package cn.com.talvevo.pnxclient.pojo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * 证书列表条目: 证书库别名与证书的主要属性.
 */
public class CertEntry implements Serializable {

	/**
	 * Changing this value makes instances serialized with the current value fail to deserialize.
	 */
	private static final long serialVersionUID = -3260513416523851373L;

	/**
	 * Keystore alias of the entry.
	 */
	private String ailas;

	private String issuer;

	private String subject;

	private Date notBefore;

	private Date notAfter;

	private BigInteger serialNumber;

	/**
	 * Kept apart from serialNumber; setting one does not update the other.
	 */
	private String stringSerialNumber;

	private int version;

	private String signalGid;

	private String keyType;

	public String getAilas() {
		return ailas;
	}

	public void setAilas(String ailas) {
		this.ailas = ailas;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getStringSerialNumber() {
		return stringSerialNumber;
	}

	public void setStringSerialNumber(String stringSerialNumber) {
		this.stringSerialNumber = stringSerialNumber;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** 签名算法名 */
	public String getSignalGid() {
		return signalGid;
	}

	public void setSignalGid(String signalGid) {
		this.signalGid = signalGid;
	}

	/** "RSA" 或 "SM2" */
	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	/**
	 * Returns only the subject, so any view that shows entries through toString shows the subject.
	 */
	public String toString() {
		return subject;
	}
}
