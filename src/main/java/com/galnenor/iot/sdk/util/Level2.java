/*
 * Three-valued enum H, M, L; their ordinals 0, 1 and 2 follow this order.
 */
package com.galnenor.iot.sdk.util;

public enum Level2
{
	H,
	M,
	L;
}
