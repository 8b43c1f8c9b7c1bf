// Stand-in for the Longmai mToken K5 hardware token SDK (com.longmai.mtoken.k5.sof), which no registry
// serves. An application on a connected token; as the stand-in never connects a device, every call
// reports "no device".
package com.longmai.mtoken.k5.sof;

import java.util.List;

public class SOF_K5AppLib {

	SOF_K5AppLib() {
	}

	public int SOF_Login(String pin, int[] retryCount) {
		return SOF_K5DeviceLib.SAR_DEVICE_NOT_FOUND;
	}

	public int SOF_EnumContainers(List<String> containers) {
		return SOF_K5DeviceLib.SAR_DEVICE_NOT_FOUND;
	}

	public int SOF_GetContainerInfo(String container, int[] containerType, int[] signKeyLen, int[] exchKeyLen,
			int[] hasSignCert, int[] hasExchCert) {
		return SOF_K5DeviceLib.SAR_DEVICE_NOT_FOUND;
	}
}
