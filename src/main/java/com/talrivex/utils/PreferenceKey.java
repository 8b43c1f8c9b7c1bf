/*
 * Keys for stored settings: the environment URL and the traffic group id.
 */
package com.talrivex.utils;

public class PreferenceKey {
    public static final String KEY_ENV_URL = "env_rul";
    public static final String KEY_TRAFFIC_GROUP = "X-Traffic-Group";//流量灰度引流id
}
