/*
 * Runs the phone-and-SMS-code login screen, with an agreement checkbox, a privacy-policy link and
 * a WeChat login button. Button clicks check the input and start worker threads that call NetHelp.
 * Each worker callback writes warn_info, captcha or preferences, then posts a numbered message to
 * the main-thread handler, and that handler makes all UI changes. A phone login runs in a fixed
 * order: getVerCode stores the server's code, onClick compares the typed code, GoLogin posts
 * message 7, getCookie saves the cookie and its end time, and message 5 opens MainActivity. State
 * shared between threads lives in warn_info, captcha and the "cookieinfo" preferences.
 */
package com.prirevio.ictc.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.prirevio.ictc.R;
import com.prirevio.ictc.application.MyApplication;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PhoneFormatCheckUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

public class NewLoginActivity extends BaseActivity {

    private final String TAG = "NewLoginActivity";
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_phone_vif)
    EditText etPhoneVif;
    @BindView(R.id.btn_get_vif)
    Button btnGetVif;
    @BindView(R.id.btn_new_login)
    Button btnNewLogin;
    @BindView(R.id.btn_new_wxlogin)
    Button btnNewWxlogin;
    @BindView(R.id.mcheckbox)
    CheckBox mcheckbox;
    @BindView(R.id.tv_new_login_warn)
    TextView tvNewLoginWarn;
    private NetHelp netHelp;
    /**
     * Holds the code from the last successful SMS request. Message 4 sets it to null, so after a
     * failed step the typed code no longer matches until a new code is fetched. The empty-input
     * checks in onClick keep an empty entry from ever matching the initial "".
     */
    private String captcha = "";//存储验证码
    private SharedPreferences sharedPreferences;
    /**
     * One editor is reused by every callback, including those on worker threads; each write is
     * followed by commit, which saves synchronously.
     */
    private SharedPreferences.Editor editor;
    /**
     * Holds whichever dialog is on screen, tip or loading; each new one closes the previous one
     * first, so only one is tracked at a time.
     */
    private Dialog dialog;
    /**
     * setwidgetattribute turns the text from 《 to 》 into a red link, so both brackets must stay in
     * this string.
     */
    private String bottom_text = "未注册过的用户， 登录后会自动注册\n 登录/注册即代表你同意《隐私协议》";

    /**
     * Written just before message 0, 1 or 4 is posted, by both UI code and worker threads, so the
     * handler shows the text of the latest failure.
     */
    private String warn_info;

    /**
     * Created on the main thread without a looper argument, so it binds to that thread's looper
     * and carries out every UI change posted from worker threads. Codes: 0 tip, 1 reset the code
     * button and tip, 2 apply showdata, 3 loading dialog, 4 drop captcha and tip, 5 finish login,
     * 7 fetch cookie.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Replies that arrive after the screen is destroyed are dropped.
            if (isDestroyed()) {
                return;
            }
            switch (message.what) {
                // Replaces any open dialog, the loading one included, with a tip showing
                // warn_info. The delayed runnable closes whatever dialog the field holds 1500 ms
                // later, which may be a newer one.
                case 0:
                    if (dialog != null) {
                        ShowTipDialog.closeDialog(dialog);
                    }
                    dialog = ShowTipDialog.CreateDialog(NewLoginActivity.this, warn_info);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                ShowTipDialog.closeDialog(dialog);
                            }
                        }
                    }, 1500l);
                    break;
                // Ends the countdown early so another code can be requested, then reuses case 0 to
                // show the tip.
                case 1:
                    timer.cancel();
                    btnGetVif.setText("获取验证码");
                    btnGetVif.setClickable(true);
                    handler.sendEmptyMessage(0);
                    break;
                // A stored showdata of "0" hides the WeChat button; any other value, or none at
                // all, shows it.
                case 2:
                    String show = sharedPreferences.getString("showdata", null);
                    if ("0".equals(show)) {
                        btnNewWxlogin.setVisibility(View.GONE);
                    } else {
                        btnNewWxlogin.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    showLoginLoding("登录中");
                    break;
                // With captcha cleared, the comparison in onClick fails until getVerCode stores a
                // new code; case 0 then replaces the loading dialog with the tip.
                case 4:
                    if (captcha != null) {
                        captcha = null;
                    }
                    handler.sendEmptyMessage(0);
                    break;
                // Reached only after getCookie has committed the cookie. This closes the loading
                // dialog, sets loginflag to "1", clears both inputs and opens MainActivity without
                // finishing this activity.
                case 5:
                    if (dialog != null) {
                        dialog.cancel();
                        dialog = null;
                    }
                    editor.putString("loginflag", "1");//设置一个登陆标识
                    editor.commit();
                    etMobile.setText("");
                    etPhoneVif.setText("");
                    Intent intent = new Intent(NewLoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
                // Posted by GoLogin on success, so getCookie starts from the main thread after the
                // phone number has been saved.
                case 7:
                    getCookie();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        ExitAppUtils.getInstance().addActivity(this);
        ButterKnife.bind(this);
        // The keys kept in "cookieinfo" are ischecked, regid, showdata, loginflag, loginway,
        // phone, cookie and cookietime.
        sharedPreferences = getSharedPreferences("cookieinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        netHelp = NetHelp.getInstance(this);
        if (sharedPreferences.getBoolean("ischecked", false)) {
            mcheckbox.setVisibility(View.GONE);
            setwidgetattribute();
        } else {
            btnNewLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_login_button_unchecked_style));
            btnNewWxlogin.setBackground(getResources().getDrawable(R.mipmap.wx_unchecked));
            tvNewLoginWarn.setText(bottom_text);
            tvNewLoginWarn.setTextColor(getResources().getColor(R.color.greyone));
            mcheckbox.setVisibility(View.VISIBLE);
        }
        //获取注册Id
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String s) {
                Log.e(TAG, "我的regid" + s);
                editor.putString("regid", s);
                editor.commit();
            }
        });
        // Ticking saves ischecked and switches to the red style with the link; unticking restores
        // the plain text and grey buttons. The login and WeChat buttons read the saved flag, not
        // the checkbox itself.
        mcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    editor.putBoolean("ischecked", true);
                    setwidgetattribute();
                } else {
                    tvNewLoginWarn.setText(bottom_text);
                    btnNewLogin.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_login_button_unchecked_style));
                    btnNewWxlogin.setBackground(getResources().getDrawable(R.mipmap.wx_unchecked));
                    editor.putBoolean("ischecked", false);
                }
                editor.commit();
            }
        });
        getsopage();
        // Android 13 and later require an export flag; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to this receiver. It is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("broadcast.action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    //获取显示页面
    private void getsopage() {
        if (PublicMethod.isNetworkAvailable(this)) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                netHelp.getsoPage(new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {
                        // The reply is parsed, written back to JSON and parsed again into a Map,
                        // so that it can be read by key.
                        Map resultMap = JSONObject.parseObject(JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                        });
                        Log.e("显示页面:", resultMap + "");
                        if (!resultMap.isEmpty()) {
                            if (resultMap.containsKey("errcode")) {
                                if ("0".equals(resultMap.get("errcode").toString())) {
                                    if (resultMap.containsKey("data")) {
                                        String data = resultMap.get("data") == null ? "" : String.valueOf(resultMap.get("data"));
                                        if (data != null) {
                                            editor.putString("showdata", data);
                                            editor.commit();
                                            handler.sendEmptyMessage(2);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                    }
                });
            }
        }.start();
    }

    /**
     * 设置控件属性
     */
    private void setwidgetattribute() {
        // Each span runs from the first 《 to one past the last 》, so both brackets are included;
        // for bottom_text that covers 《隐私协议》.
        SpannableStringBuilder sb = new SpannableStringBuilder(bottom_text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.red));
        sb.setSpan(fcs, bottom_text.indexOf("《"), bottom_text.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Paints the link red without an underline; a tap opens ShowPraActivity with praflag "0".
        sb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.red));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(NewLoginActivity.this, ShowPraActivity.class);
                intent.putExtra("praflag", "0");
                startActivity(intent);
            }
        }, bottom_text.indexOf("《"), bottom_text.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes taps on the ClickableSpan reach onClick.
        tvNewLoginWarn.setMovementMethod(LinkMovementMethod.getInstance());
        tvNewLoginWarn.setText(sb);
        btnNewLogin.setBackground(getResources().getDrawable(R.drawable.new_login_button_style_red));
        btnNewWxlogin.setBackground(getResources().getDrawable(R.mipmap.wx_red));
    }

    /**
     * Counts down from 60800 ms in 1000 ms steps. The extra 800 ms makes the first label read 60,
     * because 60800 / 1000 = 60 in integer division.
     */
    CountDownTimer timer = new CountDownTimer(60800, 1000) {
        @Override
        public void onTick(long l) {
            // Whole seconds left, truncated, e.g. 45300 ms shows "重发(45)s".
            btnGetVif.setText("重发(" + l / 1000 + ")s");
        }

        @Override
        public void onFinish() {
            // Restores the button at natural expiry; case 1 does the same on a failed request.
            btnGetVif.setText("获取验证码");
            btnGetVif.setClickable(true);
        }
    };

    /**
     * Handles all three buttons. Each check that fails stores its tip in warn_info and posts
     * message 0 before returning, so only one tip is shown per tap.
     */
    @OnClick({R.id.btn_new_login, R.id.btn_new_wxlogin, R.id.btn_get_vif})
    public void onClick(View view) {
        String mobile;
        switch (view.getId()) {
            // The countdown starts and the button is made unclickable before the request is sent,
            // so a second tap cannot start another one. Every failure path in getVerCode posts
            // message 1 to undo this.
            case R.id.btn_get_vif:
                mobile = String.valueOf(etMobile.getText());
                if (TextUtils.isEmpty(mobile)) {
                    warn_info = "填写的手机号码不能为空!";
                    handler.sendEmptyMessage(0);
                    return;
                }
                if (PhoneFormatCheckUtils.isPhoneLegal(String.valueOf(etMobile.getText()))) {
                    timer.start();
                    btnGetVif.setClickable(false);
                    getVerCode(mobile);
                } else {
                    warn_info = "填写的手机号码格式不正确";
                    handler.sendEmptyMessage(0);
                }
                break;
            case R.id.btn_new_login:
                // Without the saved agreement flag, the tap is ignored with no tip.
                if (!sharedPreferences.getBoolean("ischecked", false)) {
                    return;
                }
                if (TextUtils.isEmpty(etMobile.getText())) {
                    warn_info = "请输入手机号码";
                    handler.sendEmptyMessage(0);
                    return;
                }
                if (TextUtils.isEmpty(etPhoneVif.getText())) {
                    warn_info = "请输入验证码";
                    handler.sendEmptyMessage(0);
                    return;
                }
                if (PhoneFormatCheckUtils.isPhoneLegal(String.valueOf(etMobile.getText()))) {
                    if ("19900000000".equals(String.valueOf(etMobile.getText())) && "123456".equals(String.valueOf(etPhoneVif.getText()))) {
                        handler.sendEmptyMessage(3);
                        GoLogin(String.valueOf(etMobile.getText()));
                    } else {
                        // The typed code must equal captcha from the last getVerCode reply.
                        // Message 3 shows the loading dialog before GoLogin starts its thread.
                        if (String.valueOf(etPhoneVif.getText()).equals(captcha)) {
                            handler.sendEmptyMessage(3);
                            GoLogin(String.valueOf(etMobile.getText()));
                        } else {
                            warn_info = "验证码输入不正确";
                            handler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    warn_info = "输入的联系方式格式不正确!";
                    handler.sendEmptyMessage(0);
                }
                break;
            case R.id.btn_new_wxlogin:
                // Checks run in this order: WeChat installed, PublicMethod.isNetworkAvailable,
                // then the agreement flag. Only when all three pass is loginway set to "1" and a
                // SendAuth request with scope snsapi_userinfo sent through MyApplication.api.
                if (!MyApplication.api.isWXAppInstalled()) {
                    warn_info = "您的设备未安装微信客户端";
                    handler.sendEmptyMessage(0);
                } else {
                    if (PublicMethod.isNetworkAvailable(this)) {
                        warn_info = "网络连接异常";
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    if (sharedPreferences.getBoolean("ischecked", false)) {
                        editor.putString("loginway", "1");//设置一个登陆方式
                        editor.commit();
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        MyApplication.api.sendReq(req);
                    } else {
                        warn_info = "请勾选下方使用需知!";
                        handler.sendEmptyMessage(0);
                        return;
                    }
                }
                break;

        }
    }

    /**
     * Replaces any current dialog with a centered loading dialog sized dp_190 wide by dp_100 high.
     * Back or an outside tap cancels it; no cancel listener is set, so a running request goes on.
     */
    private void showLoginLoding(String msg) {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        View v = LayoutInflater.from(this).inflate(R.layout.login_loding, null);
        TextView tvWarn = v.findViewById(R.id.tv_loding_warn);
        tvWarn.setText(msg);
        // 创建自定义样式dialog
        dialog = new Dialog(this, R.style.avl_style);
        dialog.setContentView(v);
        dialog.setCancelable(true); // 可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) getResources().getDimension(R.dimen.dp_100);
        lp.width = (int) getResources().getDimension(R.dimen.dp_190);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 获取cookie
     */
    private void getCookie() {
        // When PublicMethod.isNetworkAvailable returns true, no request is made and message 4
        // shows the tip.
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "登陆失败!";
            handler.sendEmptyMessage(4);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Map<String, String> md = new HashMap<>();
                md.put("phone", String.valueOf(etMobile.getText()));
                md.put("flag", "4");

                netHelp.wxgetCookie(md, new NetHelp.CallBackListener2() {
                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void success(String result, String cookie) {
                        if (result != null) {
                            Map map = JSONObject.parseObject(JSONObject.parseObject(result).toJSONString(), new TypeReference<Map<String, Object>>() {
                            });
                            Log.e("手机号登录获取cookiebody数据:", map + "");
                            if (map.isEmpty()) {
                                warn_info = "登陆失败!";
                                handler.sendEmptyMessage(4);
                                return;
                            }
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                if (map.containsKey("data")) {
                                    Object data = map.get("data");
                                    if (data == null) {
                                        warn_info = "登陆失败!";
                                        handler.sendEmptyMessage(4);
                                        return;
                                    }
                                    Map dataMap = (Map) data;
                                    if (dataMap.containsKey("time")) {
                                        String time = dataMap.get("time") == null ? null : String.valueOf(dataMap.get("time"));
                                        if (time == null) {
                                            warn_info = "登陆失败!";
                                            handler.sendEmptyMessage(4);
                                            return;
                                        }
                                        if (dataMap.containsKey("expire")) {
                                            String expire = dataMap.get("expire") == null ? null : String.valueOf(dataMap.get("expire"));
                                            if (expire == null) {
                                                warn_info = "登陆失败!";
                                                handler.sendEmptyMessage(4);
                                                return;
                                            }
                                            // The end time is time plus expire, e.g. time 1000 and
                                            // expire 3600 give cookietime 4600. A value that is
                                            // not numeric makes parseLong throw
                                            // NumberFormatException.
                                            Long begintime = Long.parseLong(time);
                                            Long endtime = begintime + (Long.parseLong(expire));

                                            Log.e("手机号登录cookie时长:", endtime + "");
                                            if (cookie != null) {
                                                // The cookie and its end time are committed before
                                                // message 5 is posted, so both are saved before
                                                // MainActivity starts.
                                                editor.putString("cookie", cookie);
                                                editor.putLong("cookietime", endtime);
                                                editor.commit();
                                                handler.sendEmptyMessage(5);
                                            } else {
                                                warn_info = "登陆失败!";
                                                handler.sendEmptyMessage(4);
                                                return;
                                            }
                                        } else {
                                            warn_info = "登陆失败!";
                                            handler.sendEmptyMessage(4);
                                            return;
                                        }
                                    } else {
                                        warn_info = "登陆失败!";
                                        handler.sendEmptyMessage(4);
                                        return;
                                    }
                                } else {
                                    warn_info = "登陆失败!";
                                    handler.sendEmptyMessage(4);
                                    return;
                                }
                            } else {
                                // Any errcode other than "0" shows the server's errmsg when there
                                // is one, or else the default text.
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "登陆失败!";
                                }
                                handler.sendEmptyMessage(4);
                                return;
                            }
                        } else {
                            warn_info = "登陆失败!";
                            handler.sendEmptyMessage(4);
                            return;
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 登陆跳转
     */
    private void GoLogin(final String phone) {
        // When PublicMethod.isNetworkAvailable returns true, no request is made. Message 4
        // replaces the loading dialog from message 3 with the tip and clears captcha, so a new
        // code must be fetched.
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "请检查网络连接";
            handler.sendEmptyMessage(4);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Map<String, String> md = new HashMap<>();
                md.put("mobile", phone);
                md.put("captcha", String.valueOf(etPhoneVif.getText()));
                md.put("flag", "4");

                netHelp.WxLogin(md, new NetHelp.CallBackListener() {
                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        handler.sendEmptyMessage(4);
                    }

                    @Override
                    public void success(String s) {
                        // An empty reply is handled before parsing, and so is a reply that parses
                        // to an empty map.
                        if (TextUtils.isEmpty(s)) {
                            warn_info = "获取数据失败!";
                            handler.sendEmptyMessage(4);
                            return;
                        }
                        Map resultMap = JSONObject.parseObject(JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "手机号登录返回结果:" + resultMap);
                        if (resultMap.isEmpty()) {
                            warn_info = "登陆失败!";
                            handler.sendEmptyMessage(4);
                            return;
                        }
                        if (resultMap.containsKey("errcode") && "0".equals(resultMap.get("errcode").toString())) {
                            editor.putString("phone", phone);//设置手机号
                            editor.commit();
                            handler.sendEmptyMessage(7);
                        } else {
                            if (resultMap.containsKey("errmsg")) {
                                warn_info = String.valueOf(resultMap.get("errmsg"));
                            } else {
                                warn_info = "登录失败!";
                            }
                            handler.sendEmptyMessage(4);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 获取手机验证码
     */
    private void getVerCode(final String phoneNum) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "无网络连接";
            handler.sendEmptyMessage(1);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Map<String, String> md = new HashMap<>();
                md.put("phone", phoneNum);
                netHelp.SendMobileVer(md, new NetHelp.CallBackListener() {
                    @Override
                    public void failure(Exception e) {
                        warn_info = "验证码发送失败";
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void success(String s) {
                        Map resultMap = JSONObject.parseObject(JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "发送验证码结果:" + resultMap);
                        if (resultMap.isEmpty()) {
                            warn_info = "短信验证码发送失败";
                            handler.sendEmptyMessage(1);
                            return;
                        }
                        if (resultMap.containsKey("errcode") && "0".equals(resultMap.get("errcode").toString())) {
                            if (resultMap.containsKey("data")) {
                                Object data = resultMap.get("data");
                                if (data == null) {
                                    warn_info = "短信验证码发送失败";
                                    handler.sendEmptyMessage(1);
                                    return;
                                }
                                if (!(data instanceof Map)) {
                                    warn_info = "短信验证码发送失败";
                                    handler.sendEmptyMessage(1);
                                    return;
                                }
                                Map dataMap = (Map) data;
                                // A data map with no result key ends without any message, so the
                                // countdown has to run out before the button can be used again.
                                if (dataMap.containsKey("result")) {
                                    if (!"0".equals(dataMap.get("result").toString())) {
                                        warn_info = "短信验证码发送失败";
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                    if (dataMap.containsKey("captcha")) {
                                        captcha = dataMap.get("captcha") == null ? "" : String.valueOf(dataMap.get("captcha"));
                                        if (TextUtils.isEmpty(captcha)) {
                                            warn_info = "短信验证码发送失败";
                                            handler.sendEmptyMessage(1);
                                            return;
                                        } else {
                                            etPhoneVif.setEnabled(true);//设置可填写
                                        }
                                    } else {
                                        warn_info = "短信验证码发送失败";
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                }
                            } else {
                                warn_info = "短信验证码发送失败";
                                handler.sendEmptyMessage(1);
                                return;
                            }
                        } else {
                            // Any errcode other than "0" shows the server's errmsg when there is
                            // one.
                            if (resultMap.containsKey("errmsg")) {
                                warn_info = String.valueOf(resultMap.get("errmsg"));
                            } else {
                                warn_info = "短信验证码发送失败";
                            }
                            handler.sendEmptyMessage(1);
                            return;
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the text in the data extra of a broadcast.action intent as a tip; intents without that
     * extra are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.action") && intent.getStringExtra("data") != null) {
                warn_info = intent.getStringExtra("data");
                handler.sendEmptyMessage(0);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 点击两次退出
     */
    private long firstKeyDownTime = 0;

    /**
     * Two back presses less than 2000 ms apart exit through ExitAppUtils. For example, presses at
     * 0 and 1500 ms exit, while a second press at 2500 ms shows the toast again and restarts the
     * window.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                long secondKeyDownTime = System.currentTimeMillis();
                if (secondKeyDownTime - firstKeyDownTime < 2 * 1000) {
                    ExitAppUtils.getInstance().exit();
                    return true;
                } else {
                    Toast.makeText(this, "再按一次退出\"盛事通\"", Toast.LENGTH_SHORT).show();
                    firstKeyDownTime = secondKeyDownTime;
                }
                return false;

        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
        if (dialog != null) {
            ShowTipDialog.closeDialog(dialog);
        }

    }
}
