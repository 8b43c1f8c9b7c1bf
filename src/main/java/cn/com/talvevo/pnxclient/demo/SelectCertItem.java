/*
 * Wraps one CertEntry as a spinner row with labelled display strings. A null entry is the "no
 * certificate" placeholder: its subject is 无证书 and every other getter returns an empty string.
 */
package cn.com.talvevo.pnxclient.demo;

import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.text.SimpleDateFormat;

/**
 * 证书选择列表项
 */
public class SelectCertItem {

	private CertEntry certEntry = null;

	public SelectCertItem() {
		this.certEntry = null;
	}

	public SelectCertItem(CertEntry certEntry) {
		this.certEntry = certEntry;

	}

	public CertEntry getCertEntry() {
		return this.certEntry;
	}

	public String getSubject() {
		if (this.certEntry == null) {
			return "无证书";
		}
		return this.certEntry.getSubject();
	}

	public String getSerialNum() {
		if (this.certEntry == null) {
			return "";
		}
		// The serial number is printed in base 16; for example, a serial of 255 shows as 序列号：ff.
		return "序列号：" + this.certEntry.getSerialNumber().toString(16);
	}

	public String getIssuer() {
		if (this.certEntry == null) {
			return "";
		}
		return "颁发者：" + this.certEntry.getIssuer();
	}

	public String getTime() {
		if (this.certEntry == null) {
			return "";
		}
		// Both validity bounds use year-month-day, for example 有效期：2020-01-01到2025-01-01.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return "有效期：" + dateFormat.format(this.certEntry.getNotBefore()) + "到"
				+ dateFormat.format(this.certEntry.getNotAfter());
	}
}
