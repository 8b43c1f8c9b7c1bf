package com.calvivik.view;

/**
 * “发现”页标题栏上二维码图标打开的界面：我的二维码(与 MyQrCodeActivity 相同)
 */
public class MyTransActivity extends MyQrCodeActivity {
}
