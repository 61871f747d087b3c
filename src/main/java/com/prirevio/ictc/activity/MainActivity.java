/*
 * Hosts the app's web pages in a WebView and connects them to native features: identity checks by
 * ID card scan and liveness capture, chat through RongIM, push registration, QR scanning, phone
 * calls and a parking library. Page script calls the methods exposed as window.Android. These set
 * the shared flow flags requestindex and needonly and post integer codes to the handler, which
 * does all view, dialog and WebView work on the main thread. Network requests run on new threads
 * through NetHelp. Their callbacks save results to the cookieinfo preferences or to fields, put
 * any message in warn_info and post the next code, so a check moves through chains such as 2, 3,
 * 4, 5, 6 and then 8. Results go back to the page by evaluateJavascript, and every finished page
 * load (code 18) also starts the chat chain 21, 22, 27.
 */
package com.prirevio.ictc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.egova.mobileparklibs.WebActivity;
import cn.com.egova.mobileparklibs.callback.JSCallInterface;
import cn.com.egova.mobileparklibs.config.SysConfig;
import cn.com.egova.mobileparklibs.init.ThirdInit;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.prirevio.ictc.R;
import com.prirevio.ictc.livenessutils.ConUtil;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;
import com.prirevio.ictc.view.MyWebView;
import com.wang.avi.AVLoadingIndicatorView;

import io.rong.imkit.RongIM;
import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imkit.userinfo.UserDataProvider;
import io.rong.imkit.utils.RouteUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing RongIMClient.ConnectionStatusListener lets onChanged reconnect the chat socket; the
 * listener is registered in onCreate and cleared in onDestroy.
 */
public class MainActivity extends BaseActivity implements RongIMClient.ConnectionStatusListener{
    /**
     * Permission request code for the camera prompts of the verification flow;
     * onRequestPermissionsResult resumes either the card scan or the liveness step, chosen from
     * requestindex and needonly.
     */
    public final static int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;
    /***
     * 拍照的requestCode
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    /**
     * Activity request code for LivenessActivity; onActivityResult acts on it only together with
     * RESULT_OK before it reads the captured images.
     */
    private static final int PAGE_INTO_LIVENESS = 1000;
    /**
     * These views are bound by ButterKnife.bind in onCreate, so nothing may touch them before that
     * call.
     */
    @BindView(R.id.ima_back)
    ImageView imaBack;
    @BindView(R.id.ima_reload)
    ImageButton imaReload;
    @BindView(R.id.main_refresh)
    SwipeRefreshLayout mainRefresh;
    /**
     * Custom WebView that shows every page; onDestroy sets it to null, and the handler treats null
     * as the sign that the screen is gone.
     */
    @BindView(R.id.main_webview)
    MyWebView mainWebview;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.titile_linear)
    RelativeLayout titileLinear;
    /**
     * Loading overlay; onCreate shows it, and onPageFinished or a code 0 message hides it.
     */
    @BindView(R.id.warn_layout)
    RelativeLayout warnLayout;
    @BindView(R.id.tv_webview_title)
    TextView tvWebviewTitle;
    @BindView(R.id.tv_vb)
    TextView tvVb;
    private final String TAG = "MainActivity";
    /**
     * Backed by the private preferences file opened in onCreate. It holds the login cookie and its
     * expiry, the OCR fields, the chat identity and token, the chat partner, the push id and any
     * pending push message, and both the main thread and worker threads read it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by every method and thread; a commit writes everything put into it so
     * far, including puts made by another path that had not yet committed.
     */
    private SharedPreferences.Editor editor;
    private NetHelp netHelp;
    /**
     * The one dialog on screen, either a tip dialog or the loading dialog from showCompareLoading;
     * each new dialog closes the previous one before it replaces this reference.
     */
    private Dialog mDialog;
    /**
     * Message text passed from worker threads to handler code 0 or 17; it is written just before
     * the code is posted, so the handler shows the most recent value.
     */
    private String warn_info;
    /**
     * Set to 1 by failing verification calls so that code 0 reloads the page after it shows the
     * error; code 0 resets it to 0.
     */
    private int liverefresh = 0;
    /**
     * Single-step mode: 1 sends only the liveness image to the page, 2 sends only the card image,
     * 0 runs the full checks, and -1 is set after a camera denial.
     */
    private int needonly = 0;
    /**
     * appid and userId are passed as extras to the parking WebActivity by forward().
     */
    private String appid = "YOUR_APP_ID";
    private String userId = "12345678";
    /**
     * Start page address. setUrl assigns it, the navigation filter compares hosts against it, and
     * getWebUrl can write a server value into it, although setUrl assigns its fixed address again
     * before it loads.
     */
    private String justUrl = "";
    /**
     * Time of the last back press that showed the exit hint; a second press less than 2000 ms
     * later exits.
     */
    private long firstKeyDownTime = 0;
    /**
     * Last QR scan text read in onActivityResult; code 15 sends it to the page.
     */
    private String scan_result = "";
    /**
     * The activity is created on the main thread, so this no-argument Handler binds to the main
     * looper. Worker threads and JS bridge calls post codes here, so all UI and WebView work runs
     * on the UI thread in the order the codes were posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after onDestroy are dropped here, because the WebView
            // reference is already null.
            if (mainWebview == null) return; //页面已关闭
            switch (msg.what) {
                // Code 0 shows warn_info in a tip dialog. If the loading overlay is still visible
                // it is hidden first and pull-to-refresh is disabled. The page is reloaded when a
                // verification failed (liverefresh 1) or when the OCR-plus-liveness or
                // liveness-only flow (requestindex 1 or 2) was running, and both flags are
                // cleared.
                case 0://显示提示信息
                    if (warnLayout.isShown())
                    {
                        warnLayout.setVisibility(View.GONE);
                        mainRefresh.setEnabled(false);
                    }
                    if (mDialog != null) ShowTipDialog.closeDialog(mDialog);
                    mDialog = ShowTipDialog.CreateDialog(MainActivity.this, warn_info);
                    if (1 == liverefresh)
                    {
                        liverefresh = 0;

                        mainWebview.reload();
                    }
                    if (1 == requestindex || 2 == requestindex)
                    {
                        requestindex = -1;
                        mainWebview.reload();
                    }

                    // The tip closes itself after 1500 ms; the runnable closes whatever mDialog
                    // holds at that moment, which may be a newer dialog.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) ShowTipDialog.closeDialog(mDialog);
                        }
                    }, 1500);
                    break;

                // Code 2 starts the ID card scan. Without camera permission it requests it under
                // EXTERNAL_STORAGE_REQ_CAMERA_CODE, and onRequestPermissionsResult continues the
                // flow; with permission, enterNextPage opens the scanner at once.
                case 2://判断权限
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CAMERA_CODE);

                    }else {
                        enterNextPage();
                    }
                    break;
                // Code 3 follows a scan and uploads the saved head-side image file for OCR.
                case 3://上传身份证照片获取OCR信息
                    getIdInfo(IdHeadImgUrl);
                    break;
                // Code 4 checks that the card number from the page (id_num) equals the IdNum
                // stored in preferences; after getIdInfo, that stored value is the OCR result. A
                // match goes on to liveness (code 5); a mismatch shows a message through code 0.
                case 4://比对身份证号码
                    String idnum = sharedPreferences.getString("IdNum", null);
                    if (id_num.equals(idnum)) {
                        handler.sendEmptyMessage(5);
                    } else {
                        warn_info = "认证的身份证号码与OCR识别到的不一致";
                        handler.sendEmptyMessage(0);
                    }
                    break;
                // Code 5 opens LivenessActivity for a result, or asks for the camera first. After
                // a grant, onRequestPermissionsResult posts code 5 again in every case that does
                // not need a card scan.
                case 5://进行活体:身份证号码与ＯＣＲ相同
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.CAMERA},EXTERNAL_STORAGE_REQ_CAMERA_CODE);

                    }else {
                        Intent intent = new Intent(MainActivity.this, LivenessActivity.class);
                        intent.putExtra("flag", "2");
                        startActivityForResult(intent, PAGE_INTO_LIVENESS);
                    }
                    break;
                // Code 6 compares the card, head and liveness images with the card number behind a
                // loading dialog that cannot be dismissed.
                case 6://需要对比
                    showCompareLoading();
                    ToCompare();
                    break;
                // Code 7 comes from a navigation marker in shouldOverrideUrlLoading and asks the
                // user to confirm logging out.
                case 7:
                    show();//直接退出
                    break;
                // Code 8 ends a successful check. It clears requestindex and shows a toast, then
                // reloads the start page through setUrl when the current address contains
                // verification_card, or else reloads the current page.
                case 8://OCR+活体 认证成功
                    if (mDialog != null) ShowTipDialog.closeDialog(mDialog);
                    requestindex = -1;
                    warn_info = "信息验证成功!";
                    Toast.makeText(MainActivity.this, warn_info, Toast.LENGTH_SHORT).show();
                    if (mainWebview.getUrl().contains("verification_card"))
                    {

                          setUrl();

                    }else {
                        mainWebview.reload();
                    }
                    break;
                // Code 9 runs the liveness-only comparison; getInfo posts it for any requestindex
                // other than 1 and 4.
                case 9://只做活体对比
                    showCompareLoading();
                    liveCompare();
                    break;
                // Code 10 deregisters the user with the OCR name and number; getIdInfo posts it
                // when requestindex is 3.
                case 10://档案一致重新注销用户
                    showCompareLoading();
                    reUser();
                    break;
                // Code 12 loads the start page again with the stored cookie; it is posted after a
                // new cookie is saved or a server address is received.
                case 12:
                    setUrl();
                    break;
                // Code 13 deregisters the user with only the liveness image; getInfo posts it when
                // requestindex is 4.
                case 13:
                    showCompareLoading();
                    reUserByBase64();
                    break;
                // Code 14 logs out and opens NewLoginActivity. commit applies clear before the
                // puts, so isfirst and ischecked are the only keys that survive.
                case 14:
                    editor.clear();
                    editor.putString("isfirst", "1");
                    editor.putBoolean("ischecked", true);
                    editor.commit();
                    MainActivity.this.startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
                    break;
                // Code 15 forwards the QR scan text to the page.
                case 15:
                    sendtoJS();
                    break;
                // Code 16 fetches a fresh login cookie; the page triggers it through userNoLogin,
                // and getopenidMsg posts it when the cookie is near expiry.
                case 16:
                    getCookie();
                    break;
                // Code 17 shows warn_info like code 0 but never reloads. After 1500 ms it closes
                // the dialog and calls the page's back('0'), but only if mDialog is still set
                // then.
                case 17:
                    if (mDialog != null) ShowTipDialog.closeDialog(mDialog);
                    mDialog = ShowTipDialog.CreateDialog(MainActivity.this, warn_info);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog != null) {
                                ShowTipDialog.closeDialog(mDialog);
                                CallbackJs();
                            }
                        }
                    }, 1500);
                    break;
                // Code 18 is posted after every finished page load; through sendPushMessageToJS it
                // always goes on to code 21.
                case 18:
                    sendPushMessageToJS();
                    break;
                // Code 19 sends the card image alone to the page (needonly 2).
                case 19:
                    sendocrInfotoJs();
                    break;
                // Code 20 sends the liveness image alone to the page (needonly 1).
                case 20:
                    sendliveInfotoJs();
                    break;
                // Code 21 starts the chat link. With no stored rong_userId it first fetches the
                // chat identity and token, and that fetch posts 22 when it succeeds; otherwise it
                // connects straight away.
                case 21://融云建立连接
                    String ryuuserId = sharedPreferences.getString("rong_userId", null);
                    if (TextUtils.isEmpty(ryuuserId)) //首次进入，请求个人信息
                    {
                        signInRongCloud();
                    }else {//非首次进入，直接连接Socket
                        handler.sendEmptyMessage(22);
                    }
                    break;
                // Code 22 connects with the stored token; success posts code 27.
                case 22: //连接socket
                    connect();
                    break;
                // Code 23 fetches the chat partner's name and picture for the stored
                // container_userid.
                case 23://获取被聊天人信息
                    getAuthInfoByUserId();
                    break;
                // Code 24 opens the private conversation.
                case 24://直接启动会话
                    createTalk();
                    break;
                // Code 25 installs the user-info provider and then opens the conversation.
                case 25://提供被聊天人信息
                    providercontainerInfo();
                    break;
                // Code 27 registers the signed-in user's id, name and picture, saved by
                // signInRongCloud, as the current chat user.
                case 27://设置当前用户信息
                    String rong_name = sharedPreferences.getString("rong_name", null);
                    String userID = sharedPreferences.getString("rong_userId", null);
                    String rong_head_img = sharedPreferences.getString("rong_head_img", null);

                    RongUserInfoManager.getInstance().setCurrentUserInfo(new UserInfo(userID,rong_name, Uri.parse(rong_head_img)));
                    break;
                // Code 30 puts the stored partner details into the chat user cache and resets
                // rong_index to 0, so the next partner fetch goes back to the provider path (code
                // 25).
                case 30://缓存被聊天人
                    String container_userid = sharedPreferences.getString("container_userid", null);
                    String container_name = sharedPreferences.getString("container_name", null);
                    String container_head_img = sharedPreferences.getString("container_head_img", null);
                    UserInfo userInfo = new UserInfo(container_userid,container_name, Uri.parse(container_head_img));
                    RongIM.getInstance().refreshUserInfoCache(userInfo);

                    rong_index = 0;
                    break;
                // Code 31 answers the page's needRegId request.
                case 31://给H5回调RegId
                    sendRegId();
                    break;
                // Code 89 initialises the parking library, which opens its page only when its
                // callback reports 1.
                case 89:
                    Car();
                    break;
            }
        }
    };

    //给H5回调regID
    private void sendRegId() {

        // The cached push registration id is used when present. Otherwise MobPush is asked for it,
        // the answer is cached under regid, and then it is passed to the page, so later calls skip
        // MobPush.
        String regid = sharedPreferences.getString("regid", null);
        if (null == regid)
        {
            MobPush.getRegistrationId(new MobPushCallback<String>() {
                @Override
                public void onCallback(String s) {

                    editor.putString("regid", s);
                    editor.commit();
                    // The id goes between single quotes, so the page receives it as a plain string
                    // argument of sendRegId.
                    String url = "sendRegId('" + s + "')";
                    mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            });
        }else {
            Log.e("34567","^543");
            String url = "sendRegId('" + regid + "')";
            mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    /**
     * 1 while a fetch started by the provider callback is pending, so getAuthInfoByUserId posts
     * code 30 (refresh the cache) instead of 25 (install the provider and open the chat); code 30
     * sets it back to 0.
     */
    private int rong_index = 0;
    //直接启动会话
    private void createTalk() {

        // Queues code 30 so the stored partner details reach the chat cache, then routes to the
        // conversation screen for the stored container_userid. The title and an indexTime of 3000
        // go into the bundle only when showIMView saved a title.
        handler.sendEmptyMessage(30);
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        String  targetId = sharedPreferences.getString("container_userid", null);
        String titleName = sharedPreferences.getString("container_title_name", null);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(titleName)) {
            bundle.putString("title", titleName);
            bundle.putLong("indexTime", 3000);
        }
        RouteUtils.routeToConversationActivity(this,conversationType,targetId,bundle);
    }

    //提供服务方法设置当前聊天人的userInfo
    private void providercontainerInfo() {

        // The chat screen calls this provider with a user id when it needs details. For a
        // non-empty id the provider stores the id, sets rong_index to 1 and queues a fetch (code
        // 23). It returns null, so the details arrive later through the cache refresh in code 30.
        RongUserInfoManager.getInstance().setUserInfoProvider(new UserDataProvider.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {

                Log.e("回调s",s);
                if (!TextUtils.isEmpty(s))
                {
                    editor.putString("container_userid",s);
                    editor.commit();
                    rong_index = 1;
                    handler.sendEmptyMessage(23);
                }
                return null;
            }
        },true);
        Log.e("65432","76543");

        // The conversation opens right after the provider is installed, through code 24.
        handler.sendEmptyMessage(24);
    }
    /**
     * Callback for connect(). Only success does anything, by posting code 27 to set the current
     * user; the database and error callbacks have empty bodies.
     */
    private RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
        //连接成功返回当前用户
        @Override
        public void onSuccess(String s) {

            handler.sendEmptyMessage(27);
        }


        @Override
        public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

        }

        @Override
        public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {

        }
    };
    //Socket连接
    private void connect()
    {
        // Reads the token saved by signInRongCloud; onChanged also calls this to reconnect.
        String token = sharedPreferences.getString("rong_token", null);
        RongIM.connect(token, connectCallback);
    }

    //获取被聊天人信息
    private void getAuthInfoByUserId() {

        // The request is made only when PublicMethod.isNetworkAvailable returns false; otherwise
        // the method does nothing. On a zero errcode it saves the partner's name and head image,
        // with null mapped to an empty string, and posts code 30 or 25 depending on rong_index.
        if (!PublicMethod.isNetworkAvailable(MainActivity.this))
        {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String groupid = sharedPreferences.getString("container_userid", null);
                    Map<String, String> map = new HashMap<>();
                    map.put("userid", groupid);
                    String cookie = sharedPreferences.getString("cookie", null);
                    netHelp.getAuthInfoByUserId(cookie, map, new NetHelp.CallBackListener() {
                        @Override
                        public void failure(Exception e) {
                            warn_info = "拉取失败!";
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void success(String s) {

                            if (s != null) {

                                // The body is parsed, written back to JSON and parsed again into a
                                // Map, so nested objects can be cast to Map below; the same
                                // pattern is used by every request in this class.
                                Map<String, Object> map = JSONObject.parseObject(
                                        JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                        });
                                Log.e("融云被聊天人信息:", map + "");

                                // Success means errcode converts to the string 0, so a numeric 0
                                // and the text "0" both match.
                                if (map != null && map.containsKey("errcode") && ("0".equals(map.get("errcode").toString()))) {
                                    if (map.containsKey("data"))
                                    {
                                        Map<String, Object> data = (Map<String, Object>) map.get("data");
                                        if (data!= null)
                                        {
                                            if (data.containsKey("name"))
                                            {
                                                editor.putString("container_name",data.get("name") == null ? "" : String.valueOf(data.get("name")));
                                            }
                                            if (data.containsKey("head_img"))
                                            {
                                                editor.putString("container_head_img",data.get("head_img") == null ? "" : String.valueOf(data.get("head_img")));
                                            }
                                            editor.commit();
                                            if (1 == rong_index) //由用户信息回调触发
                                            {
                                                handler.sendEmptyMessage(30);
                                            }else {
                                                handler.sendEmptyMessage(25);
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }.start();
        }

    }

    //请求融云的信息
    private void signInRongCloud() {

            // Returns at once when PublicMethod.isNetworkAvailable returns true; otherwise a
            // worker thread asks the server for the chat identity with the stored cookie.
            if (PublicMethod.isNetworkAvailable(MainActivity.this))
            {
                return;
            }
            new Thread(){
                @Override
                public void run() {

                    String cookie = sharedPreferences.getString("cookie", null);
                    netHelp.signInRongCloud(cookie, new NetHelp.CallBackListener() {
                        @Override
                        public void success(String s) {

                            if (s != null)
                            {
                                Map<String, Object> map = JSONObject.parseObject(JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String,Object>>(){});
                                if (null != map && map.containsKey("errcode") && ("0".equals(map.get("errcode").toString()))) {
                                    if (map.containsKey("data"))
                                    {
                                        Map<String ,Object > data = (Map<String, Object>) map.get("data");
                                        // Each field that is present is stored, with null mapped
                                        // to an empty string, and one commit writes them all
                                        // before code 22 connects with the new token; a request
                                        // failure does nothing.
                                        if (!data.isEmpty())
                                        {
                                            if (data.containsKey("head_img"))
                                            {
                                                editor.putString("rong_head_img",data.get("head_img") == null ? "" : String.valueOf(data.get("head_img")));
                                            }
                                            if (data.containsKey("name"))
                                            {
                                                editor.putString("rong_name",data.get("name") == null ? "" : String.valueOf(data.get("name")));
                                            }
                                            if (data.containsKey("token"))
                                            {
                                                editor.putString("rong_token",data.get("token") == null ? "" : String.valueOf(data.get("token")));
                                            }
                                            if (data.containsKey("userId"))
                                            {
                                                editor.putString("rong_userId",data.get("userId") == null ? "" : String.valueOf(data.get("userId")));
                                            }
                                            editor.commit();

                                            //开始连接Socket
                                            handler.sendEmptyMessage(22);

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
     * Calls the page's back function with the argument 0; code 17 uses it after a failed
     * liveness-only comparison.
     */
    private void CallbackJs() {
        String url = "back('" + "0" + "')";
        mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }
    /**
     * WebView calls bridge methods on its own background thread, so this one only posts code 16
     * and lets the main thread fetch the cookie.
     */
    @JavascriptInterface
    public void userNoLogin() {

        this.handler.sendEmptyMessage(16);
    }

    //获取Cookie
    private void getCookie() {
        // Stops with a network message when PublicMethod.isNetworkAvailable returns true;
        // otherwise a worker thread requests a new cookie.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "网络异常!";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {

                // Parameters depend on loginflag: 0 sends the stored social profile fields with
                // flag 1, 1 sends the phone number with flag 4, and any other value sends an empty
                // map.
                String loginflag = sharedPreferences.getString("loginflag", null);
                Map<String, String> map = new HashMap<>();
                if ("0".equals(loginflag)) {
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
                } else if ("1".equals(loginflag)) {
                    map.put("phone", sharedPreferences.getString("phone", null));
                    map.put("flag", "4");
                }
                // The callback returns the JSON body and the cookie separately; the body must
                // report success and carry both time and expire before anything is stored.
                netHelp.wxgetCookie(map, new NetHelp.CallBackListener2() {
                    @Override
                    public void success(String s, String cookie) {

                        if (s != null) {

                            Map<String, Object> map = JSONObject.parseObject(
                                    JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                    });
                            Log.e(TAG, "重新获取cookie:" + map);
                            if (map.isEmpty()) {
                                warn_info = "重新获取登录Key失败!";
                                handler.sendEmptyMessage(0);
                                return;
                            }

                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                if (map.containsKey("data")) {
                                    Object obj = map.get("data");
                                    if (obj != null) {
                                        Map<String, Object> data = (Map<String, Object>) obj;
                                        if (data.containsKey("time")) {
                                            String dataTime = data.get("time") == null ? null : String.valueOf(data.get("time"));  //数据包的时间戳
                                            if (dataTime == null) {
                                                warn_info = "重新获取登录Key失败!";
                                                handler.sendEmptyMessage(0);
                                                return;
                                            }
                                            if (data.containsKey("expire")) {
                                                String dataExpire = data.get("expire") == null ? null : String.valueOf(data.get("expire")); //cookie有效期
                                                if (dataExpire == null) {
                                                    warn_info = "重新获取登录Key失败!";
                                                    handler.sendEmptyMessage(0);
                                                    return;
                                                }
                                                //结果 = 数据包的时间戳  +  cookie过期时距离
                                                Long resultTime = Long.parseLong(dataTime) + Long.parseLong(dataExpire);
                                                // The expiry computed above is the packet time plus
                                                // the validity span; for example, time 100 and
                                                // expire 50 give 150. A value that is not a whole
                                                // number makes parseLong throw inside the callback.
                                                // The cookie and expiry are saved and the start page
                                                // reloaded (code 12) only for a non-null cookie;
                                                // with a null cookie no message is shown.
                                                if (cookie != null) {
                                                    editor.putString("cookie", cookie);
                                                    editor.putLong("cookietime", resultTime);
                                                    editor.commit();

                                                    handler.sendEmptyMessage(12);//设置Url
                                                }

                                            } else {
                                                warn_info = "重新获取登录Key失败!";
                                                handler.sendEmptyMessage(0);
                                            }
                                        } else {
                                            warn_info = "重新获取登录Key失败!";
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        warn_info = "重新获取登录Key失败!";
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    warn_info = "重新获取登录Key失败!";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                // A non-zero errcode shows the server's errmsg when one is given,
                                // else a fixed message.
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "重新获取登录key失败!";
                                }
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    //开启新线程获取OpenId信息
    private void getopenidMsg() {
        // Checks whether the stored cookie is still fresh. After the same isNetworkAvailable
        // guard, a worker thread fetches user data with the cookie and compares the server's
        // systemCurrentTime with the saved cookietime.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "网络异常!";
            handler.sendEmptyMessage(0);
            return;
        }
        new Thread() {
            @Override
            public void run() {

                String cookie = sharedPreferences.getString("cookie", null);
                netHelp.getOpenidMsg(cookie, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {

                        if (s != null) {

                            Map<String, Object> map = JSONObject.parseObject(
                                    JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                    });
                            Log.e("openidmsg结果:", map + "");

                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {

                                if (map.containsKey("data")) {
                                    Object obj = map.get("data");
                                    if (obj != null) {

                                        Map<String, Object> data = (Map<String, Object>) obj;
                                        if (data.containsKey("result")) {
                                            Map<String, Object> result = (Map<String, Object>) data.get("result");
                                            if (!result.isEmpty()) {

                                                if (result.containsKey("systemCurrentTime")) {
                                                    long systemCurrentTime = Long
                                                            .parseLong(result.get("systemCurrentTime") == null ? ""
                                                                    : String.valueOf(result.get("systemCurrentTime")));
                                                    Long cooktime = sharedPreferences.getLong("cookietime", -1);
                                                    // More than 36,000,000 left (1000*60*60*10) keeps
                                                    // the cookie and reloads the start page (code 12);
                                                    // otherwise code 16 fetches a new cookie. For
                                                    // example, cookietime 50,000,000 and server time
                                                    // 10,000,000 leave 40,000,000, so the page reloads.
                                                    // A missing cookietime reads as -1, which goes to
                                                    // code 16 for any non-negative server time.
                                                    if ((cooktime - systemCurrentTime)  > 1000 * 60 * 60 * 10) {
                                                        handler.sendEmptyMessage(12);
                                                    }else {
                                                        handler.sendEmptyMessage(16);
                                                    }
                                                } else {
                                                    warn_info = "获取用户数据失败2!";
                                                    handler.sendEmptyMessage(0);
                                                }
                                            } else {
                                                warn_info = "获取用户数据失败!";
                                                handler.sendEmptyMessage(0);
                                            }
                                        } else {
                                            warn_info = "获取用户数据失败!";
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        warn_info = "获取用户数据失败!";
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    warn_info = "获取用户数据失败!";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "获取用户数据失败!";
                                }
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }
    //手机扫码 后发送信息给js
    private void sendtoJS() {
        // JSONObject.toJSONString turns the scan text into a quoted, escaped JSON string literal,
        // so quotes or backslashes in the scan stay inside the argument of getScanResult.
        if (scan_result != null) {
            String url = "getScanResult(" + JSONObject.toJSONString(scan_result) + ")";
            mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    //发送给浏览器OcrInfo
    private void sendocrInfotoJs() {
        // Head_one is base64 text, which contains no quote characters, so wrapping it in single
        // quotes forms a valid JS string for cardOnlyImage.
        if (Head_one != null) {
            String url = "cardOnlyImage('" + Head_one + "')";
            mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    //发送给浏览器LiveInfo
    private void sendliveInfotoJs() {
        // Works like sendocrInfotoJs but sends the best liveness frame encoded in
        // onActivityResult.
        if (liveimg_one != null) {
            String url = "liveOnlyBestImage('" + liveimg_one + "')";
            mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    //发送推送消息给js
    private void sendPushMessageToJS() {
        // A stored push message is passed to onPushMessage as a JSON string literal and then
        // removed, so it is delivered only once; with or without a message, the chain goes on to
        // code 21.
        String pushmessage = sharedPreferences.getString("pushmessage", null);
        if (pushmessage != null) {
            String url = "onPushMessage(" + JSONObject.toJSONString(pushmessage) + ")";
            mainWebview.evaluateJavascript(url, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            editor.remove("pushmessage");
            editor.commit();
            handler.sendEmptyMessage(21);
        }else {
            handler.sendEmptyMessage(21);
        }
    }

    //浏览器请求regid
    @JavascriptInterface
    public void needRegId(String regId)
    {
        // The argument is only logged; code 31 finds or fetches the registration id.
        Log.e("push消息:",regId);
        handler.sendEmptyMessage(31);
    }

    //显示自定义的loadding
    private void showCompareLoading() {
        // Closes any current dialog, then shows a loading dialog that back and outside touches
        // cannot dismiss. It goes away when a later code 0, 8 or 17 closes or replaces mDialog, or
        // when this method runs again.
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
        View loginloding = LayoutInflater.from(MainActivity.this).inflate(R.layout.login_loding, null);
        AVLoadingIndicatorView mobileAvl = loginloding.findViewById(R.id.mobile_avl);
        mobileAvl.setIndicatorColor(getResources().getColor(R.color.blue));
        TextView tvLodingWarn = loginloding.findViewById(R.id.tv_loding_warn);
        tvLodingWarn.setText("认证中");
        tvLodingWarn.setTextColor(getResources().getColor(R.color.grey));
        mDialog = new Dialog(MainActivity.this, R.style.avl_style);
        mDialog.setContentView(loginloding);
        mDialog.setCancelable(false); // menu dialog can not cancel on
        mDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window size in pixels, 200 wide and 250 high, centred on screen.
        lp.width = 200;
        lp.height = 250;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.PopWindowAnimStyle);
        mDialog.show();
    }

    //没有详细信息重新注销用户验证
    private void reUserByBase64() {
        // Deregisters a user whose records could not be checked, using only the liveness image.
        // When PublicMethod.isNetworkAvailable returns true it stops with a message. Every failure
        // path sets liverefresh so code 0 reloads the page, and success logs out through code 14.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "网络异常!";
            liverefresh = 1;
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {

                Map<String, String> map = new HashMap<>();
                map.put("imgBase", liveimg_one);
                String cookie = sharedPreferences.getString("cookie", null);
                netHelp.reUserByBase64(cookie, map, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {

                        if (s != null) {

                            Map<String, Object> map = JSONObject.parseObject(
                                    JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                    });
                            Log.e(TAG, "用户注销只做活体调用reUserByBase64返回结果:" + map);
                            if (map.isEmpty()) {
                                warn_info = "请求reUserByBase64接口暂无返回结果!";
                                liverefresh = 1;
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                //清空存储信息退回登录页
                                handler.sendEmptyMessage(14);
                            } else {
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "请求reUserByBase64接口异常!";
                                }
                                liverefresh = 1;
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            warn_info = "请求reUserByBase64接口失败!";
                            liverefresh = 1;
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        liverefresh = 1;
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();

    }

    //重新注销用户
    private void reUser() {
        // Deregisters the user with the OCR name and card number saved by getIdInfo. The same
        // guard applies, failures set liverefresh so code 0 reloads, and success logs out through
        // code 14.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            liverefresh = 1;
            warn_info = "网络异常!";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                String cookie = sharedPreferences.getString("cookie", null);

                String username = sharedPreferences.getString("idname", null);
                String cardno = sharedPreferences.getString("IdNum", null);
                map.put("userName", username);
                map.put("cardNo", cardno);
                netHelp.reUser(cookie, map, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {
                        if (s != null) {

                            Map<String, Object> map = JSONObject.parseObject(
                                    JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                    });
                            Log.e(TAG, "用户注销只做ocr调用reuser返回结果:" + map);
                            if (map.isEmpty()) {
                                liverefresh = 1;
                                warn_info = "调用reuser接口无返回结果!";
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                //清空存储过的OCR信息退回登录页
                                handler.sendEmptyMessage(14);
                            } else {
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "请求reuser接口异常!";
                                }
                                liverefresh = 1;
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            liverefresh = 1;
                            warn_info = "请求reuser接口失败!";
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                        liverefresh = 1;
                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    //只进行活体对比
    private void liveCompare() {
        // Compares the liveness image with the card number from the page. A zero errcode posts 8.
        // Any other errcode shows errmsg through code 17, which then calls the page's back('0').
        // An empty reply or a request failure goes to code 0 without setting liverefresh.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "网络异常!";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {

                Map<String, String> map = new HashMap<>();
                String cookie = sharedPreferences.getString("cookie", null);
                Log.e("live", "" + liveimg_one);
                map.put("hturl", liveimg_one);
                map.put("card_no", id_num);
                netHelp.compareLiving(cookie, map, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {

                        if (s != null) {

                            Map<String, Object> map = JSONObject.parseObject(
                                    JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                    });
                            Log.e(TAG, "live认证结果:" + map);
                            if (map.isEmpty()) {
                                warn_info = "活体认证失败!";
                                handler.sendEmptyMessage(0);
                                return;
                            } else {
                                if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                    //验证成功
                                    handler.sendEmptyMessage(8);
                                } else {
                                    if (map.containsKey("errmsg")) {
                                        warn_info = String.valueOf(map.get("errmsg"));
                                    } else {
                                        warn_info = "活体认证失败!";
                                    }
                                    handler.sendEmptyMessage(17);
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters here: the layout must be set before ButterKnife.bind, the preferences and
        // editor must exist before setUrl reads the cookie, and the overlay shown below stays
        // until onPageFinished hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ButterKnife.bind(this);
        // Registered with ExitAppUtils, whose exit() is called on a double back press in
        // onKeyDown.
        ExitAppUtils.getInstance().addActivity(this);
        netHelp = NetHelp.getInstance(this);
        sharedPreferences = getSharedPreferences("cookieinfo", MODE_PRIVATE);
        // Sets the parking library's server address; Car() initialises that library later.
        SysConfig.setServerURL(this,"https://demo.ttpark.cn/MobileServer");
        editor = sharedPreferences.edit();
        tvVb.setText("加载中");
        warnLayout.setVisibility(View.VISIBLE);
        RongIM.setConnectionStatusListener(this);
        setUrl();  //跳转URL
    }
    //启动会话
    @JavascriptInterface
    public void showIMView(String data) {

        // Stores the chat partner's title and user id from the page's JSON, mapping null to an
        // empty string, and then code 23 fetches the partner's details. That fetch leads to the
        // provider setup and the conversation; an empty object does nothing.
        Map<String, Object> map = JSONObject.parseObject(data);
        Log.e("聊天人信息:", map + "");
        if (!map.isEmpty()) {

            if (map.containsKey("name")) {
                editor.putString("container_title_name",map.get("name") == null ? "" : String.valueOf(map.get("name")));
            }
            if (map.containsKey("userid")) {
                editor.putString("container_userid", map.get("userid") == null ? "" : String.valueOf(map.get("userid")));
            }
            editor.commit();
            handler.sendEmptyMessage(23);//被聊天人
        }
    }

    //初始化停车SDK
    private void Car() {
        // Initialises the parking library with a thirdUserID of 0. A callback result of 1 opens
        // its page through forward(), -1 is only logged, and action calls from the library are
        // only logged.
        Map<String, String> map = new HashMap<>();
        map.put("thirdUserID", "0");
        ThirdInit.thirdInit(this, "YOUR_APP_ACCOUNT", "YOUR_SDK_ID", map, "u_index", "YOUR_APP_SECRET", new JSCallInterface() {
            @Override
            public void callJSFunction(String action, String params) {
                Log.e("car:", "action:" + action + "params:" + params);
            }

            @Override
            public void callJSFunction(int result) {
                if (1 == result) {
                    Log.e("cheng", "gong");
                    forward();
                } else if (-1 == result) {
                    Log.e("car:", "失败!");
                }
            }
        });
    }

    //打开停车页面
    private void forward() {
        // Opens the library's WebActivity with the appid and userid extras.
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("appid", appid);
        bundle.putString("userid", userId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //重新拨打电话
    private void requestPermission() {

        // From Android 6.0 (API 23) dangerous permissions are granted at run time. Without
        // CALL_PHONE the method requests it under code 999, and onRequestPermissionsResult dials
        // PhoneNum after a grant; older versions dial at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 如果系统版本是6.0以上
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) { // 判断是否已经授权了
                // 请求权限
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE},999);
            } else {// 授权了之后直接拨打电话
                CallPhone(PhoneNum);
            }
        }else { // 如果系统版本是6.0以下，直接拨打电话
            CallPhone(PhoneNum);
        }
    }

    /***
     * 进入身份证扫描页
     */

    private void enterNextPage() {
        // Opens the card scanner for a result with side 0, vertical layout and flag 2;
        // onActivityResult handles only results that report side 0.
        int side = 0;
        Intent intent = new Intent(this, IDCardScanActivity.class);
        intent.putExtra("side", side);
        intent.putExtra("isvertical", "vertical");
        intent.putExtra("flag", "2");
        startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
    }

    /***
     * 获取身份证OCR信息
     *
     * @param url
     */
    private void getIdInfo(String url) {
        // Uploads the saved head-side image file for OCR, after the isNetworkAvailable guard. The
        // reply fields are saved to preferences, then requestindex 3 goes on to deregistration
        // (code 10) and every other value to the card number check (code 4).
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "请检查您的网络连接是否正常";
            handler.sendEmptyMessage(0);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                netHelp.uploadMultiFile(url, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {

                        Map<String, Object> map = JSONObject.parseObject(
                                JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                });
                        Log.e(TAG, "h5utils身份证ocr信息" + map);
                        if (map.isEmpty()) {
                            warn_info = "获取身份证信息失败";
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        // An error key stops the flow with a network message before any field is
                        // stored.
                        if (map.containsKey("error")) {
                            warn_info = "网络错误";
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        if (map.containsKey("birthday")) {
                            Map<String, Object> birthday = (Map<String, Object>) map.get("birthday");
                            if (!birthday.isEmpty()) {
                                StringBuilder birthdaySb = new StringBuilder();

                                if (birthday.containsKey("year")) {
                                    Log.e(TAG, birthday.get("year").toString());
                                    birthdaySb.append(birthday.get("year") == null ? "" : String.valueOf(birthday.get("year")));
                                    birthdaySb.append("-");
                                }
                                if (birthday.containsKey("month")) {
                                    Log.e(TAG, birthday.get("month").toString());
                                    birthdaySb.append(birthday.get("month") == null ? "" : String.valueOf(birthday.get("month")));
                                    birthdaySb.append("-");
                                }
                                if (birthday.containsKey("day")) {
                                    Log.e(TAG, birthday.get("day").toString());
                                    String dayStr = birthday.get("day") == null ? "" : String.valueOf(birthday.get("day"));
                                    // The day is zero-padded to two digits but the month is not: a
                                    // day of 4 becomes 04. Year and month are each followed by a
                                    // dash only when present.
                                    if (1 == dayStr.length()) dayStr = "0" + dayStr;
                                    birthdaySb.append(dayStr);

                                }
                                editor.putString("birthday", String.valueOf(birthdaySb));
                            }
                        }

                        if (map.containsKey("gender")) {

                            String gender = map.get("gender") == null ? "" : String.valueOf(map.get("gender"));
                            editor.putString("gender", gender);
                        }

                        if (map.containsKey("id_card_number")) {
                            String idnum = map.get("id_card_number") == null ? "" : String.valueOf(map.get("id_card_number"));
                            editor.putString("IdNum", idnum);
                        }

                        if (map.containsKey("name")) {
                            String idname = map.get("name") == null ? "" : String.valueOf(map.get("name"));
                            editor.putString("idname", idname);
                        }

                        if (map.containsKey("race")) {
                            String race = map.get("race") == null ? "" : String.valueOf(map.get("race"));
                            editor.putString("race", race);
                        }

                        if (map.containsKey("faceimg")) {
                            String faceimg = map.get("faceimg") == null ? "" : String.valueOf(map.get("faceimg"));
                            editor.putString("faceimg", faceimg);
                        }

                        if (map.containsKey("address")) {
                            String address = map.get("address") == null ? "" : String.valueOf(map.get("address"));
                            editor.putString("address", address);
                        }

                        // One commit writes every OCR field before the next code is posted, so
                        // code 4 reads the new IdNum.
                        editor.commit();
                        if (3 == requestindex)//重新注销用户 进入直接注销用户
                        {
                            handler.sendEmptyMessage(10);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    //开启新线程实现身份认证信息对比
    private void ToCompare() {
        // Sends the portrait image, the liveness image, the head-side image (all base64) and the
        // card number for one combined comparison. Success posts 8; an empty reply or a non-zero
        // errcode sets liverefresh and shows the message through code 0.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "网络异常!";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("headUrl", cardimg_one);
                map.put("hturl", liveimg_one);
                map.put("idcardurl", Head_one);
                map.put("card_no", id_num);
                String cookie = sharedPreferences.getString("cookie", null);
                netHelp.compareOcrAndLiving(cookie, map, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {
                        Map<String, Object> map = JSONObject.parseObject(
                                JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                });
                        Log.e(TAG, "Main认证结果:" + map);
                        if (map.isEmpty()) {
                            warn_info = "认证失败,请重试!";
                            liverefresh = 1;
                            handler.sendEmptyMessage(0);
                            return;
                        } else {
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                //对比成功
                                handler.sendEmptyMessage(8);
                            } else {
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "认证失败,请重试!";
                                }
                                liverefresh = 1;
                                handler.sendEmptyMessage(0);

                            }
                        }

                    }

                    @Override
                    public void failure(Exception e) {

                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    /**
     * Loads the fixed start page with the stored cookie and installs the WebView clients, the
     * script bridge and the pull-to-refresh hooks. It runs from onCreate and again from codes 8
     * and 12 and the back key, and each run replaces the clients and listeners.
     */
    private void setUrl() {
        justUrl = "https://app.example/subsidy/#/city-card-index-v4";
        String cookie = sharedPreferences.getString("cookie", null);

        // Script and DOM storage are turned on for the pages and the bridge, caching is turned off
        // so each load goes to the network, and on API 21 and later mixed content is refused.
        mainWebview.getSettings().setJavaScriptEnabled(true);
        mainWebview.getSettings().setDomStorageEnabled(true);
        mainWebview.getSettings().setBlockNetworkImage(false);
        mainWebview.getSettings().setAppCacheEnabled(false);  //关闭WebView文件缓存
        mainWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //  设置缓存机制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainWebview.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The cookie is set for the start address before loadUrl so the first request carries it;
        // flush on API 21 and later, or CookieSyncManager.sync before that, writes it to storage.
        CookieSyncManager.createInstance(MainActivity.this);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setCookie(justUrl, cookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cm.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        mainWebview.loadUrl(justUrl);

        // Exposes this activity to page script as window.Android; on API 17 and later only its
        // @JavascriptInterface methods can be called.
        mainWebview.addJavascriptInterface(this, "Android");
        mainWebview.setWebViewClient(new WebViewClient() {
            // 在webview开始加载网页时调用
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            // 拦截资源请求
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                return super.shouldInterceptRequest(view, request);
            }

            // 决定是否覆盖当前的url
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Address checks run in order and the first matching substring wins. Each special
                // address is consumed (returns true) and replaced by a native action: an activity,
                // a logout prompt, a logout, or the parking library.
                if (request.getUrl().toString().contains("www.sina.com.cn")) {
                    startActivity(new Intent(MainActivity.this, CheckIdActivity.class));
                    return true;
                }
                if (request.getUrl().toString().contains("privacy-policy")) {
                    Intent intent_app = new Intent(MainActivity.this, ShowPraActivity.class);
                    intent_app.putExtra("praflag", "1");
                    startActivity(intent_app);
                    return true;
                }
                if (request.getUrl().toString().contains("www.qq.com")) {

                    handler.sendEmptyMessage(7);
                    return true;
                }

                // This address is swallowed with no action.
                if (request.getUrl().toString().contains("open.weixin.qq.com")) {

                    return true;
                }

                if (request.getUrl().toString().contains("www.123.com")) {
                    //清空存储的ORC信息
                    handler.sendEmptyMessage(14);
                    return true;
                }

                if (request.getUrl().toString().contains("www.mi.com")) {
                    //直接开启独立Activity
                    handler.sendEmptyMessage(89);
                    return true;
                }

                // Links to a host other than the start page's open in an external app, so other
                // sites are not loaded in the WebView that carries the bridge. A missing handler
                // is caught and only printed. Same-host links load in place.
                if (!Uri.parse(justUrl).getHost().equals(request.getUrl().getHost())) {
                    //别的网站不在带JS接口的WebView中打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             * 报告主机应用程序的键事件的决定。作为一个通用的规则，WebView不处理事件。如果方法返回true，WebView不处理事件如果该方法返回false，
             * WebView处理关键事件
             */
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // 通知主机应用程序web页加载完毕
            public void onPageFinished(WebView view, String url) {
                // On every finished page the overlay is hidden and code 18 starts the push-message
                // and chat chain.
                warnLayout.setVisibility(View.GONE);
                mainWebview.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(18); //发送推送消息给JS
            }
        });

        mainWebview.setViewGroup(mainRefresh);

        // A pull only reloads; the spinner is switched off at once.
        mainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                mainRefresh.setRefreshing(false);
                mainWebview.reload();
            }
        });

        mainRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Any positive scrollY tells the layout that the page can still scroll up, so a
                // pull starts a refresh only when the page is at its top.
                return mainWebview.getScrollY() > 0;
            }
        });

        mainWebview.setWebChromeClient(new WebChromeClient() {

            // 获取网页标题
            public void onReceivedTitle(WebView view, String title) {
                // Some page titles are replaced before they go into the title bar; the checks run
                // in order, and any other title is shown unchanged.
                if (title.equals("亮身份")||title.equals("市民卡"))
                {
                    tvWebviewTitle.setText("市民卡");
                }else  if (view.getUrl().contains("mine-complaint-submit")&&title.equals("我的"))
                {
                    tvWebviewTitle.setText("看我的");
                }else  if (view.getUrl().contains("min-copy")&&"盛事通".equals(title))
                {
                    tvWebviewTitle.setText("首页");
                }
                else {
                    tvWebviewTitle.setText(title);
                }
                super.onReceivedTitle(view, title);
            }

            // 获取加载进度
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar is hidden, and the back arrow is hidden on the listed top-level
                // pages, the same list onKeyDown treats as exit points; below 100 only the
                // progress value changes.
                progressbar.setVisibility(View.VISIBLE);
                if (newProgress == 100)
                {
					progressbar.setVisibility(View.GONE);
                    String urls = String.valueOf(view.getUrl());
					if (urls.contains("mine-index-v2") || urls.contains("city-card-index-v5") || urls.contains("mine-complaint-submit")||
                            urls.contains("gov-index-v2")||urls.contains("city-card-index-v4")||urls.contains("min-copy")|| urls.contains("vaccines-appointment") ||
                            urls.contains("show-my-qrcode")|| urls.contains("vaccines-home")) {
                        imaBack.setVisibility(View.GONE);
					} else {
						imaBack.setVisibility(View.VISIBLE);
					}
					imaReload.setVisibility(View.VISIBLE);
				} else {
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
            }
        });
    }

    //获取Url地址
    private void getWebUrl() {
        // Fetches the start address from the server into justUrl and posts code 12, after the
        // isNetworkAvailable guard. Any exception while reading the reply is caught and printed,
        // with no message shown.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "网络异常!";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                netHelp.getWebUrl(new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {
                        try {
                            Map<String, Object> map = JSONObject.parseObject(
                                    JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                    });
                            Log.e(TAG, "获取url地址信息:" + map);
                            if (map.isEmpty()) {
                                warn_info = "无地址返回!";
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {

                                if (map.containsKey("data")) {

                                    justUrl = map.get("data") == null ? "" : String.valueOf(map.get("data"));
                                    Log.e(TAG, "url地址为:" + justUrl);
                                    if (justUrl == null) {
                                        warn_info = "获取Url为空!";
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                    handler.sendEmptyMessage(12);


                                } else {
                                    warn_info = "无返回数据!";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                if (map.containsKey("errmsg")) {
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "地址返回错误!";
                                }
                                handler.sendEmptyMessage(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(Exception e) {

                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    /**
     * The back arrow steps back in WebView history when it can; the reload button reloads the
     * current page.
     */
    @OnClick({R.id.ima_back, R.id.ima_reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ima_back:
                if (mainWebview.canGoBack()) {
                    mainWebview.goBack();
                }
                break;
            case R.id.ima_reload:
                mainWebview.reload();
                break;
        }
    }

    /**
     * Asks for confirmation. Yes clears the stored login as code 14 does and opens the login
     * screen; No only closes the dialog.
     */
    private void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("提示");
        builder.setMessage("确认退出吗?");
        builder.setIcon(getResources().getDrawable(R.mipmap.mwarn));
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                editor.clear();
                editor.putString("isfirst", "1");
                editor.putBoolean("ischecked", true);
                editor.commit();
                MainActivity.this.startActivity(new Intent(MainActivity.this, NewLoginActivity.class));
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With history, the back key does one of three things: on the page whose title bar shows a
        // specific text it reloads the start page; on a top-level page it applies the double-press
        // exit; elsewhere it steps back. Without history the double-press exit applies directly;
        // keys other than back are not handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mainWebview.canGoBack()) {
                if (tvWebviewTitle.getText().toString().equals("市民卡信息"))
                {
                    setUrl();
                }else {
                    if (mainWebview.getUrl().contains("mine-index-v2")|| mainWebview.getUrl().contains("city-card-index-v5") ||
                            mainWebview.getUrl().contains("city-card-index-v4")||  mainWebview.getUrl().contains("min-copy")|| mainWebview.getUrl().contains("mine-complaint-submit")
                            ||  mainWebview.getUrl().contains("vaccines-appointment") ||  mainWebview.getUrl().contains("show-my-qrcode")||  mainWebview.getUrl().contains("vaccines-home")||mainWebview.getUrl().contains("gov-index-v2")) {
                        // For example, a first press at 10,000 ms stores that time and shows a
                        // hint. A second press at 11,500 ms is 1,500 ms later, under 2,000, so the
                        // app exits; one at 12,500 ms only restarts the window.
                        long secondTime = System.currentTimeMillis();
                        if (secondTime - firstKeyDownTime < 2000) {//两次按键小于2秒时，退出应用
                            ExitAppUtils.getInstance().exit();
                        } else {
                            firstKeyDownTime = secondTime;
                            Toast.makeText(MainActivity.this, "再按一次退出\"盛事通\"", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        mainWebview.goBack();
                    }
                }
                return true;
            } else {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstKeyDownTime < 2000) {//两次按键小于2秒时，退出应用
                    ExitAppUtils.getInstance().exit();
                    return true;
                } else {
                    firstKeyDownTime = secondTime;
                    Toast.makeText(MainActivity.this, "再按一次退出\"盛事通\"", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * js调用的打电话方法
     */
    private String PhoneNum = "";
    /**
     * Reads the phone number from the page's JSON, with null becoming an empty string, into
     * PhoneNum, which the permission callback for code 999 also uses. It then dials at once if
     * CALL_PHONE is already granted.
     */
    @JavascriptInterface
    public void callHotLine(String json) {

        if (json == null) return;
        Map<String, Object> map = JSONObject.parseObject(json);
        Log.e("#33", "" + map);
        PhoneNum = map.get("phone") == null ? "" : String.valueOf(map.get("phone"));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){

            requestPermission();
        }else {
            CallPhone(PhoneNum);
        }
    }

    /**
     * ACTION_CALL places the call directly without a dialer confirmation and needs the CALL_PHONE
     * permission.
     */
    private void CallPhone(String phoneNum) {
        if (phoneNum != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }
    }

    /**
     * js调用二维码扫描方法
     *
     * @param json
     */
    private final int REQUEST_CODE_SCAN = 0;
    /**
     * Starts the scanner by an implicit intent action with request code 0; the text comes back in
     * the 2dcode extra in onActivityResult. Without camera permission it requests permission under
     * code 100, whose grant starts the same scan. Permission codes and activity request codes are
     * matched separately, so this 100 does not clash with INTO_IDCARDSCAN_PAGE.
     */
    @JavascriptInterface
    public void scanQRCode(String json) {
        Log.e(TAG, "接受到的参数:" + json);
        //判断该App是否已获取Camera权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent it = new Intent();
            it.setAction("cn.com.egova.mobileparklibs");
            startActivityForResult(it, REQUEST_CODE_SCAN);
        } else{//若未获得权限，再次申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},100);
        }

    }

    /***
     * 当前认证流程标记
     */
    private int requestindex = -1;

    /**
     * The liveness-only and OCR-plus-liveness entry points fill these from the page's JSON; id_num
     * is checked in code 4 and sent with the comparisons. requestindex above marks the active
     * flow: 1 OCR plus liveness, 2 liveness only, 3 deregistration after a card scan, 4
     * deregistration after liveness, -1 none.
     */
    private String id_name = "", id_num = ""; //只做活体,只做ocr

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case EXTERNAL_STORAGE_REQ_CAMERA_CODE://请求通过或者拒绝访问摄像头

                // After a camera grant, the flows that need a card scan (requestindex 1 or 3, or
                // needonly 2) go to the scanner, and every other case goes to liveness through
                // code 5. A denial clears both flow flags and shows a message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (1 == requestindex || 3 == requestindex || needonly == 2)
                    {
                        enterNextPage();
                    }else {
                        handler.sendEmptyMessage(5);
                    }
                }else {
                    requestindex = -1;
                    needonly = -1;
                    warn_info = "您拒绝了权限申请,无法打开相机!";
                    handler.sendEmptyMessage(0);
                    return;
                }
                break;
            case 100:
                // Camera permission for the QR scan. An empty permissions array is also accepted,
                // and its empty grant array then counts as a denial.
                if (permissions.length == 0 || permissions[0].equals(Manifest.permission.CAMERA) ){

                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                        warn_info = "您拒绝了相机权限!";
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        Intent it = new Intent();
                        it.setAction("cn.com.egova.mobileparklibs");
                        startActivityForResult(it, REQUEST_CODE_SCAN);
                    }
                }
                break;
            case 999://电话拨打权限申请
                // A grant dials the number saved by callHotLine.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    warn_info = "您拒绝了权限申请,无法拨打电话!";
                    handler.sendEmptyMessage(0);
                    return;
                } else {
                    CallPhone(PhoneNum);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //h5utils只做活体
    @JavascriptInterface
    public void liftingLivingBody(String json) {
        // Liveness-only flow. It stores the page's card number as IdNum, sets requestindex 2 and
        // runs the number check (code 4) before liveness; an empty card number stops with a
        // message.
        Log.e("MainActivity", "只做活体收到的js交互数据:" + json);

        Map<String, Object> map = JSONObject.parseObject(json);
        id_num = map.get("cardNo") == null ? "" : String.valueOf(map.get("cardNo"));
        id_name = map.get("name") == null ? "" : String.valueOf(map.get("name"));
        if (!TextUtils.isEmpty(id_num)) {
            editor.putString("IdNum", id_num);
            editor.commit();
            requestindex = 2;
            needonly = 0;
            handler.sendEmptyMessage(4);
        } else {
            warn_info = "数据错误!";
            handler.sendEmptyMessage(0);
        }
    }
    //h5utils档案一致注销用户
    @JavascriptInterface
    public void logoutWhen05FromJS(String json) {
        // Deregistration when records match. requestindex 3 sends the user through the card scan
        // (code 2), and getIdInfo then posts code 10 instead of the number check. Only a null JSON
        // argument is checked; its content is not read.
        if (json == null) return;
        requestindex = 3;
        needonly = 0;
        handler.sendEmptyMessage(2);
    }
    //h5utils档案无法核实
    @JavascriptInterface
    public void logoutWhen23FromJS(String json) {

        // Deregistration when records cannot be checked. requestindex 4 goes straight to liveness,
        // and getInfo then posts code 13.
        if (json == null) return;
        requestindex = 4;
        needonly = 0;
        handler.sendEmptyMessage(5);
    }

    //h5utils Ocr + 活体
    @JavascriptInterface
    public void liftingOcrAndLivingBody(String json) {
        // Full flow. It stores the card number as IdNum, sets requestindex 1 and starts the card
        // scan; the chain continues 3, 4, 5, then getInfo posts 6 and the comparison posts 8 on
        // success.
        Log.e("MainActivity", "ocr+活体收到的js交互数据:" + json);
        Map<String, Object> map = JSONObject.parseObject(json);
        id_num = map.get("cardNo") == null ? "" : String.valueOf(map.get("cardNo"));
        id_name = map.get("name") == null ? "" : String.valueOf(map.get("name"));
        if (!TextUtils.isEmpty(id_num)) {
            editor.putString("IdNum", id_num);
            editor.commit();
            requestindex = 1;
            needonly = 0;
            handler.sendEmptyMessage(2);
        } else {
            warn_info = "数据错误!";
            handler.sendEmptyMessage(0);
        }
    }
    //h5utils判断当前环境
    @JavascriptInterface
    public void isTest(String json) {
        // The value is only logged.
        Log.e("istest", json);
    }

    // h5utils通知只做活体
    @JavascriptInterface
    public void needLiveOnly(String json) {
        // needonly 1 makes onActivityResult send the liveness image to the page (code 20) instead
        // of calling getInfo.
        Log.e("MainActivity", "只做活体:" + json);
        Log.e("医保活体", "医保活体");
        needonly = 1;
        handler.sendEmptyMessage(5);
    }
    // h5utils通知只做OCR
    @JavascriptInterface
    public void needCardOnly(String json) {
        // needonly 2 makes onActivityResult send the scanned image to the page (code 19) instead
        // of starting OCR.
        Log.e("MainActivity", "只做ocr:" + json);
        Log.e("只做活体", "只做活体");
        needonly = 2;
        handler.sendEmptyMessage(2);
    }

    /**
     * Base64 copies of the scan images, set in onActivityResult: cardimg_one from the portraitImg
     * extra and Head_one from the idcardImg extra.
     */
    private String cardimg_one = "", Head_one = "";
    /**
     * Base64 of the best liveness frame, used by liveCompare, reUserByBase64, ToCompare and code
     * 20.
     */
    private String liveimg_one = "";

    /**
     * 获取只做OCR的正反面
     */
    private byte[] mphoto = new byte[4096];
    /**
     * Both arrays start at 4096 bytes and are replaced by the arrays the capture screens return.
     */
    private byte[] idcardphoto = new byte[4096];
    /**
     * File paths returned by ConUtil.saveJPGFile for the two scan images; getIdInfo uploads
     * IdHeadImgUrl.
     */
    private String IdCardImgUrl = null;

    private String IdHeadImgUrl;
    /**
     * Saved path of the best liveness frame, which getInfo uploads.
     */
    private String bestPath;
    private String fronturl = "";
    private String cardurl = "";

    /**
     * Liveness result: the result extra must be JSON whose result field equals the verify_success
     * string resource. The best frame is then saved to bestPath and encoded into liveimg_one, and
     * either sent to the page (needonly 1) or checked by getInfo with the delta. Exceptions here
     * are printed and no message is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PAGE_INTO_LIVENESS && resultCode == Activity.RESULT_OK) {
            Bundle data = intent.getExtras();
            if (data.containsKey("result")) {
                String result = data.getString("result");
                try {
                    if (JSONObject.parseObject(result).getString("result")
                            .equals(getResources().getString(R.string.verify_success))) {
                        String delta = data.getString("delta");

                        Map<String, byte[]> images = (Map<String, byte[]>) data.getSerializable("images");
                        byte[] best_image = images.get("image_best");
                        mphoto = images.get("image_best");
                        //把best图片保存下来
                        bestPath = ConUtil.saveJPGFile(this, best_image, "image_best");

                        liveimg_one = Base64.getEncoder().encodeToString(best_image);
                        if (needonly == 1) {
                            handler.sendEmptyMessage(20);
                        } else
                            getInfo(delta);
                    } else {
                        warn_info = "认证失败";
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                warn_info = "认证失败";
                handler.sendEmptyMessage(0);
            }
        } else if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == Activity.RESULT_OK) {

            // Scan result: only side 0 is handled. Both images are saved as files and encoded;
            // needonly 2 then sends the image to the page, and any other value goes on to OCR
            // (code 3).
            if (intent != null) {
                int side = intent.getIntExtra("side", 0);
                if (side == 0) {
                    byte[] photo = intent.getByteArrayExtra("idcardImg");
                    idcardphoto = intent.getByteArrayExtra("portraitImg");
                    IdCardImgUrl = ConUtil.saveJPGFile(this, idcardphoto, "idcardimg");
                    IdHeadImgUrl = ConUtil.saveJPGFile(this, photo, "idheadimg");

                    Head_one = Base64.getEncoder().encodeToString(photo);
                    cardimg_one = Base64.getEncoder().encodeToString(idcardphoto);

                    if (needonly == 2) {
                        handler.sendEmptyMessage(19);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            } else {
                warn_info = "认证失败";
                handler.sendEmptyMessage(0);
            }
        } else if (5000 == requestCode && resultCode == Activity.RESULT_OK) {

            // Request code 5000 with RESULT_OK reloads the current page.
            mainWebview.reload();
        } else if (requestCode == REQUEST_CODE_SCAN) {
            // 处理扫描结果并发送给JS
            if (resultCode == RESULT_OK && intent != null) {

                // The scan text comes from the 2dcode extra, and code 15 sends it to the page.
                scan_result = intent.getExtras().getString("2dcode");
                handler.sendEmptyMessage(15);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /***
     * 请求OCR和活体接口
     */
    private void getInfo(String delta) {
        // Uploads the best frame and the delta for the liveness check. A result of exactly true
        // picks the next step by requestindex: 1 posts 6 (full comparison), 4 posts 13
        // (deregistration), and any other value posts 9 (liveness-only comparison). Every other
        // reply sets liverefresh and shows a retry message.
        if (PublicMethod.isNetworkAvailable(MainActivity.this)) {
            warn_info = "请检查您的网络连接是否正常";
            handler.sendEmptyMessage(0);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                netHelp.getInfo(bestPath, delta, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String s) {
                        Map<String, Object> map = JSONObject.parseObject(
                                JSONObject.parseObject(s).toJSONString(), new TypeReference<Map<String, Object>>() {
                                });
                        Log.e(TAG, "活体信息" + map);
                        if (map.isEmpty()) {
                            liverefresh = 1;
                            warn_info = "认证失败,请重试!";
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        if (map.containsKey("result")) {

                            String result = map.get("result") == null ? "" : String.valueOf(map.get("result"));
                            if (result != null) {
                                if ("true".equals(result)) {//对比成功
                                    if (1 == requestindex) {
                                        handler.sendEmptyMessage(6);
                                    } else if (4 == requestindex) {
                                        handler.sendEmptyMessage(13);
                                    } else {
                                        handler.sendEmptyMessage(9);
                                    }
                                } else {
                                    liverefresh = 1;
                                    warn_info = "认证失败,请重试!";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                liverefresh = 1;
                                warn_info = "认证失败,请重试!";
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            liverefresh = 1;
                            warn_info = "认证失败,请重试!";
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    /**
     * The resume, pause and restart hooks only log and then call the base class.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.e(TAG, "onRestart");
        super.onRestart();
    }

    /**
     * Pending messages and delayed runnables are removed first. The WebView is then blanked,
     * detached and destroyed, and its reference set to null so a message posted later by a worker
     * thread is ignored. Last, the chat listener is removed and the chat session disconnected and
     * logged out.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (null != mainWebview) {
            mainWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mainWebview.clearHistory();
            ((ViewGroup) mainWebview.getParent()).removeView(mainWebview);
            mainWebview.destroy();
            mainWebview = null;
        }
        RongIM.setConnectionStatusListener(null);
        RongIM.getInstance().disconnect();
        RongIM.getInstance().logout();
    }

    /**
     * Reconnects with the stored token when the status becomes UNCONNECTED or SIGN_OUT; CONNECTED
     * and every other status do nothing.
     */
    @Override
    public void onChanged(ConnectionStatus connectionStatus) {

        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {

        } else if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED) || connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.SIGN_OUT))
        {
            connect();
        }
    }

    /**
     * The page may call this hook; its body is empty.
     */
    @JavascriptInterface
    public void homePageReady() {
    }
}
