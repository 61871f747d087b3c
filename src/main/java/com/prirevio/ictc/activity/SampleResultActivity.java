/*
 * Shows one sample's details from the launching Intent and lets the user submit one of two results
 * for it. onCreate binds the views through ButterKnife and calls initValues, which fills the text
 * views from Intent extras, sets the status label, and wires the two radio buttons so that a
 * checked one writes "2" or "1" into values. The submit button posts message 3 to handler, which
 * calls GoSubmit on the main thread, and GoSubmit sends the sample number and values through
 * NetHelp on a worker thread. Replies come back to handler as message 0 (tip dialog showing
 * warn_info) or 5 (toast, then MainActivity), so warn_info must be written before each message is
 * sent.
 */
package com.prirevio.ictc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.prirevio.ictc.R;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;

import java.util.HashMap;
import java.util.Map;

public class SampleResultActivity extends BaseActivity {

    @BindView(R.id.linear_radio)
    LinearLayout linearRadio;
    @BindView(R.id.ima_back)
    ImageView imaBack;
    @BindView(R.id.tv_webview_title)
    TextView tvWebviewTitle;
    @BindView(R.id.ima_reload)
    ImageButton imaReload;
    @BindView(R.id.tv_sample_status)
    TextView tvSampleStatus;
    @BindView(R.id.tv_contant)
    TextView tvContant;
    @BindView(R.id.linear_contant)
    LinearLayout linearContant;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.linear_contant_mobile)
    LinearLayout linearContantMobile;
    @BindView(R.id.tv_sample_number)
    TextView tvSampleNumber;
    @BindView(R.id.linear_sample_number)
    LinearLayout linearSampleNumber;
    @BindView(R.id.tv_delivery)
    TextView tvDelivery;
    @BindView(R.id.linear_delivery)
    LinearLayout linearDelivery;
    @BindView(R.id.tv_agency)
    TextView tvAgency;
    @BindView(R.id.linear_agency)
    LinearLayout linearAgency;
    @BindView(R.id.radio_yang)
    RadioButton radioYang;
    @BindView(R.id.radio_yin)
    RadioButton radioYin;
    @BindView(R.id.btn_tj)
    Button btnTj;
    /**
     * values stays null until a radio button is checked, and onClick refuses to submit while it is
     * empty; warn_info is written from the network callback thread and read on the main thread
     * when handler processes the message.
     */
    private String values, warn_info;
    private NetHelp netHelp;
    private final String TAG = "SampleResultActivity";
    /**
     * The tip dialog last created by case 0; each new tip closes this one first so tips do not
     * stack.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_result);
        ButterKnife.bind(this);
        ExitAppUtils.getInstance().addActivity(this);
        // NetHelp is taken once here and reused by every GoSubmit call.
        netHelp = NetHelp.getInstance(this);
        initValues();
    }

    /**
     * 初始化数据
     */
    private void initValues() {
        // Each listener unchecks the other button so only one stays checked; a listener called
        // with b false does nothing, so values always holds the code of the most recently checked
        // button.
        radioYang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (radioYin.isChecked()) {
                        // Unchecking radioYin fires its own listener with b false, which returns
                        // without changes, so the two listeners do not call each other in a loop.
                        radioYin.setChecked(false);
                    }
                    values = "2";
                }
            }
        });
        radioYin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (radioYang.isChecked()) {
                        radioYang.setChecked(false);
                    }
                    values = "1";
                }
            }
        });
        tvWebviewTitle.setText("核酸检测结果提交");
        imaBack.setVisibility(View.VISIBLE);

        // Each extra is shown only when it is non-empty, otherwise the view keeps its layout text;
        // company_name, send_time and check_code are trimmed, while lxr and mobile are shown as
        // given.
        String company_name = getIntent().getStringExtra("company_name");
        if (!TextUtils.isEmpty(company_name))
            tvAgency.setText(company_name.trim());
        String send_time = getIntent().getStringExtra("send_time");
        if (!TextUtils.isEmpty(send_time))
            tvDelivery.setText(send_time.trim());
        String check_code = getIntent().getStringExtra("check_code");
        if (!TextUtils.isEmpty(check_code))
            tvSampleNumber.setText(check_code.trim());
        String lxr = getIntent().getStringExtra("lxr");
        if (!TextUtils.isEmpty(lxr))
            tvContant.setText(lxr);
        String mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile))
            tvMobile.setText(mobile);
        String sample_status = getIntent().getStringExtra("sample_status");
        // A missing or empty sample_status leaves the status text, radio row and submit button as
        // the layout sets them; "0" hides the radio row and the button so no result can be
        // entered, and any other value, for example "1", shows both.
        if (!TextUtils.isEmpty(sample_status)) {
            if ("0".equals(sample_status)) {
                tvSampleStatus.setTextColor(getResources().getColor(R.color.red));
                tvSampleStatus.setText("送检状态:" + "未送检");
                linearRadio.setVisibility(View.GONE);
                btnTj.setVisibility(View.GONE);
            } else {
                tvSampleStatus.setTextColor(getResources().getColor(R.color.green));
                tvSampleStatus.setText("送检状态:" + "已送检");
                linearRadio.setVisibility(View.VISIBLE);
                btnTj.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 采样码、检测结果提交
     */
    private void GoSubmit(String sample_code, String sample_result) {
        // When isNetworkAvailable returns true, the method shows the network tip and returns
        // without sending anything.
        if (PublicMethod.isNetworkAvailable(SampleResultActivity.this)) {
            warn_info = "请检查网络连接是否正常";
            handler.sendEmptyMessage(0);
            return;
        }
        // The request runs on its own thread, and its callbacks report back only through handler
        // messages, never by touching views directly.
        new Thread() {
            @Override
            public void run() {
                Log.e(TAG, sample_result);
                // The body has two keys: sample_code is the trimmed text of tvSampleNumber and
                // sample_result is values, "2" or "1".
                Map<String, String> map = new HashMap<>();
                map.put("sample_code", sample_code);
                map.put("sample_result", sample_result);
                netHelp.updateSampleStatus(map, new NetHelp.CallBackListener() {
                    @Override
                    public void success(String json) {
                        // The reply is parsed, turned back into a string and parsed again into a
                        // Map<String, Object>, so a nested object such as data arrives as a map
                        // that the instanceof check below accepts.
                        JSONObject object = JSONObject.parseObject(json);
                        String jsonString = object.toJSONString();
                        Map replyMap = JSONObject.parseObject(jsonString, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, replyMap + "");
                        // An empty object such as {} counts as a failed submit.
                        if (replyMap.isEmpty()) {
                            warn_info = "提交失败";
                            handler.sendEmptyMessage(0);
                            return;
                        }
                        // errcode is compared through toString, so a string "0" and a number 0
                        // both pass. Success also needs data to be a map whose msg is exactly
                        // "success"; anything else, an absent data or msg included, is a failure.
                        if (replyMap.containsKey("errcode") && "0".equals(replyMap.get("errcode").toString())) {
                            if (replyMap.containsKey("data")) {
                                Object data = replyMap.get("data");
                                if (data != null) {
                                    if (data instanceof Map) {
                                        Map dataMap = (Map) data;
                                        if (dataMap.containsKey("msg")) {
                                            String msg = "";
                                            if (dataMap.get("msg") != null) {
                                                msg = String.valueOf(dataMap.get("msg"));
                                            }
                                            if (!"success".equals(msg)) {
                                                warn_info = "提交失败";
                                                handler.sendEmptyMessage(0);
                                                return;
                                            }
                                            // Only a reply shaped like
                                            // {"errcode":0,"data":{"msg":"success"}} reaches here
                                            // and sends message 5.
                                            warn_info = "提交成功";
                                            handler.sendEmptyMessage(5);
                                        } else {
                                            warn_info = "提交失败";
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        warn_info = "提交失败";
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    warn_info = "提交失败";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                warn_info = "提交失败";
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            // For a nonzero or absent errcode the server's errmsg is shown when
                            // present, so {"errcode":1,"errmsg":"x"} shows x in the tip dialog.
                            if (replyMap.containsKey("errmsg"))
                                warn_info = replyMap.get("errmsg").toString();
                            else
                                warn_info = "提交失败";
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void failure(Exception e) {
                        // Transport failures show the exception's toString text in the tip dialog.
                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        }.start();
    }

    /**
     * Bound by SampleResultActivity_ViewBinding, which wraps both views in debounced click
     * listeners.
     */
    @OnClick({R.id.ima_back, R.id.btn_tj})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ima_back:
                // Opens MainActivity without finishing this screen.
                startActivity(new Intent(SampleResultActivity.this, MainActivity.class));
                break;
            case R.id.btn_tj:
                if (TextUtils.isEmpty(values)) {
                    warn_info = "请选择检测结果";
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Submission goes through message 3 instead of calling GoSubmit directly, so it
                // always starts from handler on the main thread.
                handler.sendEmptyMessage(3);
                break;
        }
    }

    /**
     * The no-argument constructor ties the handler to the Looper of the thread that creates it,
     * here the main thread, so every handleMessage runs there and worker-thread callbacks can
     * update views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen is destroyed are dropped.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    try {
                        if (mDialog != null) {
                            ShowTipDialog.closeDialog(mDialog);
                        }
                        // warn_info is read when the message is handled, not when it was sent, so
                        // the dialog shows whatever text was written last.
                        mDialog = ShowTipDialog.CreateDialog(SampleResultActivity.this, warn_info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // The sample number is read from the view, so the trimmed check_code shown on
                    // screen is what gets sent.
                    GoSubmit(tvSampleNumber.getText().toString().trim(), values);
                    break;
                case 5:
                    try {
                        // Any open tip is closed before the success toast and the return to
                        // MainActivity.
                        if (mDialog != null) {
                            ShowTipDialog.closeDialog(mDialog);
                        }
                        Toast.makeText(SampleResultActivity.this, warn_info, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(SampleResultActivity.this, MainActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is read from the event; back opens MainActivity and the event still goes on to
        // the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(SampleResultActivity.this, MainActivity.class));
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages at destruction; a message posted later by a request still in
        // flight is dropped by the isDestroyed check in handleMessage.
        handler.removeCallbacksAndMessages(null);
    }
}
