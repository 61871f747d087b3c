/*
 * Runs a step-by-step booking form. Area, street and community lists come from JSON files bundled
 * in the app's assets; the dates and time slots for the chosen community are fetched over the
 * network; and the chosen slot's code is then submitted with identity details read from shared
 * preferences. Each step reports by posting a numbered message to one Handler, which updates the
 * screen and opens the next picker, so the stages run in order: area, street, community, date,
 * time, submit. Choices are kept in the select_* fields, and each picker's labels come from a name
 * list built from the parsed records. Network calls run on new threads and reach the screen only
 * through that Handler, with warn_info carrying the text that message 0 shows.
 */
package com.prirevio.ictc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.prirevio.ictc.R;
import com.prirevio.ictc.bean.AreaBean;
import com.prirevio.ictc.bean.CommunityBean;
import com.prirevio.ictc.bean.StreetBean;
import com.prirevio.ictc.nethelp.NetHelp;
import com.prirevio.ictc.utils.ExitAppUtils;
import com.prirevio.ictc.utils.PublicMethod;
import com.prirevio.ictc.utils.ShowTipDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaActivity extends BaseActivity {
    /**
     * Log tag for the response dumps written in the three network callbacks.
     */
    private final String TAG = AreaActivity.class.getSimpleName();
    /**
     * The one dialog this screen tracks; every warning and the success dialog close it before
     * replacing it, so at most one tracked dialog is open.
     */
    private Dialog mDialog;
    /**
     * Text for message 0. Background threads write it just before sending 0, and the handler reads
     * it when the message runs.
     */
    private String warn_info;
    private NetHelp netHelp;

    @BindView(R.id.ima_reload)
    ImageButton imaReload;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.btn_choose_area)
    Button btnChooseArea;
    @BindView(R.id.btn_choose_street)
    Button btnChooseStreet;
    @BindView(R.id.btn_choose_city)
    Button btnChooseCity;
    @BindView(R.id.btn_choose_date)
    Button btnChooseDate;
    @BindView(R.id.btn_choose_time)
    Button btnChooseTime;
    @BindView(R.id.tv_webview_title)
    TextView tvWebviewTitle;
    @BindView(R.id.ima_back)
    ImageView imaBack;
    @BindView(R.id.area_avi)
    AVLoadingIndicatorView areaAvi;
    @BindView(R.id.mview)
    View mview;
    @BindView(R.id.area_warn_layout)
    RelativeLayout areaWarnLayout;
    @BindView(R.id.btn_choose_tj)
    Button btnChooseTj;
    /**
     * The user's choices. The area and street names are matched back to records by name. The
     * community's company code is sent when fetching dates and times. The date label is sent as
     * appoint_date. The time slot's appoint_code becomes the submitted code. Submit requires all
     * five to be non-empty.
     */
    private String select_areaName;
    private String select_streetName;
    private String select_company_code;
    private String select_date;
    private String select_time;
    /**
     * RECORDS array from area.json, the beans parsed from it, and the picker labels, in record
     * order; only records with a name key get a label.
     */
    private JSONArray areaArray = new JSONArray();
    private List<AreaBean> areaList = new ArrayList<>();
    private List<String> areaName = new ArrayList<>();

    /**
     * All streets from street.json; the bean and name lists hold only the streets whose pid equals
     * the chosen area's id.
     */
    private JSONArray streetArray = new JSONArray();
    private List<StreetBean> streetList = new ArrayList<>();
    private List<String> streetName = new ArrayList<>();

    /**
     * All communities from community.json; the bean and name lists hold only those under the
     * chosen street.
     */
    private JSONArray communityArray = new JSONArray();
    private List<CommunityBean> communityList = new ArrayList<>();
    private List<String> communityName = new ArrayList<>();

    //日期&时间
    private List<Map<String, Object>> dateList = new ArrayList<>();
    /**
     * dateList holds the server's date entries; dateName holds their appoint_date strings, which
     * are both the picker labels and the value sent back when asking for times.
     */
    private List<String> dateName = new ArrayList<>();

    /**
     * timeList holds the server's slots; timeName gets exactly one label per slot in the same
     * order, so a picker index reads the matching slot's appoint_code.
     */
    private List<Map<String, Object>> timeList = new ArrayList<>();
    private List<String> timeName = new ArrayList<>();
    /**
     * Preferences file "cookieinfo"; GoSubmit reads idname, IdNum and address from it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_area);
        // Binding must follow setContentView, because ButterKnife finds the annotated views in the
        // layout that was just inflated.
        ButterKnife.bind(this);
        // Registers this screen with ExitAppUtils.
        ExitAppUtils.getInstance().addActivity(this);
        netHelp = NetHelp.getInstance(AreaActivity.this);
        sharedPreferences = getSharedPreferences("cookieinfo", MODE_PRIVATE);
        tvWebviewTitle.setText("核酸预约");
        imaBack.setVisibility(View.VISIBLE);
        // Starts the asset chain: area.json is stored as type 0 and message 1 follows, which then
        // loads street.json and community.json in turn.
        getjsondata("area.json", 0);
    }

    @OnClick({R.id.btn_choose_tj, R.id.btn_choose_area, R.id.btn_choose_city, R.id.btn_choose_date, R.id.btn_choose_street, R.id.btn_choose_time, R.id.ima_back})
    public void onClick(View view) {
        // Each picker button checks that its list is filled, and where needed that the earlier
        // step was chosen. It then opens its picker directly (areas) or through a handler message
        // (2, 3, 5, 7). Note the mapping: btn_choose_city picks the area, btn_choose_street the
        // street, and btn_choose_area the community.
        switch (view.getId()) {
            case R.id.ima_back:
                startActivity(new Intent(AreaActivity.this, MainActivity.class));
                break;
            case R.id.btn_choose_city:
                if (areaName.size() <= 0) {
                    warn_info = "无可选社区";
                    handler.sendEmptyMessage(0);
                    return;
                } else {
                    showPicker(areaName, "选择区域", 0);
                }
                break;
            // streetName stays empty until an area is picked. So before any choice, this button
            // shows the empty-list warning rather than the "choose area" one.
            case R.id.btn_choose_street:
                if (streetName.size() <= 0) {
                    warn_info = "无可选街道";
                    handler.sendEmptyMessage(0);
                    return;
                } else if (TextUtils.isEmpty(select_areaName)) {
                    warn_info = "请选择区域";
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;
            // communityName is filled only after a street is picked, through screenCommunityByPid.
            case R.id.btn_choose_area:
                if (communityName.size() <= 0) {
                    warn_info = "无可选社区";
                    handler.sendEmptyMessage(0);
                    return;
                } else if (TextUtils.isEmpty(select_streetName)) {
                    warn_info = "请选择街道";
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(3);
                }
                break;
            // dateName is filled only after a date response arrives for a chosen community.
            case R.id.btn_choose_date:
                if (dateName.size() <= 0) {
                    warn_info = "无可选预约日期";
                    handler.sendEmptyMessage(0);
                    return;
                } else if (TextUtils.isEmpty(select_company_code)) {
                    warn_info = "请选择预约社区";
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(5);
                }
                break;
            // The selected date is not checked here. timeName is only filled after a time response
            // for a chosen date, so the empty-list warning covers the case where no date is
            // chosen.
            case R.id.btn_choose_time:
                if (timeName.size() <= 0) {
                    warn_info = "无可预约时间";
                    handler.sendEmptyMessage(0);
                    return;
                } else {
                    handler.sendEmptyMessage(7);
                }
                break;
            // The first missing choice, checked in the order shown, produces its warning. When all
            // five are set, message 8 is queued to show the "submitting" overlay before GoSubmit
            // runs. If GoSubmit's network guard then sends message 0, that message is queued after
            // 8, so the overlay is shown and then hidden again.
            case R.id.btn_choose_tj:
                if (TextUtils.isEmpty(select_areaName)) {
                    warn_info = "请选择区域";
                    handler.sendEmptyMessage(0);
                } else if (TextUtils.isEmpty(select_streetName)) {
                    warn_info = "请选择街道";
                    handler.sendEmptyMessage(0);
                } else if (TextUtils.isEmpty(select_company_code)) {
                    warn_info = "请选择社区";
                    handler.sendEmptyMessage(0);
                } else if (TextUtils.isEmpty(select_date)) {
                    warn_info = "请选择预约日期";
                    handler.sendEmptyMessage(0);
                } else if (TextUtils.isEmpty(select_time)) {
                    warn_info = "请选择预约时间";
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(8);
                    GoSubmit(select_time);
                }
                break;
        }
    }

    //获取到对象，弹出提示
    private void showSuccessDialog() {
        // Builds the booking-succeeded dialog from appoint_success_dialog. Both buttons close it
        // before leaving: one opens MainActivity and the other JCResultActivity.
        if (mDialog != null) {
            ShowTipDialog.closeDialog(mDialog);
        }
        mDialog = new Dialog(AreaActivity.this);
        LayoutInflater inflater = LayoutInflater.from(AreaActivity.this);
        View view = inflater.inflate(R.layout.appoint_success_dialog, null);
        Button btn_goback = view.findViewById(R.id.btn_goback);
        Button btn_gocheck = view.findViewById(R.id.btn_gocheck);
        btn_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    ShowTipDialog.closeDialog(mDialog);
                }
                startActivity(new Intent(AreaActivity.this, MainActivity.class));
            }
        });
        btn_gocheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    ShowTipDialog.closeDialog(mDialog);
                }
                startActivity(new Intent(AreaActivity.this, JCResultActivity.class));
            }
        });
        mDialog.setContentView(view);
        // Back and taps outside cannot close it, so the two buttons are the only way out.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        // A transparent window background lets the layout's own shape show. dimAmount 0.8 darkens
        // the screen behind the dialog.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置背景颜色透明||没有黑色背景区域
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        localLayoutParams.dimAmount = 0.8f;
        // getDimension returns pixels as a float; the cast truncates it to an int.
        localLayoutParams.width = (int) getResources().getDimension(R.dimen.dp_300);
        localLayoutParams.height = (int) getResources().getDimension(R.dimen.dp_200);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(localLayoutParams);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        mDialog.show();
    }

    /**
     * 预约
     */
    private void GoSubmit(String code) {
        // A true result from PublicMethod.isNetworkAvailable stops here with message 0, before any
        // thread starts.
        if (PublicMethod.isNetworkAvailable(AreaActivity.this)) {
            warn_info = "网络异常,提交失败!";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Identity values come from preferences and are null when a key is absent;
                // appoint_code is the chosen slot's code.
                Map<String, String> params = new HashMap<>();
                params.put("name", sharedPreferences.getString("idname", null));
                params.put("card_no", sharedPreferences.getString("IdNum", null));
                params.put("address", sharedPreferences.getString("address", null));
                params.put("appoint_code", code);
                netHelp.CreateAppoint(params, new NetHelp.CallBackListener() {
                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void success(String s) {
                        // The body is parsed, re-serialized and parsed again into a plain Map, so
                        // the checks below work on ordinary map lookups.
                        String jsonString = JSONObject.parseObject(s).toJSONString();
                        Map<String, Object> map = JSONObject.parseObject(jsonString, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "提交预约结果:" + map);

                        if (map.isEmpty()) {
                            warn_info = "提交失败";
                            handler.sendEmptyMessage(0);
                        } else {
                            // errcode "0" with data.msg "success" sends 10 (success dialog).
                            // errcode "0" with any other msg, or any other errcode, sends 11
                            // (toast, then the result screen). errcode "0" without a data key
                            // sends nothing.
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                if (map.containsKey("data")) {
                                    Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                                    if ("success".equals(dataMap.get("msg"))) {
                                        handler.sendEmptyMessage(10);
                                    } else {
                                        warn_info = "提交失败,当前已有预约";
                                        handler.sendEmptyMessage(11);
                                    }
                                }
                            } else {
                                warn_info = "提交失败，当前已有预约";
                                handler.sendEmptyMessage(11);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Built during field initialization, which runs on the main thread, so every message is
     * handled there. Codes: 0 warning, 1 asset chain, 2 street picker, 3 community picker, 4 dates
     * received, 5 date picker, 6 times received, 7 time picker, 8 submitting overlay, 10 success
     * dialog, 11 existing booking.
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
                    // Every warning also hides the submitting overlay and replaces any tracked
                    // dialog with a tip dialog built from warn_info.
                    areaWarnLayout.setVisibility(View.GONE);
                    if (mDialog != null) {
                        ShowTipDialog.closeDialog(mDialog);
                    }
                    mDialog = ShowTipDialog.CreateDialog(AreaActivity.this, warn_info);
                    break;
                // After area.json the street array is still empty, so the area names are built and
                // street.json is read; once streetArray has records, the message reads
                // community.json instead. An empty area array, or community data already in, stops
                // the chain here.
                case 1:
                    if (areaArray.size() > 0) {
                        if (streetArray.size() == 0) {
                            getAreaName();
                            getjsondata("street.json", 1);
                        } else if (communityArray.size() == 0) {
                            getjsondata("community.json", 2);
                        }
                    }
                    break;
                // Sent by screenStreetNameById and by the street button; a street filter that
                // matched nothing lands on the warning branch.
                case 2:
                    if (streetName.size() <= 0) {
                        warn_info = "无可选街道";
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    showPicker(streetName, "选择街道", 1);
                    break;
                // Sent by screenCommunityByPid and by the community button; an empty filter result
                // shows the warning.
                case 3:
                    if (communityName.size() == 0) {
                        warn_info = "无可选社区";
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    showPicker(communityName, "选择社区", 2);
                    break;
                case 4:
                    // The previous list is cleared before its reference is replaced by the one in
                    // the response.
                    if (!dateList.isEmpty()) {
                        dateList.clear();
                    }
                    // msg.obj is the raw dateList value from the response, cast without checking.
                    dateList = (List<Map<String, Object>>) msg.obj;
                    screenDate();
                    break;
                // Sent by screenDate after it builds labels, and by the date button.
                case 5:
                    if (dateName.size() > 0) {
                        showPicker(dateName, "选择预约日期", 3);
                    } else {
                        warn_info = "无可选日期";
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    break;
                case 6:
                    // The previous list is cleared before its reference is replaced by the one in
                    // the response.
                    if (!timeList.isEmpty()) {
                        timeList.clear();
                    }
                    timeList = (List<Map<String, Object>>) msg.obj;
                    screenTime();
                    break;
                // Sent by screenTime after it builds labels, and by the time button.
                case 7:
                    if (timeName.size() > 0) {
                        showPicker(timeName, "选择预约时间", 4);
                    } else {
                        warn_info = "无可预约时间";
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    break;
                case 8:
                    // Shows the overlay text while the submit request runs; only message 0 hides
                    // the overlay.
                    tvArea.setText("提交中");
                    areaWarnLayout.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    showSuccessDialog();
                    break;
                case 11:
                    // The toast shows warn_info, set by GoSubmit, and then the result screen
                    // opens.
                    Toast.makeText(AreaActivity.this, warn_info, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AreaActivity.this, JCResultActivity.class));
                    break;
            }

        }
    };

    //筛选时间
    private void screenTime() {
        // An empty or missing list leaves the old labels and sends no message 7. Otherwise each
        // slot becomes "start~end" in HH:mm:ss; for example, start and end times of 08:30:00 and
        // 09:00:00 on the same day give "08:30:00~09:00:00".
        if (timeList.size() > 0) {
            timeName.clear();
            for (int i = 0; i < timeList.size(); i++) {
                Map<String, Object> codeMap = timeList.get(i);
                String start = null;
                if (codeMap.containsKey("appoint_start_time")) {
                    // A present key with a null value becomes "", which StringToDate cannot parse,
                    // so that half of the label reads "null".
                    start = codeMap.get("appoint_start_time") == null ? "" : String.valueOf(codeMap.get("appoint_start_time"));
                }

                String end = null;
                if (codeMap.containsKey("appoint_end_time")) {
                    end = codeMap.get("appoint_end_time") == null ? "" : String.valueOf(codeMap.get("appoint_end_time"));
                }
                start = StringToDate(start);
                end = StringToDate(end);
                timeName.add(start + "~" + end);
            }
            handler.sendEmptyMessage(7);
        }
    }

    //截取时间
    private String StringToDate(String str) {
        // Keeps only the time of day from a "yyyy-MM-dd HH:mm:ss" string. A string in another
        // shape throws ParseException, which is caught, and null is returned. A new formatter is
        // built on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = null;
        try {
            Date date1 = sdf.parse(str);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
            date = sdf2.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    //获取社区数据
    private void getjsondata(String path, int type) {
        // Reads the whole asset as UTF-8 text, joining lines without separators; this is harmless
        // for JSON, since line breaks there are only whitespace. The text is parsed as an object,
        // and its RECORDS array is stored by type: 0 area, 1 street, any other value community.
        // Message 1 is then sent. Any failure is printed, and because message 1 is then not sent,
        // the chain stops at that file.
        try {
            AssetManager am = AreaActivity.this.getAssets();
            //读取的json文件名
            InputStreamReader isr = new InputStreamReader(am.open(path), "utf-8");
            //InputReader.close()也会close掉IO流.所以close只调用最外面的就可以了.
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();
            JSONObject jsonObject = JSONObject.parseObject(sb.toString());
            if (type == 0) {
                areaArray = jsonObject.getJSONArray("RECORDS");
            } else if (1 == type) {
                streetArray = jsonObject.getJSONArray("RECORDS");
            } else {
                communityArray = jsonObject.getJSONArray("RECORDS");
            }
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取区域名称
     */
    private void getAreaName() {
        // Rebuilds areaList and areaName from areaArray. An entry that is not a JSON object throws
        // on the cast and is skipped by the per-entry catch. A record without a name still yields
        // a bean, but no label.
        if (areaArray.size() > 0) {
            if (areaList.size() > 0) {
                areaList.clear();
            }
            if (areaName.size() > 0) {
                areaName.clear();
            }
            for (int i = 0; i < areaArray.size(); i++) {
                try {
                    Map<String, Object> map = (JSONObject) areaArray.get(i);
                    if (map != null && map instanceof Map) {
                        AreaBean areaBean = new AreaBean();
                        if (map.containsKey("name")) {
                            areaName.add(map.get("name") == null ? "" : String.valueOf(map.get("name")));
                            areaBean.setName(map.get("name") == null ? "" : String.valueOf(map.get("name")));
                        }

                        if (map.containsKey("id")) {
                            areaBean.setId(map.get("id") == null ? "" : String.valueOf(map.get("id")));
                        }

                        if (map.containsKey("company_code")) {
                            areaBean.setCompany_code(map.get("company_code") == null ? "" : String.valueOf(map.get("company_code")));
                        }
                        areaList.add(areaBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showPicker(List<String> name, String title, int type) {
        // Builds a fresh single-column picker on each call; options1 is the index into the list
        // passed as name. The type chooses what a selection does, and each branch starts the next
        // stage. Tapping outside dismisses the picker without calling the listener, so earlier
        // choices stay.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(AreaActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (type == 0) {
                    select_areaName = areaName.get(options1);
                    btnChooseCity.setText(select_areaName);
                    String id = null;
                    // The first bean with the same name supplies the id. With no match, id stays
                    // null, no street's pid equals it, and message 2 ends in the "no streets"
                    // warning.
                    for (int i = 0; i < areaList.size(); i++) {
                        AreaBean areaBean = areaList.get(i);
                        if (select_areaName.equals(areaBean.getName())) {
                            id = areaBean.getId();
                            break;
                        }
                    }
                    screenStreetNameById(id);
                } else if (1 == type) {
                    // The street id is found by name in the same way and used to filter
                    // communities.
                    select_streetName = streetName.get(options1);
                    btnChooseStreet.setText(select_streetName);
                    String id = null;
                    for (int i = 0; i < streetList.size(); i++) {
                        StreetBean streetBean = streetList.get(i);
                        if (select_streetName.equals(streetBean.getName())) {
                            id = streetBean.getId();
                            break;
                        }
                    }
                    screenCommunityByPid(id);
                } else if (2 == type) {
                    btnChooseArea.setText(communityName.get(options1));
                    // The company code comes from the first community with the chosen name. If
                    // none matches, select_company_code keeps its previous value, and that value
                    // is used for the date request.
                    for (int i = 0; i < communityList.size(); i++) {
                        CommunityBean communityBean = communityList.get(i);
                        if (communityName.get(options1).equals(communityBean.getName())) {
                            select_company_code = communityBean.getCompany_code();
                            break;
                        }
                    }
                    getAppointDateByCode(select_company_code);
                } else if (3 == type) {
                    btnChooseDate.setText(dateName.get(options1));
                    // The label itself is the appoint_date value sent with the time request.
                    select_date = dateName.get(options1);
                    getAppointTime(select_date);
                } else if (4 == type) {
                    // The same index works in timeList because screenTime adds exactly one label
                    // per slot. A null appoint_code becomes "".
                    String time = timeName.get(options1);
                    btnChooseTime.setText(time);
                    Map<String, Object> map = timeList.get(options1);
                    select_time = map.get("appoint_code") == null ? "" : String.valueOf(map.get("appoint_code"));
                }
            }
        })
                .setTitleText(title)
                .setTitleSize(getResources().getDimensionPixelSize(R.dimen.dp_5))
                .setOutSideCancelable(true)
                .setSubCalSize(getResources().getDimensionPixelSize(R.dimen.dp_5))
                .setDividerColor(getResources().getColor(R.color.black))
                .setTextColorCenter(getResources().getColor(R.color.red))
                .setContentTextSize(getResources().getDimensionPixelSize(R.dimen.dp_8))
                .build();
        pvOptions.setPicker(name);
        pvOptions.show();
    }

    //二级联动-预约时间
    private void getAppointTime(String select_date) {
        // Uses the same network guard as GoSubmit. The worker thread sends the chosen date and
        // company code. Only errcode "0" with a data object holding timeList reaches message 6.
        // Another errcode shows errmsg when present, and every other shape shows a generic
        // warning.
        if (PublicMethod.isNetworkAvailable(AreaActivity.this)) {
            warn_info = "网络异常,获取预约时间失败";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("appoint_date", select_date);
                params.put("appoint_company_code", select_company_code);
                netHelp.getAppointTime(params, new NetHelp.CallBackListener() {
                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void success(String s) {
                        // Same double parse as in GoSubmit, giving a plain Map of the response.
                        String jsonString = JSONObject.parseObject(s).toJSONString();
                        Map<String, Object> map = JSONObject.parseObject(jsonString, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "预约时间:" + map);

                        if (map.isEmpty()) {
                            warn_info = "获取预约时间失败";
                            handler.sendEmptyMessage(0);
                        } else {
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                if (map.containsKey("data")) {
                                    Object o = map.get("data");
                                    if (o == null) {
                                        warn_info = "获取预约时间失败";
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                    if (o instanceof Map) {
                                        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                                        if (dataMap.containsKey("timeList")) {
                                            // The response's list goes with message 6, which takes
                                            // it on the UI thread and rebuilds the time labels.
                                            handler.obtainMessage(6, dataMap.get("timeList")).sendToTarget();
                                        } else {
                                            warn_info = "获取预约时间失败";
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        warn_info = "获取预约时间失败";
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    warn_info = "获取预约时间失败";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                if (map.containsKey("errmsg")) {
                                    // toString on errmsg needs a non-null value under that key.
                                    warn_info = map.get("errmsg").toString();
                                } else {
                                    warn_info = "获取预约时间失败";
                                }
                                handler.sendEmptyMessage(0);
                            }

                        }
                    }
                });
            }
        }.start();

    }

    //根据区域ID查找街道名称
    private void screenStreetNameById(String pid) {
        // Filters streetArray by the area id after clearing the previous street lists, then sends
        // message 2 even when nothing matched, so the handler shows the warning. A record without
        // pid throws on the equals call; the outer catch then skips message 2, and the lists are
        // left partly filled.
        if (streetArray.isEmpty()) {
            warn_info = "无可选街道";
            handler.sendEmptyMessage(0);
            return;
        }
        if (streetArray.size() == 0) {
            warn_info = "无可选街道";
            handler.sendEmptyMessage(0);
            return;
        }
        if (streetList.size() > 0) {
            streetList.clear();
        }
        if (streetName.size() > 0) {
            streetName.clear();
        }
        try {
            for (int i = 0; i < streetArray.size(); i++) {
                Map<String, Object> map = (JSONObject) streetArray.get(i);
                if (map != null && map instanceof Map) {
                    // A record matches only when its pid value equals the id string, for example
                    // pid "12" for id "12".
                    if (map.get("pid").equals(pid)) {
                        StreetBean streetBean = new StreetBean();
                        if (map.containsKey("id")) {
                            streetBean.setId(map.get("id") == null ? "" : String.valueOf(map.get("id")));
                        }
                        if (map.containsKey("company_code")) {
                            streetBean.setCompany_code(map.get("company_code") == null ? "" : String.valueOf(map.get("company_code")));
                        }
                        if (map.containsKey("name")) {
                            streetBean.setName(map.get("name") == null ? "" : String.valueOf(map.get("name")));
                            streetName.add(map.get("name") == null ? "" : String.valueOf(map.get("name")));
                        }
                        if (map.containsKey("pid")) {
                            streetBean.setPid(map.get("pid") == null ? "" : String.valueOf(map.get("pid")));
                        }
                        streetList.add(streetBean);
                    }
                }
            }
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //二级联动-预约日期
    private void screenDate() {
        // Builds one label per entry that has appoint_date, then sends message 5. An empty list
        // changes nothing and sends no message.
        if (dateList.size() > 0) {
            dateName.clear();
            for (int i = 0; i < dateList.size(); i++) {
                Map<String, Object> map = dateList.get(i);
                if (map.containsKey("appoint_date")) {
                    dateName.add(map.get("appoint_date") == null ? "" : String.valueOf(map.get("appoint_date")));
                }
            }
            handler.sendEmptyMessage(5);
        }
    }

    //根据街道ID获取社区
    private void screenCommunityByPid(String pid) {
        // Filters communities by the street id after clearing the previous lists, and sends
        // message 3 even when none matched so the warning shows. A null record ends the scan early
        // without message 3, so no picker opens.
        if (communityArray.size() <= 0) {
            warn_info = "无可选社区";
            handler.sendEmptyMessage(0);
            return;
        }
        if (communityList.size() > 0) {
            communityList.clear();
        }
        if (communityName.size() > 0) {
            communityName.clear();
        }
        for (int i = 0; i < communityArray.size(); i++) {
            Map<String, Object> map = (JSONObject) communityArray.get(i);
            if (map == null) {
                return;
            }
            if (pid.equals(map.get("pid"))) {
                CommunityBean communityBean = new CommunityBean();
                if (map.containsKey("company_code")) {
                    communityBean.setCompany_code(map.get("company_code") == null ? "" : String.valueOf(map.get("company_code")));
                }
                if (map.containsKey("id")) {
                    communityBean.setId(map.get("id") == null ? "" : String.valueOf(map.get("id")));
                }

                if (map.containsKey("name")) {
                    communityName.add(map.get("name") == null ? "" : String.valueOf(map.get("name")));
                    communityBean.setName(map.get("name") == null ? "" : String.valueOf(map.get("name")));
                }
                if (map.containsKey("pid")) {
                    communityBean.setPid(map.get("pid") == null ? "" : String.valueOf(map.get("pid")));
                }
                communityList.add(communityBean);
            }
        }
        handler.sendEmptyMessage(3);
    }

    //根据社区编码获取预约日期
    private void getAppointDateByCode(String select_company_code) {
        // Uses the same network guard and response checks as getAppointTime, but sends only the
        // company code. A data object holding dateList goes on as message 4.
        if (PublicMethod.isNetworkAvailable(AreaActivity.this)) {
            warn_info = "网络异常,获取预约日期失败";
            handler.sendEmptyMessage(0);
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("appoint_company_code", select_company_code);
                netHelp.getAppointDate(params, new NetHelp.CallBackListener() {
                    @Override
                    public void failure(Exception e) {
                        warn_info = e.toString();
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void success(String s) {
                        String jsonString = JSONObject.parseObject(s).toJSONString();
                        Map<String, Object> map = JSONObject.parseObject(jsonString, new TypeReference<Map<String, Object>>() {
                        });
                        Log.e(TAG, "预约日期:" + map);

                        if (map.isEmpty()) {
                            warn_info = "没有预约日期数据";
                            handler.sendEmptyMessage(0);
                        } else {
                            if (map.containsKey("errcode") && "0".equals(map.get("errcode").toString())) {
                                if (map.containsKey("data")) {
                                    Object o = map.get("data");
                                    if (o == null) {
                                        warn_info = "获取预约日期失败";
                                        handler.sendEmptyMessage(0);
                                        return;
                                    }
                                    if (o instanceof Map) {
                                        Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                                        if (dataMap.containsKey("dateList")) {
                                            // The response's list goes with message 4, which takes
                                            // it on the UI thread, builds the date labels and opens
                                            // the picker.
                                            handler.obtainMessage(4, dataMap.get("dateList")).sendToTarget();
                                        } else {
                                            warn_info = "获取预约日期失败";
                                            handler.sendEmptyMessage(0);
                                        }
                                    } else {
                                        warn_info = "获取预约日期失败";
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    warn_info = "获取预约日期信息失败";
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                if (map.containsKey("errmsg")) {
                                    // String.valueOf copes with a null errmsg value, giving
                                    // "null".
                                    warn_info = String.valueOf(map.get("errmsg"));
                                } else {
                                    warn_info = "获取预约日期失败";
                                }
                                handler.sendEmptyMessage(0);
                            }

                        }
                    }
                });
            }
        }.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and then passes the event on to the default handling; other keys
        // go straight to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(AreaActivity.this, MainActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none runs against this screen after destruction. Messages sent
        // later by still-running threads are ignored by the isDestroyed check in the handler.
        handler.removeCallbacksAndMessages(null);
    }
}
