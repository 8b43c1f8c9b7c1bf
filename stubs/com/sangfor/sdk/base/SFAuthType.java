// Stand-in for the Sangfor UEM / mobile security SDK (com.sangfor.sdk), which no registry serves.
package com.sangfor.sdk.base;

/** Authentication steps the gateway can ask for. */
public enum SFAuthType {
	AUTH_TYPE_NONE, AUTH_TYPE_PASSWORD, AUTH_TYPE_CERTIFICATE, AUTH_TYPE_SMS, AUTH_TYPE_RAND, AUTH_TYPE_TOKEN,
	AUTH_TYPE_RADIUS, AUTH_TYPE_RENEW_PASSWORD, AUTH_TYPE_RENEW_PASSWORD_WITH_OLDPASSWORD
}
