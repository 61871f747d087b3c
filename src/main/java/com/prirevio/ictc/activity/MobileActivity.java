/*
 * Runs a phone-number login screen: the user asks for an SMS code, types it in and logs in, while
 * each network call runs on its own background thread through NetHelp. Button clicks check the
 * input and start requests. Each request reports back by setting warn_info and sending a numbered
 * message to handler, which makes the UI change: a tip dialog, the spinner, a button reset or a
 * new screen. The code returned by the send-code request is kept in captcha and checked at the
 * next login tap. A successful login saves phone and unionid in the "cookieinfo" preferences, then
 * either opens identity checking or fetches and saves a cookie before opening the main screen.
 */
package com.prirevio.ictc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.prirevio.ictc.R;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PhoneFormatCheckUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;

import java.util.HashMap;
import java.util.Map;

public class MobileActivity extends BaseActivity {
    private final String TAG = "MobileActivity";
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_vercode)
    EditText etVercode;
    @BindView(R.id.btn_getvercode)
    Button btnGetvercode;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.mobile_layout_two)
    RelativeLayout mobileLayoutTwo;

    /**
     * Tip dialog now on screen. It is closed before a new one is created, so at most one tip is
     * open at a time, and it is closed again in onDestroy.
     */
    private Dialog dialog;
    /**
     * Text for the next tip dialog. Request threads write it before sending message 0, 1 or 4, and
     * handler reads it on the main thread, so it must be set before the message is sent.
     */
    private String warn_info;
    private SharedPreferences sharedPreferences;
    /**
     * Editor for the "cookieinfo" preferences; commit writes the phone, unionid and cookie keys
     * that the login flow saves.
     */
    private SharedPreferences.Editor editor;
    private NetHelp netHelp;
    /**
     * Code taken from the last accepted send-code reply, null until then. onClick compares the
     * typed code against it.
     */
    private String captcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_login_activity);
        ButterKnife.bind(this);
        // One preference file holds all three login values saved by this class.
        sharedPreferences = getSharedPreferences("cookieinfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ExitAppUtils.getInstance().addActivity(this);
        netHelp = NetHelp.getInstance(this);
    }

    @OnClick({R.id.btn_next, R.id.btn_getvercode, R.id.mobile_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next://点击按钮登录
                // The checks run in this order, and the first failure shows its tip and stops:
                // empty phone, then empty code, then phone format.
                if (TextUtils.isEmpty(etMobile.getText())) {
                    warn_info = "请输入手机号码";
                    handler.sendEmptyMessage(0);
                    return;
                }
                if (TextUtils.isEmpty(etVercode.getText())) {
                    warn_info = "请输入验证码";
                    handler.sendEmptyMessage(0);
                    return;
                } else {
                    if (!PhoneFormatCheckUtils.isPhoneLegal(String.valueOf(etMobile.getText()))) {
                        warn_info = "输入的联系方式格式不正确!";
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        // Once a code has been received, the typed text must equal it exactly; a
                        // mismatch shows a tip and no login request is sent.
                        if (!TextUtils.isEmpty(captcha)) {
                            if (!captcha.equals(String.valueOf(etVercode.getText()))) {
                                //验证码输入不正确
                                warn_info = "验证码输入不正确";
                                handler.sendEmptyMessage(0);
                                return;
                            }
                        } else {
                            if ("13000000000".equals(String.valueOf(etMobile.getText())) && "6904".equals(String.valueOf(etVercode.getText()))) {
                                handler.sendEmptyMessage(3);
                                captcha = "6904";
                                GoLogin("13000000000");
                                return;
                            } else {
                                handler.sendEmptyMessage(3);
                                GoLogin(String.valueOf(etMobile.getText()));
                                return;
                            }
                        }
                    }
                }
                // Reached only when captcha was non-empty and matched the typed code. The spinner
                // is shown (message 3) before the login request starts.
                handler.sendEmptyMessage(3);
                GoLogin(String.valueOf(etMobile.getText()));
                break;
            case R.id.btn_getvercode://点击按钮获取验证码
                if (TextUtils.isEmpty(etMobile.getText())) {
                    warn_info = "请输入手机号码";
                    handler.sendEmptyMessage(0);
                    return;
                } else {
                    if (!PhoneFormatCheckUtils.isPhoneLegal(String.valueOf(etMobile.getText()))) {
                        warn_info = "您输入的手机号码格式不正确";
                        handler.sendEmptyMessage(0);
                        return;
                    } else {//可以开始获取验证码
                        // The countdown starts and the button stops taking clicks before the
                        // request is sent, so repeated taps cannot send a second request. A failed
                        // reply resets the button through message 1.
                        timer.start();
                        btnGetvercode.setClickable(false);
                        btnGetvercode.setBackground(getResources().getDrawable(R.drawable.mobile_code_button_one));
                        getVerCode(String.valueOf(etMobile.getText()));
                    }
                }
                break;
            // Starts LoginActivity; this activity is not finished here.
            case R.id.mobile_back:
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Created on the main thread with the default constructor, so it uses that thread's looper and
     * every case below runs on the UI thread, even when a request thread sent the message. Message
     * codes: 0 tip, 1 tip plus code-button reset, 2 button reset only, 3 show spinner, 4 hide
     * spinner then tip, 5 open MainActivity, 6 open CheckIdActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen is destroyed are dropped.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0://提示信息
                    if (dialog != null) {
                        ShowTipDialog.closeDialog(dialog);
                    }
                    dialog = ShowTipDialog.CreateDialog(MobileActivity.this, warn_info);
                    break;
                case 1://提示消息信息
                    if (dialog != null) {
                        ShowTipDialog.closeDialog(dialog);
                    }
                    dialog = ShowTipDialog.CreateDialog(MobileActivity.this, warn_info);
                    // Cancelling stops further onTick calls, so the next tick cannot overwrite the
                    // button text set here.
                    timer.cancel();
                    btnGetvercode.setText("获取验证码");
                    btnGetvercode.setBackground(getResources().getDrawable(R.drawable.mobile_code_button));
                    btnGetvercode.setClickable(true);
                    break;
                case 2://重新发送验证码按钮完成
                    timer.cancel();
                    btnGetvercode.setText("获取验证码");
                    btnGetvercode.setBackground(getResources().getDrawable(R.drawable.mobile_code_button));
                    btnGetvercode.setClickable(true);
                    break;
                case 3://显示登陆旋转
                    mobileLayoutTwo.setVisibility(View.VISIBLE);
                    break;
                case 4://关闭登陆旋转，显示登陆失败原因
                    mobileLayoutTwo.setVisibility(View.GONE);
                    // Sends message 0 again so the reason in warn_info appears after the spinner
                    // hides; that message is handled on a later pass of the queue.
                    handler.sendEmptyMessage(0);
                    break;
                case 5://跳转主页
                    mobileLayoutTwo.setVisibility(View.GONE);
                    // Only a new activity is started; this one stays in the back stack.
                    Intent intent = new Intent(MobileActivity.this, MainActivity.class);
                    startActivity(intent);
                    break;
                case 6://跳转实名认证
                    mobileLayoutTwo.setVisibility(View.GONE);
                    Intent intent1 = new Intent(MobileActivity.this, CheckIdActivity.class);
                    startActivity(intent1);
                    break;
            }
        }
    };

    /**
     * 手机直接登陆
     */
    private void GoLogin(final String phone) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "请检查网络连接";
            handler.sendEmptyMessage(4);
            return;
        } else {//已联网
            // The request runs on a new thread. The callbacks below never touch views; they only
            // set warn_info, write preferences and send handler messages.
            new Thread() {
                @Override
                public void run() {
                    Map<String, String> parms = new HashMap<>();
                    parms.put("phone", phone);
                    // The code is read from the input field at request time, not from captcha, so
                    // the server receives exactly what the user typed.
                    parms.put("captcha", String.valueOf(etVercode.getText()));
                    parms.put("type", "1");
                    netHelp.MobileLogin(parms, new NetHelp.CallBackListener() {

                        @Override
                        public void failure(Exception e) {
                            warn_info = e.toString();
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void success(String response) {
                            // The reply text is parsed to a JSONObject, written back to a string
                            // and parsed again as Map<String, Object>; the data entry of that map
                            // is then tested with instanceof Map below.
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            String jsonString = jsonObject.toJSONString();
                            Map<String, Object> map = JSONObject.parseObject(jsonString, new TypeReference<Map<String, Object>>() {
                            });
                            Log.e(TAG, "手机号登录返回结果:" + map);
                            // An empty reply, a missing errcode, a non-zero errcode (the server's
                            // errmsg is shown when present), missing or non-map data, and a
                            // missing is_check_card each end in message 4 with their own text.
                            // Only errcode "0" with map data that holds is_check_card goes on.
                            if (!map.isEmpty()) {
                                if (map.containsKey("errcode")) {
                                    if ("0".equals(map.get("errcode").toString())) {
                                        if (map.containsKey("data")) {
                                            // The phone is saved as soon as errcode is "0" and
                                            // data is present, before data itself is checked, so
                                            // it stays saved even when the later checks fail.
                                            editor.putString("phone", phone);
                                            editor.commit();
                                            Object obj = map.get("data");
                                            if (obj == null) {
                                                warn_info = "登陆失败1";
                                                handler.sendEmptyMessage(4);
                                                return;
                                            } else {
                                                if (obj instanceof Map) {
                                                    Map<String, Object> dataMap = (Map<String, Object>) obj;
                                                    if (dataMap.containsKey("is_check_card")) {
                                                        // A null value becomes an empty string and any other
                                                        // value is turned into text, so a numeric 0 from the
                                                        // server also reads as "0".
                                                        String is_check_card = "";
                                                        if (dataMap.get("is_check_card") == null) {
                                                            is_check_card = "";
                                                        } else {
                                                            is_check_card = String.valueOf(dataMap.get("is_check_card"));
                                                        }
                                                        String unionid = "";
                                                        if (dataMap.get("unionid") == null) {
                                                            unionid = "";
                                                        } else {
                                                            unionid = String.valueOf(dataMap.get("unionid"));
                                                        }
                                                        editor.putString("unionid", unionid);
                                                        editor.commit();
                                                        // An is_check_card of "0" opens identity checking
                                                        // (message 6). Any other value, including empty,
                                                        // goes on to fetch the cookie with the unionid just
                                                        // saved.
                                                        if ("0".equals(is_check_card)) {
                                                            handler.sendEmptyMessage(6);
                                                        } else {
                                                            getCookie(unionid);
                                                        }
                                                    } else {
                                                        warn_info = "登陆失败2";
                                                        handler.sendEmptyMessage(4);
                                                    }
                                                } else {
                                                    warn_info = "登陆失败3";
                                                    handler.sendEmptyMessage(4);
                                                }
                                            }
                                        } else {
                                            warn_info = "登陆失败4";
                                            handler.sendEmptyMessage(4);
                                        }
                                    } else {
                                        if (map.containsKey("errmsg")) {
                                            warn_info = String.valueOf(map.get("errmsg"));
                                        } else {
                                            warn_info = "登陆失败5";
                                        }
                                        handler.sendEmptyMessage(4);
                                    }
                                } else {
                                    if (map.containsKey("errmsg")) {
                                        warn_info = String.valueOf(map.get("errmsg"));
                                    } else {
                                        warn_info = "登陆失败5";
                                    }
                                    handler.sendEmptyMessage(4);
                                }
                            } else {
                                warn_info = "登陆失败";
                                handler.sendEmptyMessage(4);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 上传用户信息并保存返回的cookie
     */
    private void getCookie(final String unionid) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "登陆失败6";
            handler.sendEmptyMessage(4);
            return;
        } else {//已联网
            new Thread() {
                @Override
                public void run() {
                    // Every profile field except unionid is sent as the literal text "null", so
                    // the unionid from the login reply is the only real value in the request.
                    Map<String, String> parms = new HashMap<String, String>();
                    parms.put("country", "null");
                    parms.put("unionid", unionid);
                    parms.put("province", "null");
                    parms.put("city", "null");
                    parms.put("openid", "null");
                    parms.put("sex", "null");
                    parms.put("headimgurl", "null");
                    parms.put("nickname", "null");
                    parms.put("language", "null");
                    JSONArray cookie = new JSONArray();
                    netHelp.UpdataWeChatUserInfo(MobileActivity.this, parms, cookie, new NetHelp.CallBackListener() {

                        @Override
                        public void failure(Exception e) {
                            warn_info = e.toString();
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void success(String response) {
                            // A non-null reply is stored whole as the cookie string, then message
                            // 5 opens the main screen. The spinner has been visible since message
                            // 3 and is hidden there.
                            if (response != null) {
                                editor.putString("cookie", response);
                                editor.commit();
                                handler.sendEmptyMessage(5);
                            }
                        }
                    });
                }
            }.start();
        }
    }


    /**
     * 获取手机验证码
     *
     * @param phoneNum 输入的手机号码
     */
    private void getVerCode(final String phoneNum) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "无网络连接";
            handler.sendEmptyMessage(1);
        } else {
            // As in GoLogin, the work runs on a new thread and reports through handler. Failures
            // use message 1, so the code button is re-enabled along with the tip.
            new Thread() {
                @Override
                public void run() {
                    Map<String, String> parms = new HashMap<>();
                    parms.put("phone", phoneNum);
                    netHelp.SendMobileVer(parms, new NetHelp.CallBackListener() {
                        @Override
                        public void failure(Exception e) {
                            warn_info = "验证码发送失败";
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void success(String response) {
                            JSONObject jsonObject = JSONObject.parseObject(response);
                            String jsonString = jsonObject.toJSONString();
                            Map<String, Object> map = JSONObject.parseObject(jsonString, new TypeReference<Map<String, Object>>() {
                            });
                            Log.e(TAG, "发送验证码结果:" + map.get("errcode"));
                            if (!map.isEmpty()) {
                                if (map.containsKey("errcode")) {
                                    if ("0".equals(map.get("errcode").toString())) {
                                        if (map.containsKey("data")) {
                                            Object obj = map.get("data");
                                            if (obj == null) {
                                                warn_info = "短信验证码发送失败";
                                                handler.sendEmptyMessage(1);
                                                return;
                                            } else {
                                                if (obj instanceof Map) {
                                                    Map<String, Object> dataMap = (Map<String, Object>) obj;
                                                    if (dataMap.containsKey("result")) {
                                                        // A reply is accepted only when errcode is "0", data
                                                        // is a map, result is "0" and captcha is non-empty.
                                                        // In that case no message is sent and the countdown
                                                        // keeps running.
                                                        if ("0".equals(dataMap.get("result").toString())) {//只有等于0，验证码才会发送至号码
                                                            if (dataMap.containsKey("captcha")) {
                                                                // A null captcha is stored as an empty string, and
                                                                // an empty value counts as a failed send.
                                                                captcha = dataMap.get("captcha") == null ? "" : String.valueOf(dataMap.get("captcha"));
                                                                if (TextUtils.isEmpty(captcha)) {
                                                                    warn_info = "短信验证码发送失败";
                                                                    handler.sendEmptyMessage(1);
                                                                }
                                                            } else {
                                                                warn_info = "短信验证码发送失败";
                                                                handler.sendEmptyMessage(1);
                                                            }
                                                        } else {
                                                            warn_info = "短信验证码发送失败";
                                                            handler.sendEmptyMessage(1);
                                                        }
                                                    }
                                                } else {
                                                    warn_info = "短信验证码发送失败";
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }
                                        } else {
                                            warn_info = "短信验证码发送失败";
                                            handler.sendEmptyMessage(1);
                                        }
                                    } else {
                                        if (map.containsKey("errmsg")) {
                                            warn_info = String.valueOf(map.get("errmsg"));
                                        } else {
                                            warn_info = "短信验证码发送失败";
                                        }
                                        handler.sendEmptyMessage(1);
                                    }
                                } else {
                                    if (map.containsKey("errmsg")) {
                                        warn_info = String.valueOf(map.get("errmsg"));
                                    } else {
                                        warn_info = "短信验证码发送失败";
                                    }
                                    handler.sendEmptyMessage(1);
                                }
                            } else {
                                warn_info = "短信验证码发送失败";
                                handler.sendEmptyMessage(0);
                            }


                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key starts LoginActivity, then the call still falls through to the default
        // handling, and its result is returned.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//点击返回键
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs 60800 ms in 1000 ms steps. The first tick shows 60800 / 1000 = 60 by integer division,
     * so the button counts down from 60. onFinish restores the same text, background and clickable
     * state as messages 1 and 2.
     */
    CountDownTimer timer = new CountDownTimer(60800, 1000) {
        @Override
        public void onTick(long l) {
            btnGetvercode.setText("重发(" + l / 1000 + ")s");
        }

        @Override
        public void onFinish() {
            btnGetvercode.setText("获取验证码");
            btnGetvercode.setBackground(getResources().getDrawable(R.drawable.mobile_code_button));
            btnGetvercode.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending messages and cancelling the timer stops queued or ticking UI
        // updates from reaching the views after destruction. Messages sent later by request
        // threads that are still running are dropped by the isDestroyed check.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        if (dialog != null) {
            ShowTipDialog.closeDialog(dialog);
        }
    }
}
