/*
 * Plain holder of four user fields from a third-party authorization, serializable with Java
 * serialization; toString prints every field.
 */
package com.lorsalin.lib.social.model;

import java.io.Serializable;

/**
 * 第三方授权得到的用户信息
 */
public class UserModel implements Serializable {
    public String openId;
    public String unionId;
    public String nickName;
    public String headImgUrl;

    @Override
    public String toString() {
        return "UserModel{openId='" + openId + "', unionId='" + unionId + "', nickName='" + nickName
                + "', headImgUrl='" + headImgUrl + "'}";
    }
}
