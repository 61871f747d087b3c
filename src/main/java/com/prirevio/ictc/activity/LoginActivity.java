/*
 * Runs the login screen, which offers WeChat authorization or a switch to phone-code login, and
 * shows a clickable privacy agreement link in the footer text. Every warning goes through one
 * path: a caller stores the text in warn_info and sends message 0, and the handler then replaces
 * any open tip dialog with a new one. The broadcast receiver that onCreate registers feeds server
 * or callback messages into that same path. onDestroy clears pending messages, unregisters the
 * receiver and closes the dialog. Pressing back twice within two seconds exits the whole app
 * through ExitAppUtils.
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
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prirevio.ictc.R;
import com.prirevio.ictc.application.MyApplication;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.tv_login_warn)
    TextView tvLoginWarn;

    private final String TAG = "LoginActivity";
    private Dialog dialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private NetHelp netHelp;

    /**
     * initView finds the agreement title by searching for 《 and 》, so edits to this text must keep
     * both brackets or the span range becomes invalid.
     */
    private String bottom_text = "未注册过的用户， 登录后会自动注册\n 登录/注册即代表你同意《隐私协议》";

    private void initView() {
        //设置协议字体颜色
        SpannableStringBuilder builder = new SpannableStringBuilder(bottom_text);
        // lastIndexOf points at the closing bracket and span ends are exclusive, so adding 1
        // brings 》 itself into the colored range.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), bottom_text.indexOf("《"), bottom_text.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This clickable span covers the same range as the color span and opens ShowPraActivity;
        // updateDrawState replaces the default link look, keeping the text white and without an
        // underline.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, ShowPraActivity.class));
            }
            @Override
            public void updateDrawState(TextPaint ds){
                ds.setColor(getResources().getColor(R.color.white));    //设置文字颜色
                ds.setUnderlineText(false);      //去除超链接的下划线
            }
        }, bottom_text.indexOf("《"), bottom_text.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        tvLoginWarn.setMovementMethod(LinkMovementMethod.getInstance());
        tvLoginWarn.setText(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        ExitAppUtils.getInstance().addActivity(this);
        sharedPreferences = getSharedPreferences("cookieinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        netHelp = NetHelp.getInstance(this);

        initView();
        //动态注册广播
        IntentFilter intentFilter_data = new IntentFilter("broadcast.action");
        // From Android 13, receivers registered at runtime must declare whether they are exported;
        // NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter_data, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter_data);
        }
    }



    @OnClick({R.id.btn_wechat_login, R.id.mobile_login_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_wechat_login:  //微信授权登录
                // When the check fails, the early return shows the message as a tip dialog and
                // sends no authorization request.
                if (!MyApplication.api.isWXAppInstalled()) {

                    warn_info = "您的设备未安装微信客户端";
                    handler.sendEmptyMessage(0);
                    return;
                }
                if (PublicMethod.isNetworkAvailable(this)) {

                    warn_info = "";
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Builds a WeChat authorization request with the snsapi_userinfo scope and hands
                // it to the WeChat client through the shared api object in MyApplication.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                MyApplication.api.sendReq(req);
                break;
            case R.id.mobile_login_layout: //手机验证码登录
                startActivity(new Intent(LoginActivity.this, MobileActivity.class));
                break;

        }

    }


    /**
     * onClick and the receiver write this field, and the handler reads it only when it processes
     * the message, so the last write before that point is the one shown.
     */
    private String warn_info;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so dialogs are created on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                try {
                    // Closing the previous dialog first keeps at most one tip dialog on screen
                    // before the reference is overwritten.
                    if (dialog != null) {
                        ShowTipDialog.closeDialog(dialog);
                    }
                    dialog = ShowTipDialog.CreateDialog(LoginActivity.this, warn_info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("broadcast.action")) {
                // Broadcasts that carry no "data" extra are ignored, so they never produce an
                // empty dialog.
                if (intent.getStringExtra("data") != null) {
                    warn_info = intent.getStringExtra("data");
                    Log.e("!1111", warn_info);
                    handler.sendEmptyMessage(0);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages first stops the handler from opening a dialog for an activity
        // that is already destroyed.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in onCreate, which would otherwise leak the receiver.
        unregisterReceiver(broadcastReceiver);  //取消广播
        if (dialog != null) {
            ShowTipDialog.closeDialog(dialog);
        }
    }



    /**
     * Starting at 0 means the first back press always counts as far from the previous one, so it
     * only shows the toast.
     */
    private long firstKeyDownTime = 0;

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // 判断按下后退键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 获取当前时间的毫秒数
            long secondKeyDownTime = System.currentTimeMillis();

            // 判断两次按下后退键的时间差
            if (secondKeyDownTime - firstKeyDownTime < 2000) {
                ExitAppUtils.getInstance().exit();
                return true;
            } else {
                // 记录第一次按下的毫秒数
                firstKeyDownTime = secondKeyDownTime;
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            return super.onKeyDown(keycode, event);
        }
    }

}
