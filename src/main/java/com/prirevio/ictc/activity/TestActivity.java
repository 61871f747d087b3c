/*
 * Shows a chain of consent dialogs that cannot be cancelled, over a login layout. show() builds
 * the main dialog, whose text has a tappable orange span between bracket marks; tapping it hides
 * the text and loads a policy page in an embedded WebView, with a back button to return to the
 * text. Declining moves to showOne, declining again to showTwo, and declining there calls
 * ExitAppUtils exit, while agreeing at either later step goes back to show(). All three methods
 * share mDialog, and each cancels the current dialog before creating its own, so only one of them
 * is open at a time.
 */
package com.prirevio.ictc.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirevio.ictc.R;
import com.prirevio.ictc.utils.ExitAppUtils;

public class TestActivity extends BaseActivity{

    /**
     * The dialog now on screen; agreeing in the main dialog cancels it and sets it to null, which
     * ends the chain.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_login_activity);
        ButterKnife.bind(this);
        show();
    }

    private void show() {
        if (mDialog != null){
            mDialog.cancel();
            mDialog = null;
        }
        View dialogView = LayoutInflater.from(TestActivity.this).inflate(R.layout.privacy_dialog, null);
        TextView tvTest = dialogView.findViewById(R.id.tv_test);
        Button btnAgree = dialogView.findViewById(R.id.btn_agree);
        Button btnUnagree = dialogView.findViewById(R.id.btn_unagree);
        // The scroll view holding the text and the WebView swap visibility: the text shows first,
        // and the WebView and back button appear only once a page has finished loading.
        final ScrollView scrollView = dialogView.findViewById(R.id.privacy_layout);
        final WebView webView = dialogView.findViewById(R.id.pricacy_web);
        final ImageButton imageButton = dialogView.findViewById(R.id.ima_priva_back);
        // 返回按钮
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                imageButton.setVisibility(View.GONE);
            }
        });
        // 同意
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing only closes the dialog and stores nothing here, so the next onCreate
                // shows it again.
                mDialog.cancel();
                mDialog = null;
            }
        });
        // 不同意
        btnUnagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOne();
            }
        });
        SpannableStringBuilder style = new SpannableStringBuilder(privacyText);
        // 设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                scrollView.setVisibility(View.GONE);
                // Each tap on the span reapplies these settings and installs a new WebViewClient.
                WebSettings webSetting = webView.getSettings();
                webSetting.setJavaScriptEnabled(true);
                webSetting.setDomStorageEnabled(true);
                webSetting.setAppCacheEnabled(true);
                webView.loadUrl("https://policy.example/subsidy/#/privacy-policy");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The WebView becomes visible only after the page finishes, and the text
                        // is already hidden, so the dialog shows neither while the page loads.
                        imageButton.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline and skips the default link color; the orange comes
                // from the separate ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        };
        // The span runs from the first 《 to the last 》 inclusive, hence the + 1 on the exclusive
        // end; privacyText must contain both marks or indexOf returns -1 and setSpan throws.
        style.setSpan(clickableSpan, privacyText.indexOf("《"), privacyText.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F24")), privacyText.indexOf("《"), privacyText.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        tvTest.setMovementMethod(LinkMovementMethod.getInstance());
        tvTest.setText(style);
        mDialog = new Dialog(TestActivity.this, R.style.MyDialogStyle);
        mDialog.setContentView(dialogView);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Both sizes come from dimension resources in whole pixels; getDimensionPixelSize rounds
        // while getDimensionPixelOffset truncates.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_500);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_300);
        dialogWindow.setAttributes(layoutParams);
        // Neither back nor an outside touch closes the dialog, so the user must press one of its
        // buttons.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Last step of the chain: agreeing returns to the main dialog, and declining calls
     * ExitAppUtils exit.
     */
    private void showTwo(){
        if (mDialog != null){
            mDialog.cancel();
            mDialog = null;
        }
        View dialogView = LayoutInflater.from(TestActivity.this).inflate(R.layout.unagree, null);
        Button btnAgreeOne = dialogView.findViewById(R.id.btn_agree_one);
        Button btnUnagreeOne = dialogView.findViewById(R.id.btn_unagree_one);
        // 同意
        btnAgreeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
        // 不同意
        btnUnagreeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitAppUtils.getInstance().exit();
            }
        });
        mDialog = new Dialog(TestActivity.this, R.style.MyDialogStyle);
        mDialog.setContentView(dialogView);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_100);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_300);
        dialogWindow.setAttributes(layoutParams);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Shown after declining the main dialog: agreeing returns to show(), and declining goes on to
     * showTwo.
     */
    private void showOne(){
        if (mDialog != null){
            mDialog.cancel();
            mDialog = null;
        }
        View dialogView = LayoutInflater.from(TestActivity.this).inflate(R.layout.unagree_dialog, null);
        Button btnAgreeTwo = dialogView.findViewById(R.id.btn_agree_two);
        Button btnUnagreeTwo = dialogView.findViewById(R.id.btn_unagree_two);
        // 同意
        btnAgreeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
        // 不同意
        btnUnagreeTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTwo();
            }
        });
        mDialog = new Dialog(TestActivity.this, R.style.MyDialogStyle);
        mDialog.setContentView(dialogView);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The three dialogs share one width and differ only in height, taken from separate
        // dimension resources.
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_200);
        layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_300);
        dialogWindow.setAttributes(layoutParams);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Text of the main dialog; the span bounds are computed from its 《 and 》 marks, so any edit
     * must keep both.
     */
    String privacyText = "尊敬的用户，感谢您对盛事通一直以来的支持和信任！我们根据最新的监管要求更新了盛事通《权限隐私政策》,特向您说明如下:";

}
