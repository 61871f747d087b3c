/*
 * Drives the mobile login screen and the real-name check screen through Robolectric against the
 * stub server that the rule starts. typeLogin and submitId bring a screen to the point of its main
 * click, and the AppHarness waits then let the worker threads reach the server while the main
 * looper runs. Outcomes are read from the tip dialog, from the next started activity and from the
 * cookieinfo preferences. Some tests also call the server directly, as another client, to register
 * users, bind cards or fetch fresh codes. Each test uses its own phone number.
 */
package com.prirevio.ictc;

import static com.prirevio.ictc.AppHarness.app;
import static com.prirevio.ictc.AppHarness.askCode;
import static com.prirevio.ictc.AppHarness.post;
import static com.prirevio.ictc.AppHarness.prefs;
import static com.prirevio.ictc.AppHarness.receivedCode;
import static com.prirevio.ictc.AppHarness.passLiveness;
import static com.prirevio.ictc.AppHarness.registerPhone;
import static com.prirevio.ictc.AppHarness.tip;
import static com.prirevio.ictc.AppHarness.waitFor;
import static com.prirevio.ictc.AppHarness.waitForStart;
import static com.prirevio.ictc.AppHarness.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import com.prirevio.ictc.activity.CheckIdActivity;
import com.prirevio.ictc.activity.MainActivity;
import com.prirevio.ictc.activity.MobileActivity;
import com.prirevio.ictc.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Mobile login and the real-name check (ID number, record pictures, liveness, face compare).
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    /**
     * Before each test the rule starts StubServer on the port from server_url; after each test it
     * idles the main looper.
     */
    @Rule
    public final TestRule host = AppHarness.host();

    /** Asks for a code on the mobile login screen and types the one that arrives. */
    private static MobileActivity typeLogin(String phone) throws Exception {
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(phone);
        // The click makes the screen ask the server for a code; receivedCode then polls the
        // screen's captcha field until it holds only digits.
        activity.findViewById(R.id.btn_getvercode).performClick();
        ((EditText) activity.findViewById(R.id.et_vercode)).setText(receivedCode(activity));
        // The code is typed but the next button is not clicked, so each caller chooses how to go
        // on.
        return activity;
    }

    @Test
    public void mobileLoginWithoutACardOpensTheRealNameCheck() throws Exception {
        // This phone was never registered or bound to a card, so a login must lead to the
        // real-name check.
        MobileActivity activity = typeLogin("13800000011");
        activity.findViewById(R.id.btn_next).performClick();
        waitForStart(CheckIdActivity.class);
        // The unionid is the one the server returned at login, which here starts with u-.
        assertTrue(prefs().getString("unionid", "").startsWith("u-"));
        assertEquals("13800000011", prefs().getString("phone", null));
    }

    @Test
    public void mobileLoginWithABoundCardGetsASessionAndOpensTheMainScreen() throws Exception {
        // The user is registered and card citizen(1) is bound directly on the server, so the
        // screen's login finds the card already bound.
        registerPhone("13800000012");
        post("updateCheckCardData", "phone", "13800000012", "card_no", StubServer.citizen(1)[0]);
        MobileActivity activity = typeLogin("13800000012");
        activity.findViewById(R.id.btn_next).performClick();
        waitForStart(MainActivity.class);
        assertTrue(prefs().getString("cookie", "").startsWith("SESSION="));
    }

    @Test
    public void mobileLoginTipsAndTheServerChecksTheTypedCode() throws Exception {
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.et_mobile);
        // The steps run in the order the screen checks them: an empty phone, a badly formed phone,
        // a missing code, a wrong code and finally a code the server issued.
        activity.findViewById(R.id.btn_getvercode).performClick();
        waitForTip("请输入手机号码");
        mobile.setText("1380000");
        activity.findViewById(R.id.btn_getvercode).performClick();
        waitForTip("您输入的手机号码格式不正确");
        mobile.setText("13800000013");
        activity.findViewById(R.id.btn_next).performClick();
        waitForTip("请输入验证码");
        ((EditText) activity.findViewById(R.id.et_vercode)).setText("123456");
        activity.findViewById(R.id.btn_next).performClick();
        // The screen never asked for a code here, and the expected tip for a wrong code is 验证码错误.
        waitForTip("验证码错误");
        ((EditText) activity.findViewById(R.id.et_vercode)).setText(askCode("13800000013"));
        activity.findViewById(R.id.btn_next).performClick();
        waitForStart(CheckIdActivity.class);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        MobileActivity activity = typeLogin("13800000014");
        EditText code = activity.findViewById(R.id.et_vercode);
        // This picks a code that differs from the one received: 000000, or 111111 when the
        // received code is itself 000000.
        code.setText(String.valueOf(code.getText()).equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_next).performClick();
        // The expected tip differs from the one at 595, where the screen had asked for no code.
        waitForTip("验证码输入不正确");
    }

    /** Opens the check for a registered phone user and submits the ID number. */
    private static CheckIdActivity submitId(String phone, String card) throws Exception {
        // The phone and the unionid from a server registration are stored before the activity is
        // built, and CAMERA is granted before it as well.
        prefs().edit().putString("phone", phone).putString("unionid", registerPhone(phone)).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CheckIdActivity activity = Robolectric.buildActivity(CheckIdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_idnum)).setText(card);
        activity.findViewById(R.id.btn_id_login).performClick();
        // The record lookup and the later steps happen after the click, so callers wait for their
        // results.
        return activity;
    }

    @Test
    public void realNameCheckBindsTheCardAndOpensTheMainScreen() throws Exception {
        // citizen(n) gives the card number at [0], the name at [1] and, at [2], a decimal colour
        // that passLiveness paints the face picture with.
        String[] citizen = StubServer.citizen(0);
        CheckIdActivity activity = submitId("13800000015", citizen[0]);
        passLiveness(activity, Integer.parseInt(citizen[2]));
        waitForStart(MainActivity.class);
        assertTrue(prefs().getString("cookie", "").startsWith("SESSION="));
        assertEquals(citizen[1], prefs().getString("idname", null));
        // The server's face record for this card must now carry the same unionid that the app
        // stored, which shows the card was bound.
        assertEquals(prefs().getString("unionid", null), post("CheckById", "card_no", citizen[0])
                .getJSONObject("data").getJSONObject("brandShopUserFaceRecord").getString("unionid"));
    }

    @Test
    public void anotherFaceIsRefusedAndACorrectedNumberIsComparedWithItsOwnRecord() throws Exception {
        CheckIdActivity activity = submitId("13800000016", StubServer.citizen(2)[0]);
        // The face is painted yellow, which this test takes to be a different face from citizen
        // 2's record.
        passLiveness(activity, 0xFFFF00);
        waitForTip("认证失败,请重试!");
        String[] citizen = StubServer.citizen(1);
        ((EditText) activity.findViewById(R.id.et_idnum)).setText(citizen[0]);
        activity.findViewById(R.id.btn_id_login).performClick();
        passLiveness(activity, Integer.parseInt(citizen[2]));
        waitForStart(MainActivity.class);
    }

    /** Each failed step hides the loading layer with a tip; each retry starts it again. */
    @Test
    public void failedPictureOrLivenessStepsEndWithATip() throws Exception {
        // the record's portrait can't be saved (its file name is taken)
        File portrait = new File(app().getFilesDir(), "idheadimg.jpg");
        // A directory now sits at idheadimg.jpg, so the FileOutputStream in ConUtil.saveJPGFile
        // throws IOException and returns null.
        portrait.mkdirs();
        String[] citizen = StubServer.citizen(0);
        CheckIdActivity activity = submitId("13800000018", citizen[0]);
        waitForTip("认证失败");
        View loading = activity.findViewById(R.id.id_layout_two);
        // The loading layer must be hidden again after the failure.
        assertEquals(View.GONE, loading.getVisibility());
        // Deleting the empty directory lets the next attempt save the portrait.
        portrait.delete();
        // a picture fetch (a new client each time) now finds no way to the server; the backend client keeps its own
        ProxySelector direct = ProxySelector.getDefault();
        // Every URI is routed through this proxy; connectFailed does nothing.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            activity.findViewById(R.id.btn_id_login).performClick();
            waitFor(() -> loading.getVisibility() == View.GONE);
        } finally {
            // The finally block restores the default selector even if the wait times out, so later
            // tests can still connect.
            ProxySelector.setDefault(direct);
        }
        // the liveness picture can't be saved, so the liveness check fails
        new File(app().getFilesDir(), "image_best.jpg").mkdirs();
        activity.findViewById(R.id.btn_id_login).performClick();
        passLiveness(activity, Integer.parseInt(citizen[2]));
        waitFor(() -> loading.getVisibility() == View.GONE);
        // The tip is read once the layer is hidden, without waiting for the text itself.
        assertEquals("认证失败", tip());
    }

    @Test
    public void idNumberTips() throws Exception {
        // An empty number is submitted on purpose to get the first tip.
        CheckIdActivity activity = submitId("13800000017", "");
        waitForTip("请填写您的身份证号码");
        EditText number = activity.findViewById(R.id.et_idnum);
        // This 18-digit number fails the validator, so the format tip must appear.
        number.setText("110101199005030014");
        activity.findViewById(R.id.btn_id_login).performClick();
        waitForTip("您输入的身份证号码格式不正确");
        // This number passes the validator, but the server holds no record for it.
        number.setText("11010519491231002X");
        activity.findViewById(R.id.btn_id_login).performClick();
        waitForTip("未找到该身份证号码的档案");
    }
}
