/*
 * Looks up a user's name and avatar in the Rong user cache and hands them to the jrmf listener,
 * turning web avatars into the path of their cached image file.
 */
package com.calvivik.view.widget;

import android.net.Uri;

import com.calvivik.view.util.StringUtil;
import com.jrmf360.tools.interfaces.IJrmfUserInfoProvider;
import com.jrmf360.tools.interfaces.IUserInfoListener;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

/**
 * 作用：金融魔方用户信息提供类
 * <p/>
 * 功能: 金融魔方用户信息提供类
 */
public class JrmfUserInfoProvider implements IJrmfUserInfoProvider {


    @Override
    public void getUserInfo(String userId, IUserInfoListener iUserInfoListener) {
        // An empty id gets no callback at all.
        if (StringUtil.isNotEmpty(userId)) {
            try {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
                String name = userInfo.getName();
                Uri avatar = userInfo.getPortraitUri();
                String imgUrl;
                if (avatar.toString().startsWith("http")) {
                    imgUrl = ImageLoader.getInstance().getDiskCache().get(avatar.toString()).getPath();
                } else {
                    imgUrl = avatar.getPath();
                }
                iUserInfoListener.onSuccess(imgUrl, name);
            } catch (Exception e) {
                // Any failure on the way, such as a null user or avatar, only prints a trace, and
                // the listener is never called.
                e.printStackTrace();
            }

        }
    }
}
