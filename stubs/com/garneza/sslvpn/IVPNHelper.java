// Stand-in for the TopSec SSL VPN client SDK (com.garneza.sslvpn), which no registry serves.
package com.garneza.sslvpn;

import android.content.Context;

import com.garneza.sslvpn.datadef.BaseAccountInfo;
import com.garneza.sslvpn.datadef.BaseConfigInfo;
import com.garneza.sslvpn.lib.TrafficStatistic;

public interface IVPNHelper {

	void setOnAcceptResultListener(OnAcceptResultListener listener);

	void setConfigInfo(BaseConfigInfo info);

	void loginVOne(BaseAccountInfo account);

	void logoutVOne();

	/** log in again, forcing out the session of the same user elsewhere */
	void kickTheCurrentUserOffImmediately(String extraCode);

	void requestVPNResInfo();

	void requestCaptcha();

	void startService();

	void startService(Context context, Object param);

	void closeService();

	void toGrantStartVpnService(int resultCode);

	int getVPNRunningStateInSyncMode();

	String getErrorInfoByCode(int code);

	String getCertificateContentInSyncMode();

	String getExchangeDataFromMode(int mode);

	TrafficStatistic getTrafficStatisticInstance();
}
