/*
 * Callbacks that report an authorization on a platform as cancelled, completed with a user model,
 * or failed with a message.
 */
package com.lorsalin.lib.social.listener;

import com.lorsalin.lib.social.internal.PlatformType;
import com.lorsalin.lib.social.model.UserModel;

public interface AuthListener {

    void onAuthCancel( PlatformType platformType);

    void onAuthComplete( PlatformType platformType, UserModel model);

    void onAuthError( PlatformType platformType,String msg);


}
