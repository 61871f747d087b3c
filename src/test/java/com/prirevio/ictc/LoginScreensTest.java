/*
 * Exercises the login screens under Robolectric: the launch screen, consent storage, SMS code
 * requests, phone login, the server flag for the WeChat button, WeChat login, the older login
 * screen and the exit list. Tests set the consent flag in preferences before building
 * NewLoginActivity, because the screen behaves differently with and without it. Phone login asks
 * the stub server for a code and types it back. WeChat tests register a package with the client's
 * name so the app finds it installed. Outcomes are read from tips, toasts, the next started intent
 * and preferences such as cookie, loginflag and phone.
 */
package com.prirevio.ictc;

import static com.prirevio.ictc.AppHarness.app;
import static com.prirevio.ictc.AppHarness.askCode;
import static com.prirevio.ictc.AppHarness.idle;
import static com.prirevio.ictc.AppHarness.nextStarted;
import static com.prirevio.ictc.AppHarness.prefs;
import static com.prirevio.ictc.AppHarness.receivedCode;
import static com.prirevio.ictc.AppHarness.text;
import static com.prirevio.ictc.AppHarness.tip;
import static com.prirevio.ictc.AppHarness.waitFor;
import static com.prirevio.ictc.AppHarness.waitForStart;
import static com.prirevio.ictc.AppHarness.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prirevio.ictc.activity.LoginActivity;
import com.prirevio.ictc.activity.MainActivity;
import com.prirevio.ictc.activity.MobileActivity;
import com.prirevio.ictc.activity.NewLoginActivity;
import com.prirevio.ictc.activity.ShowPraActivity;
import com.prirevio.ictc.application.MyApplication;
import com.prirevio.ictc.stub.StubServer;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.wxapi.WXEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The login screens: start, consent, SMS code, phone login, the WeChat button flag and WeChat
 * login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Rule
    public final TestRule host = AppHarness.host();

    /**
     * Writes the consent flag with commit() before the screen is built, so the screen reads the
     * intended value when it is created.
     */
    private NewLoginActivity open(boolean consented) {
        prefs().edit().putBoolean("ischecked", consented).commit();
        return Robolectric.buildActivity(NewLoginActivity.class).setup().get();
    }

    private static void clickSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first ClickableSpan in the view's text. This assumes the text is a Spanned
        // holding at least one such span; otherwise the cast or the index fails.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers a package under that name in the shadow package manager, and that alone makes
        // the app treat the WeChat client as installed, as the tip change in
        // weChatLoginNeedsTheAppAndConsent shows.
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    @Test
    public void appStartsOnTheLoginScreen() {
        // The launcher intent must resolve to NewLoginActivity, and the application object must be
        // a MyApplication.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(NewLoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app() instanceof MyApplication);
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_new_login).getVisibility());
    }

    @Test
    public void consentIsStoredRestylesTheButtonsAndLinksThePolicy() {
        NewLoginActivity activity = open(false);
        Button login = activity.findViewById(R.id.btn_new_login);
        // Without consent the login button uses the unchecked background, and clicking it shows no
        // tip at all.
        assertEquals(R.drawable.new_login_button_unchecked_style, shadowOf(login.getBackground()).getCreatedFromResId());
        login.performClick();
        assertNull("no login before consent", tip());

        ((CheckBox) activity.findViewById(R.id.mcheckbox)).setChecked(true);
        // Ticking the box both stores ischecked and switches the button background to the red
        // style.
        assertTrue(prefs().getBoolean("ischecked", false));
        assertEquals(R.drawable.new_login_button_style_red, shadowOf(login.getBackground()).getCreatedFromResId());
        clickSpan(activity.findViewById(R.id.tv_new_login_warn));
        Intent policy = nextStarted();
        assertEquals(ShowPraActivity.class.getName(), policy.getComponent().getClassName());
        // praflag 0 marks the policy screen opened from the login screen; MainScreenTest expects 1
        // when the page opens it.
        assertEquals("0", policy.getStringExtra("praflag"));

        NewLoginActivity again = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // Once consent is stored, a newly built login screen hides the checkbox.
        assertEquals(View.GONE, again.findViewById(R.id.mcheckbox).getVisibility());
    }

    @Test
    public void smsCodeTipsAndCountdown() {
        NewLoginActivity activity = open(true);
        EditText mobile = activity.findViewById(R.id.et_mobile);
        Button getCode = activity.findViewById(R.id.btn_get_vif);
        getCode.performClick();
        waitForTip("填写的手机号码不能为空!");
        // An empty number and a seven-digit number fail with different tips; the eleven-digit
        // number below passes.
        mobile.setText("1380000");
        getCode.performClick();
        waitForTip("填写的手机号码格式不正确");

        mobile.setText("13800000003");
        getCode.performClick();
        // After a valid request the button shows a countdown label that starts with the resend
        // text, and it stops being clickable.
        waitFor(() -> text(getCode).startsWith("重发("));
        assertFalse(getCode.isClickable());
    }

    @Test
    public void smsCodeWithoutNetworkResetsTheButton() {
        NewLoginActivity activity = open(true);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection for the app. The request must then report it
        // and put the button back as it was at the start: clickable and with its original label.
        shadowOf(manager).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("13800000003");
        Button getCode = activity.findViewById(R.id.btn_get_vif);
        getCode.performClick();
        waitForTip("无网络连接");
        assertEquals("获取验证码", text(getCode));
        assertTrue(getCode.isClickable());
    }

    @Test
    public void phoneLoginStoresTheSessionAndOpensTheMainScreen() throws Exception {
        NewLoginActivity activity = open(true);
        EditText mobile = activity.findViewById(R.id.et_mobile);
        EditText code = activity.findViewById(R.id.et_phone_vif);
        Button login = activity.findViewById(R.id.btn_new_login);
        login.performClick();
        // The checks run in order: the phone number first, then the code.
        waitForTip("请输入手机号码");
        mobile.setText("13800000004");
        login.performClick();
        waitForTip("请输入验证码");

        activity.findViewById(R.id.btn_get_vif).performClick();
        // receivedCode gives the code the stub server issued for this screen's request. The next
        // line types a code that is sure to differ, for example 222222 when the issued code is
        // 111111.
        String sms = receivedCode(activity);
        code.setText(sms.equals("111111") ? "222222" : "111111");
        login.performClick();
        waitForTip("验证码输入不正确");

        code.setText(sms);
        login.performClick();
        waitForStart(MainActivity.class);
        assertTrue(prefs().getString("cookie", "").startsWith("SESSION="));
        // The stored cookie expiry is an epoch-millisecond time in the future. loginflag 1 marks a
        // phone login, while WeChat login stores 0.
        assertTrue(prefs().getLong("cookietime", 0) > System.currentTimeMillis());
        assertEquals("1", prefs().getString("loginflag", null));
        assertEquals("13800000004", prefs().getString("phone", null));
    }

    @Test
    public void theReviewAccountsFixedCodeIsCheckedByTheServer() throws Exception {
        // If the issued code happens to equal the fixed code typed below, a second code is
        // requested, so the typed code is not the one just issued.
        if (askCode("19900000000").equals("123456")) {
            askCode("19900000000");
        }
        NewLoginActivity activity = open(true);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText("19900000000");
        ((EditText) activity.findViewById(R.id.et_phone_vif)).setText("123456");
        activity.findViewById(R.id.btn_new_login).performClick();
        // The server rejects the code, so no cookie is stored.
        waitForTip("验证码错误");
        assertNull(prefs().getString("cookie", null));
    }

    @Test
    public void serverFlagHidesTheWeChatButton() {
        // showWeChat is static stub state shared by all tests, so it is reset to 1 in finally even
        // when the wait fails.
        StubServer.showWeChat = "0";
        try {
            View weChat = open(true).findViewById(R.id.btn_new_wxlogin);
            // The flag reaches the screen asynchronously, so the test waits for the button to
            // disappear.
            waitFor(() -> weChat.getVisibility() == View.GONE);
        } finally {
            StubServer.showWeChat = "1";
        }
        View weChat = open(true).findViewById(R.id.btn_new_wxlogin);
        // With the flag back at 1, the screen stores it as showdata, and visibility is checked
        // only after that write.
        waitFor(() -> "1".equals(prefs().getString("showdata", null)));
        assertEquals(View.VISIBLE, weChat.getVisibility());
    }

    @Test
    public void weChatLoginNeedsTheAppAndConsent() {
        NewLoginActivity activity = open(false);
        activity.findViewById(R.id.btn_new_wxlogin).performClick();
        // The missing-client tip comes before the consent check, so without the client the consent
        // tip never appears.
        waitForTip("您的设备未安装微信客户端");
        installWeChat();
        activity.findViewById(R.id.btn_new_wxlogin).performClick();
        waitForTip("请勾选下方使用需知!");
    }

    @Test
    public void weChatLoginOpensTheMainScreenAndAReusedCodeIsToldOnTheLoginScreen() {
        installWeChat();
        NewLoginActivity activity = open(true);
        activity.findViewById(R.id.btn_new_wxlogin).performClick();
        // The button starts WXEntryActivity, and the test builds that activity from the same
        // intent, as the client's return would.
        Intent auth = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), auth.getComponent().getClassName());

        Robolectric.buildActivity(WXEntryActivity.class, auth).setup();
        waitForStart(MainActivity.class);
        assertTrue(prefs().getString("cookie", "").startsWith("SESSION="));
        // WeChat login stores loginflag 0 and a nickname that starts with the default user prefix.
        assertEquals("0", prefs().getString("loginflag", null));
        assertTrue(prefs().getString("nickname", "").startsWith("微信用户"));

        // Building it again from the same intent reuses the same code. The stub server rejects it,
        // and the app returns to NewLoginActivity and shows the server's message as a tip.
        Robolectric.buildActivity(WXEntryActivity.class, auth).setup();
        waitForStart(NewLoginActivity.class);
        waitForTip("code been used");
    }

    @Test
    public void oldLoginScreenLinksAndFirstBackPress() {
        installWeChat();
        // The old screen is built with the client installed. Its policy link, WeChat button and
        // mobile-login row each start a screen, and each started intent is read in turn with
        // nextStarted.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickSpan(activity.findViewById(R.id.tv_login_warn));
        assertEquals(ShowPraActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.btn_wechat_login).performClick();
        assertEquals(WXEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
        idle();
        activity.findViewById(R.id.mobile_login_layout).performClick();
        assertEquals(MobileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The first back press is not consumed: onKeyDown returns false and a toast asks for a
        // second press.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // By this point the static api field on MyApplication has been set.
        assertNotNull(MyApplication.api);
    }

    @Test
    public void closedScreensLeaveTheExitList() throws Exception {
        LoginActivity closed = Robolectric.buildActivity(LoginActivity.class).setup().destroy().get();
        LoginActivity open = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // activityList is private, so it is read by reflection. A destroyed LoginActivity must be
        // gone from it, while one that is still live stays in it.
        Field list = ExitAppUtils.class.getDeclaredField("activityList");
        list.setAccessible(true);
        List<?> screens = (List<?>) list.get(ExitAppUtils.getInstance());
        assertFalse(screens.contains(closed));
        assertTrue(screens.contains(open));
    }
}
