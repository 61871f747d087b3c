/*
 * Tests MainActivity, which shows the city-card web page in a WebView carrying the user's session
 * cookie. Helpers register a phone with the stub server, store its session cookie, login flag and
 * phone in preferences, and build the activity. page and bridge reach the shadow WebView and the
 * object registered under the JavaScript name Android. Tests call the bridge methods directly, as
 * the page would, then watch evaluated JavaScript, started intents, toasts, preferences and the
 * cookie store. override passes a synthetic request to the WebViewClient to check how each kind of
 * URL is routed.
 */
package com.prirevio.ictc;

import static com.prirevio.ictc.AppHarness.app;
import static com.prirevio.ictc.AppHarness.askCode;
import static com.prirevio.ictc.AppHarness.idle;
import static com.prirevio.ictc.AppHarness.jpeg;
import static com.prirevio.ictc.AppHarness.nextStarted;
import static com.prirevio.ictc.AppHarness.passLiveness;
import static com.prirevio.ictc.AppHarness.post;
import static com.prirevio.ictc.AppHarness.prefs;
import static com.prirevio.ictc.AppHarness.registerPhone;
import static com.prirevio.ictc.AppHarness.scanCard;
import static com.prirevio.ictc.AppHarness.serverUrl;
import static com.prirevio.ictc.AppHarness.sessionCookie;
import static com.prirevio.ictc.AppHarness.text;
import static com.prirevio.ictc.AppHarness.waitFor;
import static com.prirevio.ictc.AppHarness.waitForStart;
import static com.prirevio.ictc.AppHarness.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirevio.ictc.activity.CheckIdActivity;
import com.prirevio.ictc.activity.MainActivity;
import com.prirevio.ictc.activity.NewLoginActivity;
import com.prirevio.ictc.activity.ShowPraActivity;
import com.prirevio.ictc.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import io.rong.imkit.userinfo.RongUserInfoManager;

/**
 * The page host: loading the page with the session, its buttons and keys, the JavaScript bridge and
 * the URL rules.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The home page address: it is the first URL loaded and the URL whose cookie the tests check.
     */
    private static final String HOME = "https://app.example/subsidy/#/city-card-index-v4";

    @Rule
    public final TestRule host = AppHarness.host();

    /** Logs a phone user in with the server and opens the page host with that session. */
    private static MainActivity openLoggedIn(String phone) throws Exception {
        // registerPhone has to run first, so the server holds a session that sessionCookie can
        // return.
        registerPhone(phone);
        return openWith(phone);
    }

    private static MainActivity openWith(String phone) throws Exception {
        return screenWith(phone).get();
    }

    private static ActivityController<MainActivity> screenWith(String phone) throws Exception {
        String cookie = sessionCookie(phone);
        // When the server has no session for the phone, SESSION=none is stored, and the screen
        // opens with a session the server does not accept;
        // userNoLoginFailureShowsTheServersMessage relies on this by skipping registration.
        prefs().edit().putString("cookie", cookie == null ? "SESSION=none" : cookie)
                .putString("loginflag", "1").putString("phone", phone).commit();
        // setup() runs create, start and resume. The controller is returned so a test can later
        // pause, stop and destroy the screen.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ShadowWebView page(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.main_webview));
    }

    private static Object bridge(MainActivity activity) {
        return page(activity).getJavascriptInterface("Android");
    }

    private static boolean override(MainActivity activity, String url) {
        WebView view = activity.findViewById(R.id.main_webview);
        // Builds a request for a main-frame GET with a user gesture, no redirect and no headers.
        // The return value is true when the app handles the URL itself and false when it lets the
        // WebView load it.
        return page(activity).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        });
    }

    @Test
    public void loadsTheCityCardPageWithTheSessionAndKeepsTheTitleRow() throws Exception {
        MainActivity activity = openLoggedIn("13800000021");
        WebView view = activity.findViewById(R.id.main_webview);
        assertEquals(HOME, page(activity).getLastLoadedUrl());
        // The session cookie from preferences is set for the home URL in the platform cookie
        // store.
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains(prefs().getString("cookie", null)));
        assertEquals("加载中", text(activity.findViewById(R.id.tv_vb)));
        // The activity itself is registered as the JavaScript interface.
        assertEquals(activity, bridge(activity));

        // The page's own title is not shown; the title row keeps its fixed text.
        page(activity).getWebChromeClient().onReceivedTitle(view, "亮身份");
        assertEquals("市民卡", text(activity.findViewById(R.id.tv_webview_title)));
        ProgressBar progress = activity.findViewById(R.id.progressbar);
        // At 40 the bar shows 40; at 100 it hides and the reload icon appears.
        page(activity).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, progress.getProgress());
        page(activity).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ima_reload).getVisibility());
        page(activity).getWebViewClient().onPageFinished(view, HOME);
        // A finished load hides the warning layout.
        assertEquals(View.GONE, activity.findViewById(R.id.warn_layout).getVisibility());

        activity.findViewById(R.id.ima_reload).performClick();
        // The reload icon calls reload once; once canGoBack is set, the back icon calls goBack
        // once.
        assertEquals(1, page(activity).getReloadInvocations());
        idle();
        page(activity).setCanGoBack(true);
        activity.findViewById(R.id.ima_back).performClick();
        assertEquals(1, page(activity).getGoBackInvocations());
    }

    @Test
    public void pullToRefreshOnlyAtTheTopOfThePage() throws Exception {
        MainActivity activity = openLoggedIn("13800000022");
        WebView view = activity.findViewById(R.id.main_webview);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.main_refresh);
        // Scrolling the page 300 pixels down disables pull-to-refresh, and scrolling back to the
        // top enables it again.
        view.scrollTo(0, 300);
        assertFalse(refresh.isEnabled());
        view.scrollTo(0, 0);
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void backKeyAsksTwiceOnTheHomePageAndGoesBackElsewhere() throws Exception {
        MainActivity activity = openLoggedIn("13800000023");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // On the home page, back is not consumed and a toast asks for a second press. After
        // another page is loaded with history, back returns true and goes back inside the WebView.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出\"盛事通\"", ShadowToast.getTextOfLatestToast());

        page(activity).setCanGoBack(true);
        page(activity).pushEntryToHistory("https://app.example/subsidy/#/news-detail");
        ((WebView) activity.findViewById(R.id.main_webview)).loadUrl("https://app.example/subsidy/#/news-detail");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page(activity).getGoBackInvocations());
    }

    @Test
    public void userNoLoginGetsANewSessionAndReloads() throws Exception {
        MainActivity activity = openLoggedIn("13800000024");
        String old = prefs().getString("cookie", null);
        // userNoLogin asks for a new session. The wait ends when the stored cookie differs from
        // the old one and the cookie store holds the new value for the home URL.
        activity.userNoLogin();
        waitFor(() -> {
            String cookie = prefs().getString("cookie", null);
            return !old.equals(cookie) && CookieManager.getInstance().getCookie(HOME).contains(cookie);
        });
    }

    @Test
    public void userNoLoginFailureShowsTheServersMessage() throws Exception {
        // No registration happens here, so the SESSION=none cookie is rejected and the server's
        // message is shown as a tip.
        MainActivity activity = openWith("13800000025");
        activity.userNoLogin();
        waitForTip("用户未登录");
    }

    @Test
    public void aSessionReplyAfterThePageClosedIsDropped() throws Exception {
        registerPhone("13800000037");
        ActivityController<MainActivity> screen = screenWith("13800000037");
        String old = prefs().getString("cookie", null);
        // StubServer.start on the app's server port returns the running server, and the block
        // below holds its monitor.
        StubServer server = StubServer.start(Uri.parse(serverUrl()).getPort());
        synchronized (server) { // the server answers once the page has closed
            // The session request is made and the screen is destroyed, both while the monitor is
            // held.
            screen.get().userNoLogin();
            idle();
            screen.pause().stop().destroy();
        }
        // The new cookie still reaches preferences after the screen is gone. The extra 300 ms lets
        // any remaining work from that reply run before the test ends, so a failure caused by the
        // closed screen would surface in this test.
        waitFor(() -> !old.equals(prefs().getString("cookie", null)));
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void needRegIdSendsTheRegistrationIdToThePage() throws Exception {
        MainActivity activity = openLoggedIn("13800000026");
        activity.needRegId("");
        // The page receives sendRegId with the stored regid in single quotes.
        waitFor(() -> String.valueOf(page(activity).getLastEvaluatedJavascript()).startsWith("sendRegId('"));
        assertEquals("sendRegId('" + prefs().getString("regid", null) + "')", page(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void pageReadyConnectsTheChatAndShowIMViewOpensAConversation() throws Exception {
        MainActivity activity = openLoggedIn("13800000027");
        page(activity).getWebViewClient().onPageFinished(activity.findViewById(R.id.main_webview), HOME);
        // Finishing the home page load connects the chat: the chat user id is stored, and the chat
        // library caches a user whose name is the phone number.
        waitFor(() -> prefs().getString("rong_userId", null) != null
                && RongUserInfoManager.getInstance().getUserInfo(prefs().getString("rong_userId", null)) != null);
        assertEquals("13800000027", RongUserInfoManager.getInstance().getUserInfo(prefs().getString("rong_userId", null)).getName());

        // Another user's id opens a conversation with that id and title and stores the service
        // container name. The user's own id also opens one, but stores the phone number as the
        // container name.
        activity.showIMView("{\"name\":\"客服\",\"userid\":\"im-service\"}");
        assertOneChat("im-service", "客服");
        assertEquals("在线客服", prefs().getString("container_name", null));
        String self = prefs().getString("rong_userId", null);
        activity.showIMView("{\"name\":\"我\",\"userid\":\"" + self + "\"}");
        assertOneChat(self, "我");
        assertEquals("13800000027", prefs().getString("container_name", null));
    }

    /** Runs the app for a second after its first started screen, which must be the only one. */
    private static void assertOneChat(String targetId, String title) {
        List<Intent> chats = new ArrayList<>();
        // end starts at Long.MAX_VALUE, so the wait cannot end before the first intent arrives.
        // The first intent sets end to one second later, and Math.min keeps later intents from
        // moving it. Intents that arrive within that second are collected too, so the size check
        // catches duplicates.
        long[] end = {Long.MAX_VALUE};
        waitFor(() -> {
            for (Intent started; (started = nextStarted()) != null; ) {
                chats.add(started);
                end[0] = Math.min(end[0], System.currentTimeMillis() + 1000);
            }
            return System.currentTimeMillis() > end[0];
        });
        assertEquals(1, chats.size());
        assertEquals("io.rong.intent.action.conversation", chats.get(0).getAction());
        assertEquals(targetId, chats.get(0).getStringExtra("targetId"));
        assertEquals(title, chats.get(0).getStringExtra("title"));
    }

    @Test
    public void callHotLineCallsWithPermissionAndAsksWithout() throws Exception {
        MainActivity activity = openLoggedIn("13800000028");
        activity.callHotLine("{\"phone\":\"12345\"}");
        // Without CALL_PHONE no call is made and the permission is requested with code 999. Once
        // it is granted, a second call starts ACTION_CALL with tel: and the number from the JSON.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.callHotLine("{\"phone\":\"12345\"}");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12345", call.getDataString());
    }

    @Test
    public void scanQRCodeHandsTheScannedTextToThePage() throws Exception {
        MainActivity activity = openLoggedIn("13800000029");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.scanQRCode("{}");
        // The scanner is started for a result. The test returns RESULT_OK with the text in the
        // 2dcode extra, and the page receives it through getScanResult in double quotes.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cn.com.egova.mobileparklibs", scan.intent.getAction());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("2dcode", "P-42"));
        waitFor(() -> "getScanResult(\"P-42\")".equals(page(activity).getLastEvaluatedJavascript()));
    }

    private static MainActivity openWithCamera(String phone) throws Exception {
        MainActivity activity = openLoggedIn(phone);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        return activity;
    }

    @Test
    public void ocrAndLivenessCheckTheCardHolder() throws Exception {
        // citizen(1) gives the card number, the name and, as text, the int that scanCard and
        // passLiveness take for that citizen.
        String[] citizen = StubServer.citizen(1);
        MainActivity activity = openWithCamera("13800000030");
        activity.liftingOcrAndLivingBody("{\"cardNo\":\"" + citizen[0] + "\",\"name\":\"" + citizen[1] + "\"}");
        scanCard(activity, Integer.parseInt(citizen[2]));
        passLiveness(activity, Integer.parseInt(citizen[2]));
        // With card and face both matching, a success toast is shown and the citizen's name is
        // stored as idname.
        waitFor(() -> "信息验证成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(citizen[1], prefs().getString("idname", null));
    }

    @Test
    public void ocrOfAnotherCardIsRefused() throws Exception {
        MainActivity activity = openWithCamera("13800000031");
        activity.liftingOcrAndLivingBody("{\"cardNo\":\"" + StubServer.citizen(1)[0] + "\"}");
        // The scanned card belongs to citizen 2 while the page asked about citizen 1, so the OCR
        // mismatch tip is shown.
        scanCard(activity, Integer.parseInt(StubServer.citizen(2)[2]));
        waitForTip("认证的身份证号码与OCR识别到的不一致");
    }

    @Test
    public void livenessOnlyComparesWithTheCardHolder() throws Exception {
        String[] citizen = StubServer.citizen(2);
        MainActivity activity = openWithCamera("13800000032");
        // liftingLivingBody skips the card scan and only compares the face with the holder of the
        // card number.
        activity.liftingLivingBody("{\"cardNo\":\"" + citizen[0] + "\"}");
        passLiveness(activity, Integer.parseInt(citizen[2]));
        waitFor(() -> "信息验证成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveOnlyAndCardOnlyHandThePicturesToThePage() throws Exception {
        MainActivity activity = openWithCamera("13800000033");
        activity.needLiveOnly("{}");
        // The same int passed to passLiveness and to jpeg gives the same picture, so the page must
        // receive exactly its Base64 JPEG bytes: 0x123456 for the face, then 0x654321 for the
        // card.
        passLiveness(activity, 0x123456);
        waitFor(() -> String.valueOf(page(activity).getLastEvaluatedJavascript())
                .equals("liveOnlyBestImage('" + Base64.getEncoder().encodeToString(jpeg(0x123456)) + "')"));

        activity.needCardOnly("{}");
        scanCard(activity, 0x654321);
        waitFor(() -> String.valueOf(page(activity).getLastEvaluatedJavascript())
                .equals("cardOnlyImage('" + Base64.getEncoder().encodeToString(jpeg(0x654321)) + "')"));
        String[] citizen = StubServer.citizen(1);
        // After the single-picture calls, a full check still succeeds. isTest and homePageReady
        // are called afterwards with no assertion, so the test passes only if they run without
        // throwing.
        activity.liftingOcrAndLivingBody("{\"cardNo\":\"" + citizen[0] + "\"}");
        scanCard(activity, Integer.parseInt(citizen[2]));
        passLiveness(activity, Integer.parseInt(citizen[2]));
        waitFor(() -> "信息验证成功!".equals(ShadowToast.getTextOfLatestToast()));
        activity.isTest("{}");
        activity.homePageReady();
    }

    /** A user whose card is bound to the citizen, with the page host open. */
    private static MainActivity openBound(String phone, String[] citizen) throws Exception {
        MainActivity activity = openWithCamera(phone);
        // Binds the citizen's card to the phone on the server, so the logout checks have a record
        // to compare against.
        post("updateCheckCardData", "phone", phone, "card_no", citizen[0]);
        return activity;
    }

    @Test
    public void logoutWhenTheRecordMatchesUnbindsAndReturnsToLogin() throws Exception {
        String[] citizen = StubServer.citizen(0);
        MainActivity activity = openBound("13800000034", citizen);
        // With the camera denied, logoutWhen05FromJS requests it with
        // EXTERNAL_STORAGE_REQ_CAMERA_CODE. The test then grants it and reports the grant by hand,
        // after which the card scan can run.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        activity.logoutWhen05FromJS("{}");
        idle();
        assertEquals(MainActivity.EXTERNAL_STORAGE_REQ_CAMERA_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(MainActivity.EXTERNAL_STORAGE_REQ_CAMERA_CODE,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        scanCard(activity, Integer.parseInt(citizen[2]));
        waitForStart(NewLoginActivity.class);
        // Logging out clears the cookie, and logging in again reports is_check_card 0, so the
        // binding has been removed.
        assertNull(prefs().getString("cookie", null));
        assertEquals("0", post("MobileLogin", "phone", "13800000034", "captcha", askCode("13800000034")).getJSONObject("data").getString("is_check_card"));
    }

    @Test
    public void logoutWhenTheRecordCantBeCheckedUsesTheFace() throws Exception {
        String[] citizen = StubServer.citizen(2);
        MainActivity activity = openBound("13800000035", citizen);
        // logoutWhen23FromJS checks the face instead of the card. Afterwards the consent flag is
        // still set and the cookie is cleared.
        activity.logoutWhen23FromJS("{}");
        passLiveness(activity, Integer.parseInt(citizen[2]));
        waitForStart(NewLoginActivity.class);
        assertTrue(prefs().getBoolean("ischecked", false));
        assertNull(prefs().getString("cookie", null));
    }

    @Test
    public void urlRulesOpenScreensOrActInPlace() throws Exception {
        MainActivity activity = openLoggedIn("13800000036");
        // A real-name URL opens CheckIdActivity, the privacy-policy page opens ShowPraActivity
        // with praflag 1, and the parking URL opens the parking library's WebActivity with its
        // appid extra.
        assertTrue(override(activity, "https://www.sina.com.cn/real-name"));
        assertEquals(CheckIdActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(override(activity, "https://app.example/subsidy/#/privacy-policy"));
        Intent policy = nextStarted();
        assertEquals(ShowPraActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("1", policy.getStringExtra("praflag"));
        assertTrue(override(activity, "https://www.mi.com/park"));
        Intent park = waitForStart(cn.com.egova.mobileparklibs.WebActivity.class);
        assertEquals("YOUR_APP_ID", park.getStringExtra("appid"));
        // A page on the app's own host returns false and loads in place. Another host returns true
        // and is handed to an ACTION_VIEW intent. Mixed content stays disallowed.
        assertFalse(override(activity, "https://app.example/subsidy/#/news"));
        assertTrue(override(activity, "https://www.example.com/news"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.com/news", outside.getDataString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) activity.findViewById(R.id.main_webview)).getSettings().getMixedContentMode());

        // One host asks for confirmation before logging out, and confirming clears the cookie but
        // keeps the consent flag. The next host logs out at once, clearing the cookie set just
        // before.
        assertTrue(override(activity, "https://www.qq.com/"));
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(NewLoginActivity.class);
        assertNull(prefs().getString("cookie", null));
        assertTrue(prefs().getBoolean("ischecked", false));

        prefs().edit().putString("cookie", "SESSION=x").commit();
        assertTrue(override(activity, "https://www.123.com/"));
        waitForStart(NewLoginActivity.class);
        assertNull(prefs().getString("cookie", null));
    }
}
