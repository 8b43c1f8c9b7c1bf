/*
 * Flat record of one tracked event as it is serialized, where each public field maps through its
 * @JSONField name to a snake_case key for fastjson. The boxed numeric and boolean fields use
 * SerializeUsingString, so they are written as JSON strings instead of numbers or literals. The
 * event time is stored twice: as the raw eventTime and as eventTimeForm, formatted down to
 * milliseconds. The properties field is a nested JSONObject rather than a string.
 */
package com.lorsalin.track.base.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class AppMessage {
    /**
     * Boxed as Integer so it can be null, and written through String.valueOf, so a value of 12
     * comes out as "12".
     */
    @JSONField(name = "collect_id", serializeUsing = SerializeUsingString.class)
    public Integer collectId;
    @JSONField(name = "open_id")
    public String openId;
    @JSONField(name = "user_id")
    public String userId;
    @JSONField(name = "login_id")
    public String loginId;
    @JSONField(name = "track_id")
    public String trackId;
    @JSONField(name = "token_id")
    public String tokenId;
    @JSONField(name = "sdk_type")
    public String sdkType;
    @JSONField(name = "core_version", serializeUsing = SerializeUsingString.class)
    public Integer coreVersion;
    @JSONField(name = "current_page_code")
    public String currentPageCode;
    /**
     * Formatted with the pattern above, so a time of 14:05:09.007 is written as 14:05:09:007, with
     * a colon rather than a dot before the milliseconds.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss:SSS", name = "event_time_form")
    public Date eventTimeForm;
    /**
     * The raw Long is kept alongside eventTimeForm and written as a string, so 42 becomes "42".
     */
    @JSONField(name = "event_time", serializeUsing = SerializeUsingString.class)
    public Long eventTime;
    /**
     * Written as a string, so an event type code of 3 is sent as "3" rather than the number 3.
     */
    @JSONField(name = "event_type", serializeUsing = SerializeUsingString.class)
    public Integer eventType;
    @JSONField(name = "lifecycle_id")
    public String lifecycleId;
    @JSONField(name = "distinct_id")
    public String distinctId;
    @JSONField(name = "track_type", serializeUsing = SerializeUsingString.class)
    public Integer trackType;
    @JSONField(name = "event_code")
    public String eventCode;
    @JSONField(name = "push_id")
    public String pushId;
    /**
     * Corresponds to the int appKey in TrackConfig, but is boxed here and written as text.
     */
    @JSONField(name = "app_key", serializeUsing = SerializeUsingString.class)
    public Integer appKey;
    @JSONField(name = "app_name")
    public String appName;
    @JSONField(name = "app_version")
    public String appVersion;
    @JSONField(name = "app_buildversion")
    public String appBuildversion;
    @JSONField(name = "app_sign")
    public String appSign;
    @JSONField(name = "android_id")
    public String androidId;
    @JSONField(name = "mac")
    public String mac;
    @JSONField(name = "imei")
    public String imei;
    @JSONField(name = "sdk_version")
    public String sdkVersion;
    @JSONField(name = "channel")
    public String channel;
    @JSONField(name = "platform")
    public String platform;
    @JSONField(name = "os_type")
    public String osType;
    @JSONField(name = "os_version")
    public String osVersion;
    @JSONField(name = "model")
    public String model;
    @JSONField(name = "system_language")
    public String systemLanguage;
    @JSONField(name = "manufacturer")
    public String manufacturer;
    /**
     * Float sensor readings are written with String.valueOf, so 0.5f becomes "0.5" and 1f becomes
     * "1.0".
     */
    @JSONField(name = "accelerometer_x", serializeUsing = SerializeUsingString.class)
    public Float accelerometerX;
    @JSONField(name = "accelerometer_y", serializeUsing = SerializeUsingString.class)
    public Float accelerometerY;
    @JSONField(name = "accelerometer_z", serializeUsing = SerializeUsingString.class)
    public Float accelerometerZ;
    @JSONField(name = "gyro_x", serializeUsing = SerializeUsingString.class)
    public Float gyroX;
    @JSONField(name = "gyro_y", serializeUsing = SerializeUsingString.class)
    public Float gyroY;
    @JSONField(name = "gyro_z", serializeUsing = SerializeUsingString.class)
    public Float gyroZ;
    /**
     * Screen size is held as an Integer and written as text, so 1080 is sent as "1080".
     */
    @JSONField(name = "screen_width", serializeUsing = SerializeUsingString.class)
    public Integer screenWidth;
    @JSONField(name = "screen_height", serializeUsing = SerializeUsingString.class)
    public Integer screenHeight;
    @JSONField(name = "network_type")
    public String networkType;
    @JSONField(name = "carrier")
    public String carrier;//sim卡运营商
    @JSONField(name = "mcc")
    public String mcc;//国家码
    @JSONField(name = "mnc")
    public String mnc;//运营商
    @JSONField(name = "ip")
    public String ip;
    @JSONField(name = "inner_ip")
    public String innerIp;
    @JSONField(name = "country")
    public String country;
    @JSONField(name = "province")
    public String province;
    @JSONField(name = "city")
    public String city;
    @JSONField(name = "country_id")
    public String countryId;
    @JSONField(name = "province_id")
    public String provinceId;
    @JSONField(name = "city_id")
    public String cityId;
    @JSONField(name = "longitude")
    public String longitude;//经度
    @JSONField(name = "latitude")
    public String latitude;//纬度
    @JSONField(name = "ssid")
    public String ssid;//Wifi
    @JSONField(name = "bssid")
    public String bssid;
    @JSONField(name = "device_name")
    public String deviceName;//设备名称 用户设置
    /**
     * The Boolean flags also go through String.valueOf, so true is written as the quoted string
     * "true" and not as the JSON literal.
     */
    @JSONField(name = "is_root", serializeUsing = SerializeUsingString.class)
    public Boolean isRoot;//是否root
    @JSONField(name = "is_simulator", serializeUsing = SerializeUsingString.class)
    public Boolean isSimulator;//是否是模拟器
    @JSONField(name = "is_hook", serializeUsing = SerializeUsingString.class)
    public Boolean isHook;//是否hook
    @JSONField(name = "session_id")
    public String sessionId;
    /**
     * Serialized as a nested JSON object under the properties key, unlike
     * AbsEventMessage.properties, which is a String excluded from output.
     */
    @JSONField(name = "properties")
    public JSONObject properties;
    @JSONField(name = "spm")
    public String spm;

}
