/*
 * Supplies identity and location strings through one getter each: channel, login, push, user and
 * tracking IDs, region names and IDs, IP and coordinates.
 */
package com.lorsalin.track.base.impl;

public interface IBasicData {
    String getChannel();

    String getLoginId();

    String getPushId();

    String getOpenId();

    String getUserId();

    String getTrackId();

    String getTokenId();

    String getCountry();

    String getProvince();

    String getCity();

    String getCountryId();

    String getProvinceId();

    String getCityId();

    String getIp();

    String getLongitude();

    String getLatitude();
}
