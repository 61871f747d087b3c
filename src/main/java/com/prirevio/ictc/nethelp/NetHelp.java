/*
 * Wraps one shared OkHttp client for every backend endpoint and the two WeChat web calls. Each
 * public method picks a request shape (form POST, query GET or multipart upload) and hands it to
 * send or run, which decide the thread. exchange performs the blocking call, turns a non-2xx
 * status into an IOException, and extracts the body and the part of Set-Cookie before its first
 * ';'. Callers get the body through their listener; wxgetCookie and UpdataWeChatUserInfo also get
 * the session cookie.
 */
package com.prirevio.ictc.nethelp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirevio.ictc.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All calls to the backend and to the WeChat web API. Both addresses are settings (server_url,
 * wx_api_url). A call made from a worker thread runs on it and answers there; a call made from the
 * main thread runs on a new thread and answers on the main thread. Network and HTTP errors reach
 * failure(Exception).
 */
public class NetHelp {

    /**
     * For each request the code reaches success or failure, never both; UpdataWeChatUserInfo
     * passes the cookie, not the body, to success.
     */
    public interface CallBackListener {
        void success(String s);

        void failure(Exception e);
    }

    /**
     * For session calls: success also receives the cookie's name=value pair, or null when the
     * response set no cookie.
     */
    public interface CallBackListener2 {
        void success(String body, String cookie);

        void failure(Exception e);
    }

    /**
     * The content type given to every file part that upload adds, whatever the file holds.
     */
    private static final MediaType JPEG = MediaType.get("image/jpeg");
    /**
     * One shared instance, built lazily under the class lock; later calls ignore the context they
     * pass.
     */
    private static NetHelp instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String server;
    private final String wxServer;

    private NetHelp(Context context) {
        // Paths are joined by plain concatenation, so each setting must end where a path can
        // follow directly, e.g. a base ending in '/' plus "SendMobileVer".
        server = context.getString(R.string.server_url);
        wxServer = context.getString(R.string.wx_api_url);
    }

    public static synchronized NetHelp getInstance(Context context) {
        if (instance == null) {
            instance = new NetHelp(context.getApplicationContext());
        }
        return instance;
    }

    public void SendMobileVer(Map<String, String> params, CallBackListener listener) {
        post("SendMobileVer", null, params, listener);
    }

    public void MobileLogin(Map<String, String> params, CallBackListener listener) {
        post("MobileLogin", null, params, listener);
    }

    /**
     * Opens a session for the user; success gets its cookie, which is also added to cookies.
     */
    public void UpdataWeChatUserInfo(Context context, Map<String, String> params, JSONArray cookies, CallBackListener listener) {
        // Uses run directly instead of post so the Set-Cookie value is visible. A response without
        // a cookie becomes a failure carrying the body's errmsg field.
        run(form(server + "UpdataWeChatUserInfo", null, params), (body, cookie) -> {
            if (cookie == null) {
                listener.failure(new IOException(JSONObject.parseObject(body).getString("errmsg")));
                return;
            }
            // The cookie is added to the caller's array before success runs, so the listener
            // already finds it there.
            cookies.add(cookie);
            listener.success(cookie);
        }, listener::failure);
    }

    public void getAccess_Token(Map<String, String> params, CallBackListener listener) {
        get(wxServer + "oauth2/access_token", params, listener);
    }

    public void getUser_msg(Map<String, String> params, CallBackListener listener) {
        get(wxServer + "userinfo", params, listener);
    }

    public void WxLogin(Map<String, String> params, CallBackListener listener) {
        post("WxLogin", null, params, listener);
    }

    /**
     * Opens a session; success gets the body and the session cookie (null when none was set).
     */
    public void wxgetCookie(Map<String, String> params, CallBackListener2 listener) {
        // The listener gets both the body and the cookie, or null for the cookie, and decides
        // itself what a missing cookie means.
        run(form(server + "wxgetCookie", null, params), listener::success, listener::failure);
    }

    public void getsoPage(CallBackListener listener) {
        post("getsoPage", null, null, listener);
    }

    public void getAuthInfoByUserId(String cookie, Map<String, String> params, CallBackListener listener) {
        post("getAuthInfoByUserId", cookie, params, listener);
    }

    public void signInRongCloud(String cookie, CallBackListener listener) {
        post("signInRongCloud", cookie, null, listener);
    }

    public void getOpenidMsg(String cookie, CallBackListener listener) {
        post("getOpenidMsg", cookie, null, listener);
    }

    public void reUserByBase64(String cookie, Map<String, String> params, CallBackListener listener) {
        post("reUserByBase64", cookie, params, listener);
    }

    public void reUser(String cookie, Map<String, String> params, CallBackListener listener) {
        post("reUser", cookie, params, listener);
    }

    public void compareLiving(String cookie, Map<String, String> params, CallBackListener listener) {
        post("compareLiving", cookie, params, listener);
    }

    /**
     * OCR of the ID card picture saved at path.
     */
    public void uploadMultiFile(String path, CallBackListener listener) {
        // Sent as a file part only when path names an existing file; otherwise upload sends the
        // path string as a text field.
        Map<String, Object> parts = new HashMap<>();
        parts.put("file", path);
        upload("uploadMultiFile", parts, listener);
    }

    public void compareOcrAndLiving(String cookie, Map<String, String> params, CallBackListener listener) {
        post("compareOcrAndLiving", cookie, params, listener);
    }

    public void getWebUrl(CallBackListener listener) {
        post("getWebUrl", null, null, listener);
    }

    /**
     * Liveness check of the picture saved at path, with the delta the liveness screen gave.
     */
    public void getInfo(String path, String delta, CallBackListener listener) {
        Map<String, Object> parts = new HashMap<>();
        // delta follows the same rule: it goes out as text unless it happens to name an existing
        // file.
        parts.put("image_best", path);
        parts.put("delta", delta);
        upload("getInfo", parts, listener);
    }

    public void CreateAppoint(Map<String, String> params, CallBackListener listener) {
        post("CreateAppoint", null, params, listener);
    }

    public void getAppointTime(Map<String, String> params, CallBackListener listener) {
        post("getAppointTime", null, params, listener);
    }

    public void getAppointDate(Map<String, String> params, CallBackListener listener) {
        post("getAppointDate", null, params, listener);
    }

    /**
     * Face compare; values naming saved pictures are uploaded as files, maps as JSON.
     */
    public void Compare(Map<String, Object> params, CallBackListener listener) {
        // upload drops null values, turns maps into JSON text and sends other non-file values as
        // their toString.
        upload("Compare", params, listener);
    }

    public void updateCheckCardData(Map<String, String> params, CallBackListener listener) {
        post("updateCheckCardData", null, params, listener);
    }

    public void CheckById(Map<String, String> params, CallBackListener listener) {
        post("CheckById", null, params, listener);
    }

    public void getCancleAppoint(Map<String, String> params, CallBackListener listener) {
        post("getCancleAppoint", null, params, listener);
    }

    public void getAppoint(Map<String, String> params, CallBackListener listener) {
        post("getAppoint", null, params, listener);
    }

    public void updateSampleStatus(Map<String, String> params, CallBackListener listener) {
        post("updateSampleStatus", null, params, listener);
    }

    private void post(String path, String cookie, Map<String, String> params, CallBackListener listener) {
        send(form(server + path, cookie, params), listener);
    }

    private void get(String url, Map<String, String> params, CallBackListener listener) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        // params must not be null here; each entry becomes one query pair, encoded by the builder.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), listener);
    }

    private void upload(String path, Map<String, Object> parts, CallBackListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : parts.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                body.addFormDataPart(entry.getKey(), JSONObject.toJSONString(value));
            } else if (value != null && new File(value.toString()).isFile()) {
                File file = new File(value.toString());
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(file, JPEG));
            } else if (value != null) {
                body.addFormDataPart(entry.getKey(), value.toString());
            }
        }
        send(new Request.Builder().url(server + path).post(body.build()).build(), listener);
    }

    /**
     * A POST of the non-null params as a form, with the session cookie when one is given.
     */
    private Request form(String url, String cookie, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        return request.build();
    }

    private void send(Request request, CallBackListener listener) {
        // The cookie is dropped here, so callers of post, get and upload never see it.
        run(request, (body, cookie) -> listener.success(body), listener::failure);
    }

    private interface Result {
        void accept(String body, String cookie);
    }

    private interface Failure {
        void accept(Exception e);
    }

    private void run(Request request, Result result, Failure failure) {
        // A call from a worker thread blocks that thread and answers on it, so its listener does
        // not run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            exchange(request, result, failure);
            return;
        }
        // Each main-thread call starts its own thread, with no pool or limit. Both outcomes are
        // posted back through mainHandler, so a listener can touch views.
        new Thread(() -> exchange(request,
                (body, cookie) -> mainHandler.post(() -> result.accept(body, cookie)),
                e -> mainHandler.post(() -> failure.accept(e)))).start();
    }

    /**
     * The answer is handed on after the response is closed, so an exception in a callback is not
     * taken for a network failure.
     */
    private void exchange(Request request, Result result, Failure failure) {
        String body;
        String cookie;
        // execute blocks; try-with-resources closes the response whether or not the body can be
        // read.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Thrown inside the try, so a status like 404 reaches failure the same way a
                // network error does; its body is never read.
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            body = response.body().string();
            String setCookie = response.header("Set-Cookie");
            // Keeps only the part before the first ';', e.g. "SID=abc; Path=/; HttpOnly" becomes
            // "SID=abc"; with no header, cookie is null.
            cookie = setCookie == null ? null : setCookie.split(";")[0];
        } catch (IOException e) {
            // Only IOException is caught; any other exception from the call propagates on the
            // calling thread.
            failure.accept(e);
            return;
        }
        result.accept(body, cookie);
    }
}
