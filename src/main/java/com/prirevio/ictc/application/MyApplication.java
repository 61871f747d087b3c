package com.prirevio.ictc.application;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Creates the WeChat API object that the login screens and WXEntryActivity share.
 */
public class MyApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
    }
}
