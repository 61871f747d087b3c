/*
 * Drives an identity check screen: the user enters an ID card number, and the code validates it,
 * looks it up on the server, downloads two stored photos, runs a liveness capture, compares faces,
 * fetches a cookie, reports the result and opens the main page. Each network step runs on its own
 * Thread and hands off to the next by calling it directly, or by posting a message to the Handler,
 * which runs UI work such as the loading layout, tip dialogs and starting activities. Steps share
 * state through fields (the warning text, the downloaded image paths, the name) and through the
 * "cookieinfo" SharedPreferences, which later steps read back. When the lookup returns no face
 * record, the chain skips the photos, liveness and comparison and goes straight to the cookie and
 * update steps.
 */
package com.prirevio.ictc.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.prirevio.ictc.R;
import com.prirevio.ictc.livenessutils.ConUtil;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.IDcardValidator;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckIdActivity extends BaseActivity {
    private final String TAG = "CheckIdActivity";
    /**
     * Request code for the liveness screen, matched in onActivityResult to tell its result apart.
     */
    private static final int PAGE_INTO_LIVENESS = 1000;
    /**
     * Request code for the camera permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;
    @BindView(R.id.et_idnum)
    EditText etIdnum;
    @BindView(R.id.btn_id_login)
    Button btnIdLogin;
    @BindView(R.id.tv_idwarn)
    TextView tvIdwarn;
    @BindView(R.id.id_back)
    ImageButton idBack;
    @BindView(R.id.id_layout_two)
    RelativeLayout idLayoutTwo;
    /**
     * Text for the next tip dialog; worker threads set it just before posting message 0 or 2, and
     * handler case 0 reads it on the UI thread, so the last write before the message wins.
     */
    private String warn_info;
    private NetHelp netHelp;
    private Dialog mDialog;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Checks the typed number's format before any network request is made.
     */
    private IDcardValidator iDcardValidator = new IDcardValidator();
    /**
     * Remote URLs of the portrait and ID card images, taken from the lookup record and passed to
     * downLoadImg.
     */
    private String fronturl = "";
    private String cardurl = "";
    /**
     * IdHeadImgUrl and imgUrl hold local file paths returned by ConUtil.saveJPGFile, not remote
     * URLs; CheckUrl treats an empty value as "not yet downloaded".
     */
    private String IdHeadImgUrl;
    private String imgUrl;
    /**
     * bestPath is the saved liveness best image; name comes from the lookup record and is sent as
     * username in the comparison.
     */
    private String bestPath;
    private String name;


    // 0: show tip dialog, 1: show loading layout, 2: hide loading and show tip,
    // 3: go to main page, 5: open liveness check, 6: start face comparison
    private Handler handle = new Handler() {
        // The Handler is created during construction with no looper argument, so it binds to the
        // creating thread's looper and every case here runs on that thread, even when a worker
        // thread posts the message.
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen is destroyed are dropped.
            if (isDestroyed()) {
                return;
            }
            // Codes without a case, such as 4, fall through the switch and do nothing.
            switch (msg.what) {
                case 0:
                    // Closing any earlier dialog first keeps mDialog pointing at the only open
                    // one, which onDestroy later closes.
                    if (mDialog != null) {
                        ShowTipDialog.closeDialog(mDialog);
                    }
                    mDialog = ShowTipDialog.CreateDialog(CheckIdActivity.this, warn_info);
                    break;
                case 1:
                    idLayoutTwo.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    idLayoutTwo.setVisibility(View.GONE);
                    // Queues case 0 instead of opening the dialog here, so every failure path both
                    // hides the loading layout and shows warn_info.
                    handle.sendEmptyMessage(0);
                    break;

                case 3:
                    idLayoutTwo.setVisibility(View.GONE);
                    startActivity(new Intent(CheckIdActivity.this,MainActivity.class));
                    break;

                case 5:
                    idLayoutTwo.setVisibility(View.GONE);
                    // Without the camera permission the request prompt opens, and
                    // onRequestPermissionsResult starts the liveness screen once it is granted;
                    // otherwise the screen opens at once with flag "0".
                    if (ContextCompat.checkSelfPermission(CheckIdActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CheckIdActivity.this, new String[]{Manifest.permission.CAMERA}, EXTERNAL_STORAGE_REQ_CAMERA_CODE);
                    } else {
                        Intent intent = new Intent(CheckIdActivity.this, LivenessActivity.class);
                        intent.putExtra("flag", "0");
                        startActivityForResult(intent, PAGE_INTO_LIVENESS);
                    }
                    break;

                case 6:
                    ToCompare();
                    break;

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkid_layout);
        ButterKnife.bind(this);
        // Registers this screen with ExitAppUtils so it can be closed with the others.
        ExitAppUtils.getInstance().addActivity(this);
        // Every later step reads and writes the "cookieinfo" store through this one editor,
        // including from worker threads.
        sharedPreferences = getSharedPreferences("cookieinfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        netHelp = NetHelp.getInstance(CheckIdActivity.this);
    }

    @OnClick({R.id.btn_id_login, R.id.id_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_id_login:
                // An empty field and an invalid format each stop with a tip dialog, and no request
                // is sent for either.
                if (TextUtils.isEmpty(String.valueOf(etIdnum.getText()))) {
                    warn_info = "请填写您的身份证号码";
                    handle.sendEmptyMessage(0);
                    return;
                } else {
                    if (!iDcardValidator.isValidatedAllIdcard(String.valueOf(etIdnum.getText()))) {
                        warn_info = "您输入的身份证号码格式不正确";
                        handle.sendEmptyMessage(0);
                        return;
                    } else {
                        // The number is stored before the lookup because update later reads
                        // "IdNum" back from the store rather than from the field.
                        editor.putString("IdNum", String.valueOf(etIdnum.getText()));
                        editor.commit();
                        // The loading layout shown here stays visible until a later step posts 2,
                        // 3 or 5.
                        handle.sendEmptyMessage(1);
                        CheckById(String.valueOf(etIdnum.getText()));
                    }
                }
                break;

            case R.id.id_back:
                // Going back always opens MobileActivity as a new screen instead of just finishing
                // this one.
                startActivity(new Intent(this, MobileActivity.class));
                break;
        }
    }

    /**
     * Sends the two downloaded photos and the liveness photo for face comparison; a score above
     * 55.25 saves the returned image fields and continues to getCookie, and any other reply or an
     * error shows the retry tip.
     */
    private void ToCompare() {
        // A true result from PublicMethod.isNetworkAvailable ends this step with the tip, and no
        // thread starts; the other network methods here use the same test.
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "网络异常!";
            handle.sendEmptyMessage(2);
            return;
        }
        new Thread() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("headurl", IdHeadImgUrl);
                params.put("hturl", bestPath);
                params.put("idcardurl", imgUrl);
                params.put("requireID", "facecompare");
                Map<String, String> baseinfo = new HashMap<>();
                // baseinfo is nested as a map inside params, and userid is the ID number as the
                // field holds it when the thread runs.
                baseinfo.put("userid", String.valueOf(etIdnum.getText()));
                baseinfo.put("username", name);
                baseinfo.put("transcode", "2000003");
                baseinfo.put("channeltype", "2000");
                params.put("baseinfo", baseinfo);
                netHelp.Compare(params, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String data) {
                        // The reply is parsed, serialized again, and parsed into a generic Map so
                        // each key can be checked for presence and null on its own.
                        String obj = JSONObject.parseObject(data).toJSONString();
                        Map<String, Object> _map = JSONObject.parseObject(obj, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "1:1信息" + _map);
                        // Each missing or malformed level (empty map, no code, code not "0", no
                        // data, data null or not a map, no score or empty score) ends with the
                        // same retry tip.
                        if (!_map.isEmpty()) {
                            if (_map.containsKey("code")) {
                                // The code is compared as text, so a numeric 0 and the string "0"
                                // both pass.
                                String code = _map.get("code").toString();
                                if ("0".equals(code)) {
                                    if (_map.containsKey("data")) {
                                        Object infObj = _map.get("data");
                                        if (infObj == null) {
                                            warn_info = "认证失败,请重试!";
                                            handle.sendEmptyMessage(2);
                                        } else {
                                            if (infObj instanceof Map<?, ?>) {
                                                Map<String, Object> infMap = (Map<String, Object>) infObj;
                                                if (infMap.containsKey("score")) {
                                                    String score = infMap.get("score") == null ? "" : String.valueOf(infMap.get("score"));
                                                    if (!TextUtils.isEmpty(score)) {
                                                        // The comparison is strict: a score of "60.1"
                                                        // passes, "55.25" fails, and text that is not a
                                                        // number throws NumberFormatException inside the
                                                        // callback.
                                                        if (Double.parseDouble(score) > 55.25) {
                                                            if (infMap.containsKey("image_idcard")) {
                                                                editor.putString("cardNoImg", infMap.get("image_idcard") == null ? "" : String.valueOf(infMap.get("image_idcard")));
                                                            } else {
                                                                // A missing key stores null, and SharedPreferences
                                                                // treats a null string as removing the key, whereas
                                                                // a key present with a null value stores "".
                                                                editor.putString("cardNoImg", null);
                                                            }
                                                            if (infMap.containsKey("image_live")) {
                                                                editor.putString("cardHtImg", infMap.get("image_live") == null ? "" : String.valueOf(infMap.get("image_live")));
                                                            } else {
                                                                editor.putString("cardHtImg", null);
                                                            }
                                                            if (infMap.containsKey("image_portrait")) {
                                                                editor.putString("cardHeadImg", infMap.get("image_portrait") == null ? "" : String.valueOf(infMap.get("image_portrait")));
                                                            } else {
                                                                editor.putString("cardHeadImg", null);
                                                            }
                                                            editor.putString("IdNum",String.valueOf(etIdnum.getText()));
                                                            // commit writes synchronously, so the images and ID
                                                            // number are on disk before getCookie reads from the
                                                            // same store.
                                                            editor.commit();
                                                            getCookie();
                                                        } else {
                                                            warn_info = "认证失败,请重试!";
                                                            handle.sendEmptyMessage(2);
                                                        }
                                                    } else {
                                                        warn_info = "认证失败,请重试!";
                                                        handle.sendEmptyMessage(2);
                                                    }
                                                } else {
                                                    warn_info = "认证失败,请重试!";
                                                    handle.sendEmptyMessage(2);
                                                }
                                            } else {
                                                warn_info = "认证失败,请重试!";
                                                handle.sendEmptyMessage(2);
                                            }


                                        }

                                    } else {
                                        warn_info = "认证失败,请重试!";
                                        handle.sendEmptyMessage(2);
                                    }

                                } else {
                                    warn_info = "认证失败,请重试!";
                                    handle.sendEmptyMessage(2);
                                }

                            } else {
                                warn_info = "认证失败,请重试!";
                                handle.sendEmptyMessage(2);
                            }
                        } else {
                            warn_info = "认证失败,请重试!";
                            handle.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void failure(Exception message) {
                        Log.e(TAG, message.toString());
                        warn_info = "认证失败,请重试!";
                        handle.sendEmptyMessage(2);
                    }
                });
            }
        }.start();
    }

    /**
     * Final step: reports the stored phone and ID number to the server and, on errcode "0", posts
     * 3 to open the main page; any other reply shows a failure tip.
     */
    private void update() {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "网络异常";
            handle.sendEmptyMessage(2);
            return;
        }
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<>();

                // Both values come from the store, so this depends on "phone" being saved earlier
                // by another screen and "IdNum" by onClick or ToCompare.
                params.put("phone", sharedPreferences.getString("phone", null));
                params.put("card_no", sharedPreferences.getString("IdNum", null));
                netHelp.updateCheckCardData(params, new NetHelp.CallBackListener() {

                    @Override
                    public void success(String data) {
                        if (data != null) {
                            String obj = JSONObject.parseObject(data).toJSONString();
                            Map<String, Object> _map = JSONObject.parseObject(obj, new TypeReference<Map<String, Object>>() {
                            });
                            Log.e(TAG, "上传数据结果:" + _map);
                            if (!_map.isEmpty()) {
                                if (_map.containsKey("errcode")) {
                                    String errcode = _map.get("errcode").toString();
                                    if ("0".equals(errcode)) {
                                        handle.sendEmptyMessage(3);
                                    } else {
                                        warn_info = "认证失败";
                                        handle.sendEmptyMessage(2);
                                    }

                                } else {
                                    warn_info = "认证失败";
                                    handle.sendEmptyMessage(2);
                                }

                            } else {
                                warn_info = "认证失败";
                                handle.sendEmptyMessage(2);
                            }
                        } else {
                            warn_info = "认证失败";
                            handle.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void failure(Exception message) {
                        // The exception's text is shown to the user as the tip.
                        warn_info = message.toString();
                        handle.sendEmptyMessage(2);
                    }
                });
            }
        }.start();
    }

    /**
     * Looks up the ID number on the server: a face record leads to saving its fields and
     * downloading photos; an empty reply, a null data field, or no record leads straight to
     * getCookie; other replies show a tip.
     */
    private void CheckById(String idnum) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "请检查网络连接";
            handle.sendEmptyMessage(2);
            return;
        }
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("card_no", idnum);
                netHelp.CheckById(params, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String data) {
                        String obj = JSONObject.parseObject(data).toJSONString();
                        Map<String, Object> _map = JSONObject.parseObject(obj, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "证件号码查询结果:" + _map);
                        // An empty reply is treated as "no record for this number" and continues
                        // the chain without photos or liveness.
                        if (_map.isEmpty()) {
                            getCookie();
                        } else {
                            if (_map.containsKey("errcode")) {
                                String errcode = _map.get("errcode").toString();
                                if ("0".equals(errcode)) {

                                    if (_map.containsKey("data")) {
                                        Object dataObj = _map.get("data");
                                        if (dataObj == null) {
                                            getCookie();
                                        } else {
                                            if (dataObj instanceof Map<?, ?>) {
                                                Map<String, Object> dataMap = (Map<String, Object>) dataObj;
                                                // Only the "brandShopUserFaceRecord" entry inside
                                                // data is read; other keys in data are ignored.
                                                if (dataMap.containsKey("brandShopUserFaceRecord")) {
                                                    Object record = dataMap.get("brandShopUserFaceRecord");
                                                    if (dataObj != null) {
                                                        if (record instanceof Map<?, ?>) {
                                                            Map<String, Object> recordMap = (Map<String, Object>) record;

                                                            if (recordMap.containsKey("front_url")) {
                                                                fronturl = recordMap.get("front_url") == null ? "" : String.valueOf(recordMap.get("front_url"));
                                                                // Clearing the cached local path makes CheckUrl
                                                                // download the image again for this record; when the
                                                                // key is absent, the previous path and URL stay as
                                                                // they were.
                                                                IdHeadImgUrl = null;

                                                            }
                                                            if (recordMap.containsKey("image_url")) {
                                                                cardurl = recordMap.get("image_url") == null ? "" : String.valueOf(recordMap.get("image_url"));
                                                                imgUrl = null;
                                                            }
                                                            if (recordMap.containsKey("name")) {
                                                                name = recordMap.get("name") == null ? "" : String.valueOf(recordMap.get("name"));
                                                                // The name is kept both in the field for ToCompare
                                                                // and in the store under "idname".
                                                                editor.putString("idname", name);
                                                            }
                                                            if (recordMap.containsKey("unionid")) {
                                                                String unionId = recordMap.get("unionid") == null ? "" : String.valueOf(recordMap.get("unionid"));
                                                                editor.putString("unionid", unionId);
                                                            }

                                                            if (recordMap.containsKey("sex")) {
                                                                String sex = recordMap.get("sex") == null ? "" : String.valueOf(recordMap.get("sex"));
                                                                // Only "1" maps to male; any other value, including
                                                                // "" from a null, stores female.
                                                                if ("1".equals(sex)) {
                                                                    editor.putString("gender", "男");
                                                                } else {
                                                                    editor.putString("gender", "女");
                                                                }
                                                            }
                                                            // The record fields are committed before the photo
                                                            // downloads begin.
                                                            editor.commit();
                                                            CheckUrl();
                                                        } else {
                                                            getCookie();
                                                        }
                                                    } else {
                                                        getCookie();
                                                    }

                                                } else {
                                                    getCookie();
                                                }
                                            } else {
                                                warn_info = "认证失败";
                                                handle.sendEmptyMessage(2);
                                            }

                                        }
                                    } else {
                                        warn_info = "认证失败";
                                        handle.sendEmptyMessage(2);
                                    }


                                } else {
                                    // A non-zero errcode shows the server's errmsg as is; a null
                                    // errmsg becomes the text "null" through String.valueOf.
                                    if (_map.containsKey("errmsg")) {
                                        Object msg = _map.get("errmsg");
                                        warn_info = String.valueOf(msg);
                                    } else {
                                        warn_info = "认证失败";
                                    }

                                    handle.sendEmptyMessage(2);
                                }

                            } else {
                                if (_map.containsKey("errmsg")) {
                                    Object msg = _map.get("errmsg");
                                    warn_info = String.valueOf(msg);
                                } else {
                                    warn_info = "认证失败";
                                }
                                handle.sendEmptyMessage(2);
                            }
                        }
                    }

                    @Override
                    public void failure(Exception message) {
                        warn_info = message.toString();
                        handle.sendEmptyMessage(2);
                    }
                });
            }
        }.start();
    }

    /**
     * Downloads the missing images one at a time, portrait first, and posts 5 only when both paths
     * are set. Trace with both empty: portrait (flag 0) is saved, downLoadImg calls back here, the
     * card (flag 1) is saved, it calls back again, and both are now set, so liveness starts.
     */
    private void CheckUrl() {
        if (TextUtils.isEmpty(IdHeadImgUrl)) {
            downLoadImg(fronturl, 0);
        } else {
            if (TextUtils.isEmpty(imgUrl)) {
                downLoadImg(cardurl, 1);
            } else {
                handle.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Fetches longpath on a worker thread with a new OkHttpClient, saves the bytes as a JPG under
     * a name picked by flag (0 for portrait, anything else for card), and then returns to
     * CheckUrl.
     */
    private void downLoadImg(final String longpath, int flag) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "认证失败";
            handle.sendEmptyMessage(2);
            return;
        }
        new Thread() {
            public void run() {
                try {
                    OkHttpClient httpClient = new OkHttpClient();
                    // An empty or malformed URL makes the builder throw, and the catch below turns
                    // that into the failure tip.
                    Request request = new Request.Builder().url(longpath).build();
                    Response response = httpClient.newCall(request).execute();
                    InputStream is = response.body().byteStream();
                    // A null from toByteArray makes data.length throw, which the same catch turns
                    // into the failure tip.
                    byte[] data = toByteArray(is);
                    // The response is closed only after the whole body has been read into memory.
                    response.close();
                    if (data.length > 0) {
                        if (flag == 0) {
                            IdHeadImgUrl = ConUtil.saveJPGFile(CheckIdActivity.this, data, "idheadimg");
                            Log.e(TAG, "头像图片保存地址:" + IdHeadImgUrl);
                        } else {
                            imgUrl = ConUtil.saveJPGFile(CheckIdActivity.this, data, "idimg");
                            Log.e(TAG, "身份证图片保存地址:" + imgUrl);
                        }
                        // An empty saved path means ConUtil.saveJPGFile did not produce a file,
                        // and the chain stops here instead of looping back into CheckUrl.
                        if (TextUtils.isEmpty(flag == 0 ? IdHeadImgUrl : imgUrl)) {
                            warn_info = "认证失败";
                            handle.sendEmptyMessage(2);
                        } else {
                            // Calling CheckUrl again makes the chain go on to the next missing
                            // image or to the liveness step.
                            CheckUrl();
                        }
                    } else {
                        warn_info = "认证失败";
                        handle.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    warn_info = "认证失败";
                    handle.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Copies the stream into memory in 4096-byte chunks until read returns -1; a 10000-byte body
     * takes three reads (4096, 4096, 1808). Returns null on any exception and does not close the
     * input.
     */
    private byte[] toByteArray(InputStream input) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sends the stored unionid with every other profile field set to the text "null" and an empty
     * array, and on success stores the returned text as "cookie" and goes on to update.
     */
    private void getCookie() {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "认证失败";
            handle.sendEmptyMessage(2);
            return;
        }
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("country", "null");
                // unionid comes from the store, so it is set only if CheckById found it in the
                // record; otherwise getString returns null.
                params.put("unionid", sharedPreferences.getString("unionid", null));
                params.put("province", "null");
                params.put("city", "null");
                params.put("openid", "null");
                params.put("sex", "null");
                params.put("headimgurl", "null");
                params.put("nickname", "null");
                params.put("language", "null");
                JSONArray jsonArray = new JSONArray();
                netHelp.UpdataWeChatUserInfo(CheckIdActivity.this, params, jsonArray, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String data) {
                        // A null reply stores nothing and posts no message, so the chain ends
                        // here.
                        if (data != null) {
                            editor.putString("cookie", data);
                            editor.commit();
                            update();
                        }

                    }

                    @Override
                    public void failure(Exception message) {
                        warn_info = message.toString();
                        handle.sendEmptyMessage(2);
                    }
                });
            }
        }.start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CAMERA_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(CheckIdActivity.this,LivenessActivity.class);
                    intent.putExtra("flag", "0");
                    startActivityForResult(intent, PAGE_INTO_LIVENESS);
                }else{
                    warn_info = "您拒绝了权限申请,无法打开相机!";
                    handle.sendEmptyMessage(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the saved liveness photo path and the delta from the liveness screen for server
     * checking, and posts 6 to start the comparison only when "result" is the text "true".
     */
    private void getInfo(String delta) {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "请检查您的网络连接是否正常";
            handle.sendEmptyMessage(2);
            return;
        }
        new Thread() {
            public void run() {
                netHelp.getInfo(bestPath, delta, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String data) {
                        String obj = JSONObject.parseObject(data).toJSONString();
                        Map<String, Object> _map = JSONObject.parseObject(obj, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "活体信息" + _map);
                        if (!_map.isEmpty()) {
                            if (_map.containsKey("result")) {
                                // A missing or null result becomes "", which fails the "true" test
                                // below, as does a Boolean false, whose text is "false".
                                String result = _map.get("result") == null ? "" : String.valueOf(_map.get("result"));
                                if (result != null) {
                                    if ("true".equals(result)) {
                                        handle.sendEmptyMessage(6);
                                    } else {
                                        warn_info = "认证失败";
                                        handle.sendEmptyMessage(2);
                                    }
                                } else {
                                    warn_info = "认证失败";
                                    handle.sendEmptyMessage(2);
                                }
                            } else {
                                warn_info = "认证失败";
                                handle.sendEmptyMessage(2);
                            }
                        } else {
                            warn_info = "认证失败";
                            handle.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void failure(Exception message) {
                        warn_info = message.toString();
                        handle.sendEmptyMessage(2);
                    }
                });


            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAGE_INTO_LIVENESS) {
            // A cancelled liveness screen returns another result code, which posts nothing, so the
            // screen just stays as it is.
            if (RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("result")) {
                    String result = bundle.getString("result");
                    JSONObject json = null;
                    try {
                        json = JSONObject.parseObject(result);
                        if (json.getString("result").equals(getResources().getString(R.string.verify_success))) {
                            String delta = bundle.getString("delta");
                            // "images" is expected to be a serialized map of byte arrays; the best
                            // frame under "image_best" becomes the file that bestPath points to.
                            Map<String, byte[]> images = (Map<String, byte[]>) bundle.getSerializable("images");
                            byte[] bst = images.get("image_best");
                            mphoto = images.get("image_best");
                            bestPath = ConUtil.saveJPGFile(CheckIdActivity.this, bst, "image_best");
                            // Loading is shown again because handler case 5 hid it before the
                            // liveness screen opened.
                            handle.sendEmptyMessage(1);
                            getInfo(delta);
                        } else {
                            warn_info = "认证失败";
                            // Case 0 is enough here because the loading layout is already hidden,
                            // whereas the catch uses 2 since the layout may have been shown just
                            // before the exception.
                            handle.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        warn_info = "认证失败";
                        handle.sendEmptyMessage(2);
                    }
                } else {
                    warn_info = "认证失败";
                    handle.sendEmptyMessage(0);
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            startActivity(new Intent(this, MobileActivity.class));


        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for this Handler; replies posted later are skipped by the
        // isDestroyed check in handleMessage.
        handle.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            ShowTipDialog.closeDialog(mDialog);
        }
    }

    /**
     * Holds the liveness best image bytes; onActivityResult replaces this initial 4096-byte buffer
     * with the frame from the result.
     */
    private byte[] mphoto = new byte[4096];
}
