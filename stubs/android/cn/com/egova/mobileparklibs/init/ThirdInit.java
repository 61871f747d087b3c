// Stand-in for the egova parking SDK's ThirdInit: checks the setup and reports 1 (ready) or -1.
package cn.com.egova.mobileparklibs.init;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import cn.com.egova.mobileparklibs.callback.JSCallInterface;
import cn.com.egova.mobileparklibs.config.SysConfig;

public final class ThirdInit {

    private ThirdInit() {
    }

    public static void thirdInit(Context context, String appAccount, String sdkId, Map<String, String> params,
                                 String userIndexKey, String appSecret, JSCallInterface callback) {
        boolean ready = !TextUtils.isEmpty(SysConfig.getServerURL())
                && !TextUtils.isEmpty(appAccount) && !TextUtils.isEmpty(sdkId);
        if (callback != null) {
            callback.callJSFunction(ready ? 1 : -1);
        }
    }
}
