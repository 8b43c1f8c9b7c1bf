package com.lorsalin.base.lchttp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lorsalin.base.lchttp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.5.6";
    public static final String build_config = "[moduleSettings:[versionName:0.5.6, versionCode:1, compileSdkVersion:26, buildToolsVersion:26.0.2, minSdkVersion:16, targetSdkVersion:25], mavenRepositorySettings:[projectRepository:http://maven.example/nexus/content/repositories/luckyclientlib/, snapshotRepository:http://maven.example/nexus/content/repositories/luckyclientlib_snapshot/, user:<USER>, password:<PASSWORD>], mavenLibraySettings:[libName:lchttp, artifactId:lchttp, groupId:com.lorsalin]]";
}
