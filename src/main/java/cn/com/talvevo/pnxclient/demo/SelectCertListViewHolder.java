/*
 * Plain holder of four TextViews for one certificate list row: subject, issuer, time and serial
 * number.
 */
package cn.com.talvevo.pnxclient.demo;

import android.widget.TextView;

/**
 * 证书列表行(selectcertitem)的控件.
 */
public class SelectCertListViewHolder {

	public TextView tvSelectCert_Subject;

	public TextView tvSelectCert_Issuer;

	public TextView tvSelectCert_Time;

	public TextView tvSelectCert_SerialNum;
}
