// Stand-in for the WeChat OpenSDK's WXAPIFactory: hands out an IWXAPI that plays the WeChat app.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class StandInApi implements IWXAPI {

        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private static final String EXTRA_CODE = "wx_standin_code";
        private static final String EXTRA_STATE = "wx_standin_state";

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * The real SDK hands any request to the WeChat app, which later calls back the app's
         * wxapi.WXEntryActivity. Here only a SendAuth.Req goes out, and that activity starts at
         * once with a code made of this install's account id, a dot and a random UUID.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || !isWXAppInstalled()) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            String code = account() + "." + UUID.randomUUID();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(),
                    context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_CODE, code);
            intent.putExtra(EXTRA_STATE, auth.state);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            resp.errCode = resp.code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
            handler.onResp(resp);
            return true;
        }

        /** One WeChat account id per install, created on first use. */
        private String account() {
            SharedPreferences prefs = context.getSharedPreferences("wx_standin", Context.MODE_PRIVATE);
            String account = prefs.getString("account", null);
            if (account == null) {
                account = UUID.randomUUID().toString();
                prefs.edit().putString("account", account).commit();
            }
            return account;
        }
    }
}
