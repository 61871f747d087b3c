// Stand-in for the egova parking SDK's SysConfig: keeps the parking server address.
package cn.com.egova.mobileparklibs.config;

import android.content.Context;

public final class SysConfig {

    private static volatile String serverURL;

    private SysConfig() {
    }

    public static void setServerURL(Context context, String url) {
        serverURL = url;
    }

    public static String getServerURL() {
        return serverURL;
    }
}
