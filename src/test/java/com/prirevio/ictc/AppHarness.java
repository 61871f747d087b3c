package com.prirevio.ictc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prirevio.ictc.activity.IDCardScanActivity;
import com.prirevio.ictc.activity.LivenessActivity;
import com.prirevio.ictc.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What the tests share: the stub server at the app's address setting, waiting for replies to be
 * handled, and reading what the user sees.
 */
final class AppHarness {

    private AppHarness() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String serverUrl() {
        return app().getString(R.string.server_url);
    }

    /**
     * Starts the stub server before each test; after it, runs what is left on the main looper, so
     * that ButterKnife takes clicks again in the next test.
     */
    static TestRule host() {
        return new ExternalResource() {
            @Override
            protected void before() {
                StubServer.start(Uri.parse(serverUrl()).getPort());
            }

            @Override
            protected void after() {
                idle();
            }
        };
    }

    /**
     * Runs the main looper until the condition holds, while worker threads wait for the server.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last tip: " + tip());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper (ButterKnife takes one click until then). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest tip dialog, or null. */
    static String tip() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void waitForTip(String text) {
        waitFor(() -> text.equals(tip()));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    static Intent waitForStart(Class<?> activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = nextStarted()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("cookieinfo", Context.MODE_PRIVATE);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** A JPEG picture filled with one colour. */
    static byte[] jpeg(int rgb) {
        return StubServer.jpeg(120, 160, rgb);
    }

    /** Answers the liveness screen that the activity opened with a picture of one colour. */
    static void passLiveness(Activity activity, int rgb) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> {
            Intent next = shadow.peekNextStartedActivity();
            return next != null && LivenessActivity.class.getName().equals(next.getComponent().getClassName());
        });
        byte[] picture = jpeg(rgb);
        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_best", picture);
        Intent result = new Intent()
                .putExtra("result", "{\"result\":\"" + activity.getString(R.string.verify_success) + "\"}")
                .putExtra("delta", StubServer.sha256(picture))
                .putExtra("images", images);
        shadow.getNextStartedActivity();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Answers the ID-card scan that the activity opened with card and portrait pictures of one colour. */
    static void scanCard(Activity activity, int rgb) {
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> {
            Intent next = shadow.peekNextStartedActivity();
            return next != null && IDCardScanActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent result = new Intent().putExtra("side", 0).putExtra("idcardImg", jpeg(rgb)).putExtra("portraitImg", jpeg(rgb));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    /** Posts a form to the stub server as another client would, and returns the JSON reply. */
    static JSONObject post(String path, String... pairs) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.add(pairs[i], pairs[i + 1]);
        }
        Request request = new Request.Builder().url(serverUrl() + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        }
    }

    /** A new session of a logged-in phone user, as the Set-Cookie value; null when refused. */
    static String sessionCookie(String phone) throws IOException {
        Request request = new Request.Builder().url(serverUrl() + "wxgetCookie")
                .post(new FormBody.Builder().add("phone", phone).add("flag", "4").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String cookie = response.header("Set-Cookie");
            return cookie == null ? null : cookie.split(";")[0];
        }
    }

    /** Asks the server for an SMS code for the phone, as another client would, and returns it. */
    static String askCode(String phone) throws IOException {
        return post("SendMobileVer", "phone", phone).getJSONObject("data").getString("captcha");
    }

    /** Registers a phone user with the server (code asked, then login) and returns its unionid. */
    static String registerPhone(String phone) throws IOException {
        return post("MobileLogin", "phone", phone, "captcha", askCode(phone), "type", "1").getJSONObject("data").getString("unionid");
    }

    /**
     * Waits for the SMS code that the login screen asked for and returns it, as the user reads it
     * from the SMS: the screen keeps it in its captcha field.
     */
    static String receivedCode(Activity activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("captcha");
        field.setAccessible(true);
        waitFor(() -> {
            try {
                return String.valueOf(field.get(activity)).matches("\\d+");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return (String) field.get(activity);
    }
}
