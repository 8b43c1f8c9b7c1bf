/*
 * Callbacks that report a share on a platform as cancelled, completed, or failed with an error
 * message.
 */
package com.lorsalin.lib.social.listener;

import com.lorsalin.lib.social.internal.PlatformType;

public interface ShareListener {

    void onShareCancel(PlatformType platformType);

    void onShareComplete(PlatformType platformType);

    void onShareError(PlatformType platformType, String errorMsg);
}
