/*
 * Drives the booking screen, the appointment result screen, the sample-result screen, the consent
 * dialogs and the policy screen under Robolectric, with AppHarness as the shared host and
 * StubServer behind the app. Booking tests first store the user's card number, name and address in
 * preferences. They then open AreaActivity and click through five pickers in a fixed order; choose
 * waits for each picker by its title and picks the first entry. Some tests create server state
 * first through post, so the app then finds an appointment that already exists. Results are read
 * from shown views, toasts, tips, started screens and StubServer.
 */
package com.prirevio.ictc;

import static com.prirevio.ictc.AppHarness.idle;
import static com.prirevio.ictc.AppHarness.post;
import static com.prirevio.ictc.AppHarness.prefs;
import static com.prirevio.ictc.AppHarness.text;
import static com.prirevio.ictc.AppHarness.tip;
import static com.prirevio.ictc.AppHarness.waitFor;
import static com.prirevio.ictc.AppHarness.waitForStart;
import static com.prirevio.ictc.AppHarness.waitForTip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.prirevio.ictc.activity.AreaActivity;
import com.prirevio.ictc.activity.JCResultActivity;
import com.prirevio.ictc.activity.MainActivity;
import com.prirevio.ictc.activity.SampleResultActivity;
import com.prirevio.ictc.activity.ShowPraActivity;
import com.prirevio.ictc.activity.TestActivity;
import com.prirevio.ictc.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * Booking a test, the booked appointment, sample results, and the consent and policy screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Rule
    public final TestRule host = AppHarness.host();

    /**
     * Writes the card number, a name and an address with commit(), which writes synchronously, so
     * the values are stored before the activity is built. setup() has run create, start and resume
     * before the test clicks anything.
     */
    private static AreaActivity openBooking(String card) {
        prefs().edit().putString("IdNum", card).putString("idname", "测试").putString("address", "和平路1号").commit();
        return Robolectric.buildActivity(AreaActivity.class).setup().get();
    }

    /** Waits for the picker of that title and chooses its first entry; returns that entry. */
    private static String choose(String title) {
        // The picker can appear after the click has returned, so this waits until the latest alert
        // dialog is showing and carries exactly this title. An older picker with a different title
        // does not end the wait.
        waitFor(() -> {
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            return picker != null && picker.isShowing() && title.equals(String.valueOf(shadowOf(picker).getTitle()));
        });
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // getItems() yields CharSequences, so String.valueOf turns the first entry into text.
        // Index 0 assumes the picker has at least one entry; with none, the array access fails.
        String first = String.valueOf(shadowOf(picker).getItems()[0]);
        shadowOf(picker).clickOnItem(0);
        return first;
    }

    /** Chooses area, street, community, date and time in the pickers, then submits. */
    private static void bookFirstSlot(AreaActivity activity) {
        // The steps must run in this order, because each picker is offered only after the one
        // before it has been chosen, as eachStepAsksForTheOneBefore checks.
        activity.findViewById(R.id.btn_choose_city).performClick();
        choose("选择区域");
        choose("选择街道");
        String community = choose("选择社区");
        // The first date offered must be today in yyyy-MM-dd form, and the first time slot must be
        // the eight-to-nine slot, so a change in how slots are ordered fails here.
        assertEquals(LocalDate.now().toString(), choose("选择预约日期"));
        assertEquals("08:00:00~09:00:00", choose("选择预约时间"));
        // The chosen community is written onto the area button, which is where the screen shows
        // the last choice.
        assertEquals(community, text(activity.findViewById(R.id.btn_choose_area)));
        idle();
        activity.findViewById(R.id.btn_choose_tj).performClick();
    }

    @Test
    public void bookingThroughThePickersShowsTheSuccessDialog() {
        bookFirstSlot(openBooking("BOOK-1"));
        // The success dialog is recognised by the btn_gocheck view inside it; clicking that view
        // must open JCResultActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_gocheck) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gocheck).performClick();
        waitForStart(JCResultActivity.class);
    }

    @Test
    public void aSecondBookingIsRefused() throws Exception {
        // Creates an appointment for BOOK-2 on the server before the screen opens. The appoint
        // code joins a prefix, today's date with the hyphens removed (yyyyMMdd) and 1400, so it is
        // a booking for the same day.
        post("CreateAppoint", "card_no", "BOOK-2", "appoint_code", "C1001-" + LocalDate.now().toString().replace("-", "") + "-1400");
        bookFirstSlot(openBooking("BOOK-2"));
        // Because an appointment already exists, submitting still leads to JCResultActivity, but
        // the latest toast reports the refusal.
        waitForStart(JCResultActivity.class);
        assertEquals("提交失败，当前已有预约", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStepAsksForTheOneBefore() {
        AreaActivity activity = openBooking("BOOK-3");
        // Before any area is chosen, the submit, street and date buttons each answer with their
        // own tip instead of opening a picker.
        activity.findViewById(R.id.btn_choose_tj).performClick();
        waitForTip("请选择区域");
        activity.findViewById(R.id.btn_choose_street).performClick();
        waitForTip("无可选街道");
        activity.findViewById(R.id.btn_choose_date).performClick();
        waitForTip("无可选预约日期");
        activity.findViewById(R.id.btn_choose_city).performClick();
        choose("选择区域");
        choose("选择街道");
        // With area and street chosen but no community, submitting asks for the community.
        activity.findViewById(R.id.btn_choose_tj).performClick();
        waitForTip("请选择社区");
    }

    @Test
    public void theBookedAppointmentIsShownAndCancelled() throws Exception {
        // Creates the appointment on the server and keeps its id from data.id to compare after
        // cancelling. The code ends in 0900, which the screen shows as today's date followed by
        // 09:00:00.
        String id = post("CreateAppoint", "card_no", "BOOK-4", "name", "测试",
                "appoint_code", "C1002-" + LocalDate.now().toString().replace("-", "") + "-0900").getJSONObject("data").getString("id");
        prefs().edit().putString("IdNum", "BOOK-4").putString("idname", "测试").commit();
        JCResultActivity activity = Robolectric.buildActivity(JCResultActivity.class).setup().get();
        // The details layout becomes visible only once the appointment has loaded, so the field
        // checks wait for it.
        waitFor(() -> activity.findViewById(R.id.have_data_linear).getVisibility() == View.VISIBLE);
        assertEquals("预约成功", text(activity.findViewById(R.id.tv_jc_state)));
        assertEquals("BOOK-4", text(activity.findViewById(R.id.tv_jc_id_num)));
        assertEquals(LocalDate.now() + " 09:00:00", text(activity.findViewById(R.id.tv_jc_start_time)));
        // No result exists yet: the result field shows the pending text and the result layout
        // stays hidden.
        assertEquals("查询中", text(activity.findViewById(R.id.tv_jc)));
        assertEquals(View.GONE, activity.findViewById(R.id.jc_layout).getVisibility());

        activity.findViewById(R.id.btn_cancle).performClick();
        // Cancelling asks first in an alert with the cancel question as its title; the positive
        // button confirms.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消预约", String.valueOf(shadowOf(confirm).getTitle()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(MainActivity.class);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The server still lists the appointment under the same id, now with state 1, so
        // cancelling changes its state and does not remove the record.
        JSONObject booked = post("getAppoint", "card_no", "BOOK-4").getJSONObject("data").getJSONArray("myAppointList").getJSONObject(0);
        assertEquals(id, booked.getString("id"));
        assertEquals("1", booked.getString("state"));
    }

    @Test
    public void aReplyAfterTheResultScreenClosedShowsNothing() {
        prefs().edit().putString("IdNum", "BOOK-5").commit();
        // Creates and destroys the result screen right away, so any reply to its request arrives
        // after the screen is gone.
        Robolectric.buildActivity(JCResultActivity.class).create().destroy();
        // Waits until no live thread has a class name that starts with JCResultActivity's name,
        // which covers thread classes nested in it such as JCResultActivity$1. Only after that can
        // a late reply have been handled.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(JCResultActivity.class.getName())));
        idle();
        // idle() is called before the check, and no tip may have been shown for the closed screen.
        assertNull(tip());
    }


    private static SampleResultActivity openSample(String code, String status) {
        // The sample screen takes the sampling code, the send status and the contact name from
        // intent extras; the tests pass status 1 for a sent sample and 0 for one not sent.
        Intent intent = new Intent(AppHarness.app(), SampleResultActivity.class)
                .putExtra("check_code", code).putExtra("sample_status", status).putExtra("lxr", "张三");
        return Robolectric.buildActivity(SampleResultActivity.class, intent).setup().get();
    }

    @Test
    public void sampleResultIsSubmitted() {
        SampleResultActivity activity = openSample("S0001", "1");
        assertEquals("张三", text(activity.findViewById(R.id.tv_contant)));
        // Choosing radio_yin and submitting returns to MainActivity and stores result 1 for S0001
        // on StubServer.
        activity.findViewById(R.id.radio_yin).performClick();
        activity.findViewById(R.id.btn_tj).performClick();
        waitForStart(MainActivity.class);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", StubServer.sampleResult("S0001"));
    }

    @Test
    public void sampleResultRules() {
        // With status 0 the submit button is hidden and the status line shows the not-sent text.
        SampleResultActivity notSent = openSample("S0002", "0");
        assertEquals(View.GONE, notSent.findViewById(R.id.btn_tj).getVisibility());
        assertEquals("送检状态:未送检", text(notSent.findViewById(R.id.tv_sample_status)));

        // StubServer does not know S9999. Submitting first asks for a result choice; with
        // radio_yang chosen, it then reports that the code does not exist.
        SampleResultActivity unknown = openSample("S9999", "1");
        unknown.findViewById(R.id.btn_tj).performClick();
        waitForTip("请选择检测结果");
        unknown.findViewById(R.id.radio_yang).performClick();
        unknown.findViewById(R.id.btn_tj).performClick();
        waitForTip("采样码不存在");
    }

    @Test
    public void consentDialogChain() {
        // setup() on TestActivity shows the policy dialog at once, and its text contains the
        // policy title.
        Robolectric.buildActivity(TestActivity.class).setup();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(text(policy.findViewById(R.id.tv_test)).contains("《权限隐私政策》"));
        // Each refusal opens a new latest dialog: refusing the first opens a second, refusing that
        // opens a third, and agreeing in the third brings up a dialog with btn_agree.
        policy.findViewById(R.id.btn_unagree).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        refused.findViewById(R.id.btn_unagree_two).performClick();
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(last.findViewById(R.id.btn_unagree_one) != null);
        last.findViewById(R.id.btn_agree_one).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        // The first policy dialog is no longer showing; the dialog brought back is a different one
        // that is showing.
        assertTrue(!policy.isShowing() && again.isShowing());
        again.findViewById(R.id.btn_agree).performClick();
        // Agreeing leaves none of the dialogs shown during the test still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void policyScreenShowsThePolicyPage() {
        ShowPraActivity activity = Robolectric.buildActivity(ShowPraActivity.class).setup().get();
        // ShowPraActivity places a WebView as the first child of the content view; opened with no
        // praflag extra, it loads the privacy-policy page.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://policy.example/subsidy/#/privacy-policy", shadowOf(page).getLastLoadedUrl());
    }
}
