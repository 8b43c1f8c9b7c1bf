/*
 * Holds the update-check endpoint addresses, one per server environment: pre, four test
 * environments and production, the unsuffixed one. All share the same resource path and differ
 * only in host, with test03 and test04 using https instead of http.
 */
package com.talrivex.newaddition.update;

public class UpdateCheckConstant {

    public static final String UPDATE_CHECK_URL_PRE = "http://pre.update-service.example/resource/s/sys/oaStart";                    //检查更新url pre环境

    public static final String UPDATE_CHECK_URL_TEST = "http://test.update-service.example/resource/s/sys/oaStart";                   //检查更新url test环境

    public static final String UPDATE_CHECK_URL_TEST_2 = "http://test02.update-service.example/resource/s/sys/oaStart";               //检查更新url test2环境

    public static final String UPDATE_CHECK_URL_TEST_3 = "https://test03.update-service.example/resource/s/sys/oaStart";              //检查更新url test3环境

    public static final String UPDATE_CHECK_URL_TEST_4 = "https://test04.update-service.example/resource/s/sys/oaStart";            //检查更新url test4环境

    public static final String UPDATE_CHECK_URL = "http://prod.update-service.example/resource/s/sys/oaStart";


}
