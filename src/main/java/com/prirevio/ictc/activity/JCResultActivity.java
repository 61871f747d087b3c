/*
 * Shows the user's current appointment and lets them cancel it. On create, a querying overlay
 * appears, and getAppointData asks for the appointments of the ID number saved in the "cookieinfo"
 * preferences, on a background thread. Its callback posts to the handler, which picks one
 * appointment through getvalueMap and fills the result views. The cancel button opens a confirm
 * dialog; a yes runs GoCancle through the handler, and success returns to MainActivity. The
 * network callbacks never touch views; they set warn_info or mList and post a message code, and
 * the handler does the rest.
 */
package com.prirevio.ictc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCResultActivity extends BaseActivity {

    private final  String TAG=JCResultActivity.class.getSimpleName();

    @BindView(R.id.ima_back)
    ImageView imaBack;
    @BindView(R.id.tv_webview_title)
    TextView tvWebviewTitle;
    @BindView(R.id.ima_reload)
    ImageButton imaReload;
    @BindView(R.id.jv_view)
    View jvView;
    @BindView(R.id.jc_avl)
    AVLoadingIndicatorView jcAvl;
    @BindView(R.id.tv_jc)
    TextView tvJc;
    @BindView(R.id.jc_layout)
    RelativeLayout jcLayout;
    @BindView(R.id.image_nohave)
    ImageView imageNohave;
    @BindView(R.id.no_hava_data_linear)
    RelativeLayout noHavaDataLinear;
    @BindView(R.id.success_linear)
    LinearLayout successLinear;
    @BindView(R.id.tv_jc_name)
    TextView tvJcName;
    @BindView(R.id.name_linear)
    LinearLayout nameLinear;
    @BindView(R.id.tv_jc_id_num)
    TextView tvJcIdNum;
    @BindView(R.id.id_linear)
    LinearLayout idLinear;
    @BindView(R.id.tv_jc_state)
    TextView tvJcState;
    @BindView(R.id.state_linear)
    LinearLayout stateLinear;
    @BindView(R.id.tv_maddress)
    TextView tvMaddress;
    @BindView(R.id.tv_jc_check_address)
    TextView tvJcCheckAddress;
    @BindView(R.id.check_address_linear)
    RelativeLayout checkAddressLinear;
    @BindView(R.id.tv_jc_apotime)
    TextView tvJcApotime;
    @BindView(R.id.sq_linear)
    LinearLayout sqLinear;
    @BindView(R.id.tv_jc_start_time)
    TextView tvJcStartTime;
    @BindView(R.id.start_linear)
    LinearLayout startLinear;
    @BindView(R.id.tv_jc_end_time)
    TextView tvJcEndTime;
    @BindView(R.id.end_linear)
    LinearLayout endLinear;
    @BindView(R.id.btn_cancle)
    Button btnCancle;
    @BindView(R.id.have_data_linear)
    RelativeLayout haveDataLinear;
    @BindView(R.id.jcresult_releative)
    RelativeLayout jcresultReleative;

    /**
     * The tip dialog opened by the last message 0. It is closed before a new tip, before results
     * are shown and when the cancel confirmation opens, so each new tip replaces the previous one.
     */
    private Dialog mDialog;

    /**
     * Replaced by the "myAppointList" object from each successful query response, so it holds
     * whatever that response contained; a response without it leaves the list empty.
     */
    private List mList = new ArrayList();

    /**
     * A copy of the appointment chosen by getvalueMap. GoCancle takes its "id" from here, so a
     * cancel depends on a query having filled it first.
     */
    private Map map = new HashMap();
    private NetHelp netHelp;
    /**
     * Opened from "cookieinfo". Its "IdNum" entry is sent as card_no in both requests and shown as
     * the ID number, and its "idname" entry supplies the displayed name.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Text for the next message 0 or 6, shared between the request threads and the handler.
     * Writers set it before posting, because the handler reads it only when the message runs; a
     * write in between replaces the text that is shown.
     */
    private String warn_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jcresult_activity);
        ButterKnife.bind(this);
        ExitAppUtils.getInstance().addActivity(this);
        netHelp = NetHelp.getInstance(this);
        sharedPreferences = this.getSharedPreferences("cookieinfo", Context.MODE_PRIVATE);
        tvWebviewTitle.setText("预约结果");
        imaBack.setVisibility(View.VISIBLE);
        // Shows the querying state until the reply's message hides it.
        handler.sendEmptyMessage(1);
        getAppointData();
    }

    /**
     * The back image opens MainActivity without finishing this screen. The cancel button only asks
     * for confirmation; the request itself starts from the dialog.
     */
    @OnClick({R.id.ima_back, R.id.btn_cancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ima_back:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btn_cancle:
                show();
                break;
        }
    }

    /*取消预约请求*/
    private void GoCancle() {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "网络异常,取消失败!";
            handler.sendEmptyMessage(0);
        } else {
            // The request runs on a new thread, and its result comes back only as handler
            // messages, so no view is touched off the handler's thread.
            new Thread() {
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("card_no", sharedPreferences.getString("IdNum", null));
                    // Reads the outer field map, not the local map declared just above, so it
                    // needs the appointment chosen by getvalueMap to hold an "id" entry.
                    map.put("id", JCResultActivity.this.map.get("id").toString());
                    netHelp.getCancleAppoint(map, new NetHelp.CallBackListener() {
                        @Override
                        public void failure(Exception e) {
                            warn_info = e.toString();
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void success(String result) {
                            // Parses the reply, writes it back to JSON text and parses it again
                            // into a plain Map, so the checks below use Map lookups.
                            JSONObject cancelJson = JSONObject.parseObject(result);
                            String cancelJsonString = cancelJson.toJSONString();
                            Map cancelMap = JSONObject.parseObject(cancelJsonString, new TypeReference<Map<String, Object>>() {
                            });
                            Log.e(TAG, "取消预约结果:" + cancelMap);
                            if (cancelMap.isEmpty()) {
                                warn_info = "取消预约失败";
                                handler.sendEmptyMessage(0);
                            } else {
                                // errcode is compared as text, so a numeric 0 and the string "0"
                                // both pass; any other value or a missing key gives the failure
                                // text.
                                if (cancelMap.containsKey("errcode") && "0".equals(cancelMap.get("errcode").toString())) {
                                    if (cancelMap.containsKey("data")) {
                                        Map cancelDataMap = (Map) cancelMap.get("data");
                                        // An empty data map shows the same failure text.
                                        if (cancelDataMap.isEmpty()) {
                                            warn_info = "取消预约失败";
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            if (cancelDataMap.containsKey("msg")) {
                                                // Only a data.msg of "success" counts. For example
                                                // {errcode:0,data:{msg:"success"}} posts 6 with
                                                // 取消成功, while a data.msg of "fail" posts 0 with
                                                // 取消预约失败.
                                                if ("success".equals(cancelDataMap.get("msg").toString())) {
                                                    warn_info = "取消成功";
                                                    handler.sendEmptyMessage(6);
                                                } else {
                                                    warn_info = "取消预约失败";
                                                    handler.sendEmptyMessage(0);


                                                }

                                            } else {
                                                warn_info = "取消预约失败";
                                                handler.sendEmptyMessage(0);

                                            }
                                        }
                                    } else {
                                        warn_info = "取消预约失败";
                                        handler.sendEmptyMessage(0);

                                    }
                                } else {
                                    warn_info = "取消预约失败";
                                    handler.sendEmptyMessage(0);

                                }

                            }
                        }
                    });
                }
            }.start();
        }
    }

    /*0: 提示信息 1: 查询中 2: 筛选预约 3: 显示预约 5: 取消中 6: 取消成功*/
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Replies that arrive after the screen is destroyed are dropped.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Hides the progress overlay and replaces any open tip dialog with a new one
                // showing warn_info.
                case 0:
                    jcLayout.setVisibility(View.GONE);

                    if (mDialog != null) {
                        ShowTipDialog.closeDialog(mDialog);
                    }
                    mDialog = ShowTipDialog.CreateDialog(JCResultActivity.this, warn_info);
                    break;
                case 1:
                    tvJc.setText("查询中");
                    jcLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // Runs on the handler's thread after the query callback has already replaced
                    // mList, so getvalueMap sees the new list.
                    getvalueMap();
                    break;
                case 3:
                    jcLayout.setVisibility(View.GONE);
                    if (mDialog != null) {
                        ShowTipDialog.closeDialog(mDialog);
                    }
                    // An empty map means no appointment was chosen. The no-data text goes out as a
                    // separate message 0, and the no-data layout becomes visible right away.
                    if (map.isEmpty()) {
                        warn_info = "没有预约数据";
                        handler.sendEmptyMessage(0);
                        noHavaDataLinear.setVisibility(View.VISIBLE);
                    } else {
                        // The name and ID number come from preferences, not from the reply.
                        String idname = sharedPreferences.getString("idname", null);
                        if (TextUtils.isEmpty(idname)) {
                            tvJcName.setText("");
                        } else {
                            tvJcName.setText(idname);
                        }
                        String idNum = sharedPreferences.getString("IdNum", null);
                        if (TextUtils.isEmpty(idNum)) {
                            tvJcIdNum.setText("");
                        } else {
                            tvJcIdNum.setText(idNum);
                        }
                        tvJcState.setText("预约成功");
                        // Each of the four reply fields follows one rule: a missing key, a null
                        // value or an empty string leaves the text blank, and anything else is
                        // shown through String.valueOf, so a number such as 12 appears as "12".
                        if (map.containsKey("appoint_create_time")) {
                            String strtime;
                            if (map.get("appoint_create_time") == null) {
                                strtime = "";
                            } else {
                                strtime = String.valueOf(map.get("appoint_create_time"));
                            }
                            if (TextUtils.isEmpty(strtime)) {
                                tvJcApotime.setText("");
                            } else {
                                tvJcApotime.setText(strtime);
                            }
                        } else {
                            tvJcApotime.setText("");
                        }
                        if (map.containsKey("appoint_company_name")) {
                            String compayname;
                            if (map.get("appoint_company_name") == null) {
                                compayname = "";
                            } else {
                                compayname = String.valueOf(map.get("appoint_company_name"));

                            }
                            if (TextUtils.isEmpty(compayname)) {
                                tvJcCheckAddress.setText("");
                            } else {
                                tvJcCheckAddress.setText(compayname);

                            }
                        } else {
                            tvJcCheckAddress.setText("");
                        }
                        if (map.containsKey("appoint_start_time")) {
                            String st;
                            if (map.get("appoint_start_time") == null) {
                                st = "";
                            } else {
                                st = String.valueOf(map.get("appoint_start_time"));
                            }
                            if (TextUtils.isEmpty(st)) {
                                tvJcStartTime.setText("");
                            } else {
                                tvJcStartTime.setText(st);
                            }
                        } else {
                            tvJcStartTime.setText("");
                        }
                        if (map.containsKey("appoint_end_time")) {
                            String et;
                            if (map.get("appoint_end_time") == null) {
                                et = "";
                            } else {
                                et = String.valueOf(map.get("appoint_end_time"));
                            }
                            if (TextUtils.isEmpty(et)) {
                                tvJcEndTime.setText("");
                            } else {
                                tvJcEndTime.setText(et);
                            }
                        } else {
                            tvJcEndTime.setText("");
                        }
                        haveDataLinear.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    // Shows the cancelling overlay before GoCancle starts its thread, so the
                    // overlay is already up when a reply posts 0 or 6 to hide it.
                    tvJc.setText("取消中");
                    jcLayout.setVisibility(View.VISIBLE);
                    GoCancle();
                    break;
                case 6:
                    jcLayout.setVisibility(View.GONE);
                    // warn_info holds 取消成功 here, set by GoCancle just before it posted 6.
                    Toast.makeText(JCResultActivity.this, warn_info, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(JCResultActivity.this, MainActivity.class));
                    break;
            }
        }
    };

    /**
     * Closes any tip dialog, then asks for confirmation. Only 是 posts message 5, which starts the
     * cancel; 否 just dismisses the dialog.
     */
    private void show() {
        if (mDialog != null) {
            ShowTipDialog.closeDialog(mDialog);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否取消预约");
        builder.setIcon(R.mipmap.mwarn);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.sendEmptyMessage(5);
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

    /**
     * Copies into map the last entry of mList whose state reads "0" as text, clearing map at each
     * match so that no fields from an earlier match remain. For
     * [{state:0,id:a},{state:1,id:b},{state:0,id:c}], map ends up holding id c. When nothing
     * matches, map is left as it was, and message 3 shows whatever it holds.
     */
    private void getvalueMap() {
        for (int i = 0; i < mList.size(); i++) {
            // Each list element is cast to Map, so the reply's appointments must be JSON objects.
            Map map_value = (Map) mList.get(i);
            if (map_value.containsKey("state")) {
                if ("0".equals(map_value.get("state").toString())) {
                    if (!map.isEmpty()) {
                        map.clear();

                    }
                    map.putAll(map_value);
                }
            }
        }
        handler.sendEmptyMessage(3);
    }

    /**
     * Requests the appointments for the saved ID number. A usable reply replaces mList and posts
     * 2; every failed check posts 0 with 获取预约信息失败, or with the exception text when the request
     * itself fails.
     */
    private void getAppointData() {
        if (PublicMethod.isNetworkAvailable(this)) {
            warn_info = "请检查您的网络连接是否正常";
            handler.sendEmptyMessage(0);
        } else {
            new Thread() {
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("card_no", sharedPreferences.getString("IdNum", null));
                    netHelp.getAppoint(map, new NetHelp.CallBackListener() {
                        @Override
                        public void failure(Exception e) {
                            warn_info = e.toString();
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void success(String result) {
                            // Same parse, write and reparse as the cancel reply, which gives Map
                            // lookups for the checks below.
                            JSONObject resultJson = JSONObject.parseObject(result);
                            String resultJsonString = resultJson.toJSONString();
                            Map resultMap = JSONObject.parseObject(resultJsonString, new TypeReference<Map<String, Object>>() {
                            });
                            Log.e(TAG, "获取预约信息:" + resultMap);
                            if (resultMap.isEmpty()) {
                                warn_info = "获取预约信息失败";
                                handler.sendEmptyMessage(0);
                            } else {
                                if (resultMap.containsKey("errcode") && "0".equals(resultMap.get("errcode").toString())) {
                                    if (resultMap.containsKey("data")) {
                                        // data must be a JSON object; null or any other type, such
                                        // as an array, is a failure.
                                        Object resultData = resultMap.get("data");
                                        if (resultData == null) {
                                            warn_info = "获取预约信息失败";
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            if (resultData instanceof Map) {

                                                // mList is cleared before it is replaced, so a reply
                                                // without myAppointList leaves an empty list and
                                                // getvalueMap finds nothing new.
                                                if (!mList.isEmpty()) {
                                                    mList.clear();
                                                }
                                                Map resultDataMap = (Map) resultData;
                                                if (resultDataMap.get("myAppointList") != null) {
                                                    // Takes the reply's own list as mList rather than
                                                    // copying its elements.
                                                    mList = (List) resultDataMap.get("myAppointList");
                                                }
                                                handler.sendEmptyMessage(2);
                                            } else {
                                                warn_info = "获取预约信息失败";
                                                handler.sendEmptyMessage(0);
                                            }
                                        }

                                    } else {
                                        warn_info = "获取预约信息失败";
                                        handler.sendEmptyMessage(0);

                                    }
                                } else {
                                    warn_info = "获取预约信息失败";
                                    handler.sendEmptyMessage(0);

                                }
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainActivity and then passes the key on to the default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach views after destroy. Callbacks that finish later can
        // still post new ones; the handler ignores them.
        handler.removeCallbacksAndMessages(null);
    }
}
