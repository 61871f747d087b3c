/*
 * Completes a WeChat OpenSDK login: the SDK delivers the auth result to onResp, and a successful
 * code drives a chain of four network calls, each started from the previous one's success
 * callback. getAccess_token exchanges the code for tokens, getUserMsg fetches the profile and
 * commits it to the "cookieinfo" preferences, UpdataUserInfo sends that stored profile through
 * WxLogin, and getCookie, on a worker thread, fetches a session cookie, stores it with its expiry
 * and opens MainActivity. The preferences and their editor, created in onCreate, are the state
 * every step shares, and later steps read what earlier ones committed. Failure paths report
 * through CustomMsg, which broadcasts the message and opens NewLoginActivity.
 */
package com.prirevio.ictc.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.prirevio.ictc.activity.BaseActivity;
import com.prirevio.ictc.activity.MainActivity;
import com.prirevio.ictc.activity.NewLoginActivity;
import com.prirevio.ictc.application.MyApplication;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private final String TAG = "WXEntryActivity";
    /**
     * Intent action for the failure broadcasts sent by CustomMsg; the message travels in the
     * "data" extra.
     */
    private final String action = "broadcast.action";
    /**
     * getUserMsg writes the profile here, and UpdataUserInfo and getCookie read it back, so those
     * writes must be committed before either runs.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor created in onCreate is reused by getUserMsg and getCookie; each batch of puts is
     * written by commit().
     */
    private SharedPreferences.Editor editor;
    /**
     * Assigned in getAccess_token; getUserMsg, UpdataUserInfo and getCookie call it without
     * reassigning, which works because they run only after that method along the success chain.
     */
    private NetHelp mNetHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen so ExitAppUtils.exit() can finish it along with the others.
        ExitAppUtils.getInstance().addActivity(this);

        sharedPreferences = getSharedPreferences("cookieinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // Parses the SDK result from the launching intent and calls back onReq or onResp on this
        // handler; without it no response is processed.
        MyApplication.api.handleIntent(getIntent(), this);
    }

    /**
     * Requests sent from WeChat to the app are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK continues the login; denial, cancellation and any other code just close this
        // screen with no message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes the response came from a SendAuth request; its code is the
                // one-time value exchanged for tokens next.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                getAccess_token(resp.code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            default:
                finish();
                break;

        }
    }

    /**
     * Sends the authorization_code grant with the app id, secret and code, then passes the
     * returned tokens on to getUserMsg.
     */
    private void getAccess_token(String code) {
        Log.e("fhjwekrlwe", code);
        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_WX_APP_ID");
        map.put("secret", "YOUR_WX_APP_SECRET");
        map.put("code", code);
        map.put("grant_type", "authorization_code");
        // Sets the shared NetHelp field that the later steps reuse.
        mNetHelp = NetHelp.getInstance(this);
        mNetHelp.getAccess_Token(map, new NetHelp.CallBackListener() {
            @Override
            public void success(String content) {
                // Parses the body, reserializes it and parses again into a plain map so keys can
                // be tested with containsKey.
                JSONObject obj = JSONObject.parseObject(content);
                Map<String, Object> map = JSONObject.parseObject(obj.toJSONString(), new TypeReference<Map<String, Object>>() {
                });
                Log.e(TAG, "有结果" + map);
                // An empty object counts as failure; an errmsg key means the token service
                // rejected the request, and its text is shown instead.
                if (map.isEmpty()) {
                    CustomMsg("登陆失败!");
                } else {
                    if (map.containsKey("errmsg")) {
                        CustomMsg(map.get("errmsg").toString());
                        return;
                    }
                    // Each token field ends up null when its key is absent, an empty string when
                    // the key maps to null, and the value's string form otherwise; a reply holding
                    // only access_token "abc" gives "abc" here and null for refresh_token and
                    // unionid.
                    String access_token = map.containsKey("access_token") ? map.get("access_token") == null ? "" : String.valueOf(map.get("access_token")) : null;
                    String refresh_token = map.containsKey("refresh_token") ? map.get("refresh_token") == null ? "" : String.valueOf(map.get("refresh_token")) : null;
                    String unionid = map.containsKey("unionid") ? map.get("unionid") == null ? "" : String.valueOf(map.get("unionid")) : null;
                    String openid = null;
                    if (map.containsKey("openid")) {
                        openid = map.get("openid") == null ? "" : String.valueOf(map.get("openid"));
                        Log.e("我的openid", openid);
                    }

                    // getUserMsg sends only access_token and openid; unionid and openid are later
                    // stored in preferences.
                    getUserMsg(access_token, refresh_token, unionid, openid);
                }


            }

            @Override
            public void failure(Exception e) {
                CustomMsg(e.toString());
            }
        });
    }

    /**
     * Broadcasts str under the action with extra "data", then starts NewLoginActivity; this
     * activity itself is not finished here.
     */
    private void CustomMsg(String str) {
        Intent intent = new Intent(action);
        intent.putExtra("data", str);
        WXEntryActivity.this.sendBroadcast(intent);

        Intent intent1 = new Intent(WXEntryActivity.this, NewLoginActivity.class);
        startActivity(intent1);
    }

    /**
     * Fetches the profile for the token and openid, stores each field present in the reply, and
     * moves on to UpdataUserInfo.
     */
    private void getUserMsg(String access_token, String refresh_token, String unionid, String openid) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("openid", openid);
        mNetHelp.getUser_msg(map, new NetHelp.CallBackListener() {
            @Override
            public void success(String sr) {
                JSONObject obj = JSONObject.parseObject(sr);
                Map<String, Object> map = JSONObject.parseObject(obj.toJSONString(), new TypeReference<Map<String, Object>>() {
                });
                Log.e(TAG, "个人信息:" + map);
                if (map.isEmpty()) {
                    CustomMsg("登陆失败!");
                } else {
                    String country, province, city, sex, headimgurl, nickname, language;
                    // A field is written only when its key is present, with a null value stored as
                    // an empty string, so a field missing from this reply keeps whatever value an
                    // earlier login stored.
                    if (map.containsKey("country")) {
                        country = map.get("country") == null ? "" : String.valueOf(map.get("country"));
                        editor.putString("country", country);
                    }
                    if (map.containsKey("province")) {
                        province = map.get("province") == null ? "" : String.valueOf(map.get("province"));
                        editor.putString("province", province);
                    }
                    if (map.containsKey("city")) {
                        city = map.get("city") == null ? "" : String.valueOf(map.get("city"));
                        editor.putString("city", city);
                    }
                    if (map.containsKey("sex")) {
                        sex = map.get("sex") == null ? "" : String.valueOf(map.get("sex"));
                        editor.putString("sex", sex);
                    }
                    if (map.containsKey("headimgurl")) {
                        headimgurl = map.get("headimgurl") == null ? "" : String.valueOf(map.get("headimgurl"));
                        editor.putString("headimgurl", headimgurl);
                    }
                    if (map.containsKey("nickname")) {
                        nickname = map.get("nickname") == null ? "" : String.valueOf(map.get("nickname"));
                        editor.putString("nickname", nickname);
                    }
                    if (map.containsKey("language")) {
                        language = map.get("language") == null ? "" : String.valueOf(map.get("language"));
                        editor.putString("language", language);
                    }
                    // openid and unionid are written unconditionally; putString with null removes
                    // the key, so later reads of it return the null default.
                    editor.putString("openid", openid);
                    editor.putString("unionid", unionid);
                    // commit() writes synchronously, so UpdataUserInfo, called next, reads the
                    // values just stored.
                    editor.commit();
                    UpdataUserInfo();
                }

            }

            @Override
            public void failure(Exception e) {
                CustomMsg(e.toString());
            }
        });

    }

    /**
     * Sends the stored profile to the app's server through WxLogin; a missing preference yields
     * null in the map, and privilege and flag are fixed at an empty string and "1".
     */
    private void UpdataUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("unionid", sharedPreferences.getString("unionid", null));
        map.put("openid", sharedPreferences.getString("openid", null));
        map.put("country", sharedPreferences.getString("country", null));
        map.put("province", sharedPreferences.getString("province", null));
        map.put("city", sharedPreferences.getString("city", null));
        map.put("sex", sharedPreferences.getString("sex", null));
        map.put("headimgurl", sharedPreferences.getString("headimgurl", null));
        map.put("nickname", sharedPreferences.getString("nickname", null));
        map.put("language", sharedPreferences.getString("language", null));
        map.put("privilege", "");
        map.put("flag", "1");
        mNetHelp.WxLogin(map, new NetHelp.CallBackListener() {
            @Override
            public void success(String s) {
                JSONObject obj = JSONObject.parseObject(s);
                Map<String, Object> map = JSONObject.parseObject(obj.toJSONString(), new TypeReference<Map<String, Object>>() {
                });
                Log.e(TAG, "微信登录信息:" + map);
                if (map.isEmpty()) {
                    CustomMsg("登陆失败!");
                } else {
                    // Success needs an errcode whose string form is "0"; errcode 0 sent as a JSON
                    // number also passes because toString() gives "0".
                    if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                        if (!map.containsKey("data")) {
                            CustomMsg("登录失败!");
                            return;
                        }
                        Object dataObj = map.get("data");
                        if (dataObj == null){
                            CustomMsg("登录失败!");
                            return;
                        }

                        // Fastjson represents a nested JSON object as a JSONObject, which
                        // implements Map, so this branch covers an object-valued data; an array or
                        // scalar falls to the failure below.
                        if (dataObj instanceof Map){
                            Map<String,Object> dataMap = (Map<String, Object>) dataObj;
                            if (dataMap.isEmpty()){
                                CustomMsg("登录失败!");
                                return;
                            }
                            // The cookie step runs only when data has a cer_status key; without it
                            // no further step runs and no message is shown.
                            if (dataMap.containsKey("cer_status")) {
                                String cerStatus = dataMap.get("cer_status") == null ? "" : String.valueOf(dataMap.get("cer_status"));
                                if (cerStatus != null){
                                    getCookie(0);
                                }else {
                                    CustomMsg("登录失败!");
                                }

                            }

                        }else {
                            CustomMsg("登录失败!");
                            return;
                        }

                    } else {
                        String msg = "登陆失败!";
                        // An errmsg from the server replaces the default message.
                        if (map.containsKey("errmsg")) {
                            msg = String.valueOf(map.get("errmsg"));
                            CustomMsg(msg);
                            return;
                        }
                        CustomMsg(msg);
                    }
                }

            }

            @Override
            public void failure(Exception e) {
                CustomMsg(e.toString());
            }
        });
    }

    /**
     * Requests the session cookie on a new thread with the same profile fields UpdataUserInfo
     * sent, then stores the cookie, its expiry and a login flag and opens MainActivity.
     */
    private void getCookie(final int flag) {
        if (PublicMethod.isNetworkAvailable(this)) {
            CustomMsg("网络异常!");
            return;
        }

        // The request runs off the calling thread, and its callback writes through the shared
        // editor.
        Thread thread = new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("unionid", sharedPreferences.getString("unionid", null));
                params.put("openid", sharedPreferences.getString("openid", null));
                params.put("country", sharedPreferences.getString("country", null));
                params.put("province", sharedPreferences.getString("province", null));
                params.put("city", sharedPreferences.getString("city", null));
                params.put("sex", sharedPreferences.getString("sex", null));
                params.put("headimgurl", sharedPreferences.getString("headimgurl", null));
                params.put("nickname", sharedPreferences.getString("nickname", null));
                params.put("language", sharedPreferences.getString("language", null));
                params.put("privilege", "");
                params.put("flag", "1");
                // CallBackListener2 returns the body together with the cookie value, which is
                // stored apart from the parsed reply.
                mNetHelp.wxgetCookie(params, new NetHelp.CallBackListener2() {
                    @Override
                    public void success(String body, final String cookie) {
                        // A null body ends the step with no message.
                        if (body != null) {
                            JSONObject obj = JSONObject.parseObject(body);
                            Map<String, Object> replyMap = JSONObject.parseObject(obj.toJSONString(), new TypeReference<Map<String, Object>>() {
                            });
                            Log.e("微信登录获取cookiebody数据:", "" + replyMap);
                            if (replyMap.isEmpty()) {
                                CustomMsg("登陆失败!");
                            } else {
                                // Same errcode test as in UpdataUserInfo; data must then carry
                                // non-null time and expire before the cookie is accepted.
                                if (replyMap.containsKey("errcode") && "0".equals(replyMap.get("errcode").toString())) {

                                    if (!replyMap.containsKey("data")) {
                                        CustomMsg("登陆失败!");
                                        return;
                                    }
                                    Object dataObj = replyMap.get("data");
                                    if (dataObj == null) {
                                        CustomMsg("登陆失败!");
                                        return;
                                    }
                                    Map<String, Object> dataMap = (Map<String, Object>) dataObj;
                                    if (!dataMap.containsKey("time")) {
                                        CustomMsg("登录失败!");
                                        return;
                                    }

                                    String time = dataMap.get("time") == null ? null : String.valueOf(dataMap.get("time"));
                                    if (time == null) {
                                        CustomMsg("登陆失败!");
                                        return;
                                    }
                                    if (!dataMap.containsKey("expire")) {
                                        CustomMsg("登陆失败!");
                                        return;
                                    }

                                    String expire = dataMap.get("expire") == null ? null : String.valueOf(dataMap.get("expire"));
                                    if (expire == null) {
                                        CustomMsg("登陆失败!");
                                        return;
                                    }
                                    // Expiry is time plus expire, both parsed as decimal longs:
                                    // time 1000 and expire 3600 give 4600. A non-numeric value
                                    // throws NumberFormatException.
                                    Long cookietime = Long.parseLong(time) + Long.parseLong(expire);
                                    Log.e("微信登录获取cookie时长:", "" + cookietime);
                                    // The cookie is checked only after time and expire have been
                                    // parsed, so a bad number fails before a missing cookie is
                                    // reported.
                                    if (cookie == null) {
                                        CustomMsg("登陆失败!");
                                        return;
                                    }
                                    // The cookie, its expiry and loginflag "0" go into one commit,
                                    // so the three values are stored together.
                                    editor.putString("cookie", cookie);
                                    editor.putLong("cookietime", cookietime);
                                    editor.putString("loginflag", "0");
                                    editor.commit();
                                    // Login completes by opening MainActivity; this screen is not
                                    // finished here.
                                    Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                                    startActivity(intent);

                                } else {
                                    CustomMsg("登陆失败!");
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(Exception e) {
                        CustomMsg(e.toString());
                    }
                });

            }
        };
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
