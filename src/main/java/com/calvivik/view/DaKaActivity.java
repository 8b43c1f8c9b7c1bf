package com.calvivik.view;

/**
 * "打卡"入口（发现页的 emobile:daka 链接）：就是考勤签到页 RegistrationActivity。
 */
public class DaKaActivity extends RegistrationActivity {
}
