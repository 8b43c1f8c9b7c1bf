/*
 * Supplies the common fields attached to each tracking event. The channel is the fixed "android",
 * the login id comes from the "username" entry of mPref, and the user id comes from
 * Constants.contactItem.id. Every other field returns an empty string. Each getter reads its value
 * when it is called, so the ids reflect what is stored at the moment each event is built.
 */
package com.calvivik.view.monitor;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.util.Constants;
import com.lorsalin.track.base.impl.IBasicData;

/**
 * 打点的公共字段（LuckyTrack.config().basicData）：登录名、人员 id 取当前登录用户；
 * 应用不做定位、不接推送 id，这些字段留空。
 */
public class TrackBasicData implements IBasicData {

    /**
     * Returns "" when mPref is not set yet, and "" is also the default when the key is absent, so
     * getLoginId needs no null check of its own.
     */
    private static String pref(String key) {
        return EMobileApplication.mPref == null ? "" : EMobileApplication.mPref.getString(key, "");
    }

    @Override
    public String getChannel() {
        return "android";
    }

    @Override
    public String getLoginId() {
        return pref("username");
    }

    @Override
    public String getPushId() {
        return "";
    }

    @Override
    public String getOpenId() {
        return "";
    }

    @Override
    public String getUserId() {
        // Checks both contactItem and its id, so an unset or partly filled contact gives ""
        // instead of a NullPointerException or a null field.
        return Constants.contactItem == null || Constants.contactItem.id == null ? "" : Constants.contactItem.id;
    }

    @Override
    public String getTrackId() {
        return "";
    }

    @Override
    public String getTokenId() {
        return "";
    }

    @Override
    public String getCountry() {
        return "";
    }

    @Override
    public String getProvince() {
        return "";
    }

    @Override
    public String getCity() {
        return "";
    }

    @Override
    public String getCountryId() {
        return "";
    }

    @Override
    public String getProvinceId() {
        return "";
    }

    @Override
    public String getCityId() {
        return "";
    }

    @Override
    public String getIp() {
        return "";
    }

    @Override
    public String getLongitude() {
        return "";
    }

    @Override
    public String getLatitude() {
        return "";
    }
}
