/*
 * Holds one sign record: address, date and time, remark, attachment ids and an AMap LatLng
 * position.
 */
package com.calvivik.view.bean;

import com.amap.api.maps.model.LatLng;

public class SignMark {
    public String index;
    public String address;
    public String operateDate;
    public String operateTime;
    public String remark;
    public String attachmentIds;
    public LatLng lat;
}
