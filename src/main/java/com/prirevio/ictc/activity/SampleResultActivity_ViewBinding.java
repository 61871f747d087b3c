/*
 * Connects SampleResultActivity's annotated fields and its onClick method to the views of its
 * layout. The one-argument constructor uses the window's decor view as the search root, and the
 * two-argument constructor looks up each view by id, checks its type, stores it in the activity
 * field, and gives the back image and the submit button debounced listeners that call onClick.
 * unbind undoes all of this once, clearing every field and both listeners, and throws if it is
 * called again.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;

public class SampleResultActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private SampleResultActivity target;

  /**
   * The back and submit views are kept here so unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View imaBackView;

  private View btnTjView;

  public SampleResultActivity_ViewBinding(SampleResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SampleResultActivity_ViewBinding(final SampleResultActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout change that drops or retypes one of these views fails at bind time.
    target.linearRadio = Utils.findRequiredViewAsType(source, R.id.linear_radio, "field 'linearRadio'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ima_back, "field 'imaBack' and method 'onClick'");
    target.imaBack = Utils.castView(view, R.id.ima_back, "field 'imaBack'", ImageView.class);
    imaBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, which limits double taps on back and on
    // submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWebviewTitle = Utils.findRequiredViewAsType(source, R.id.tv_webview_title, "field 'tvWebviewTitle'", TextView.class);
    target.imaReload = Utils.findRequiredViewAsType(source, R.id.ima_reload, "field 'imaReload'", ImageButton.class);
    target.tvSampleStatus = Utils.findRequiredViewAsType(source, R.id.tv_sample_status, "field 'tvSampleStatus'", TextView.class);
    target.tvContant = Utils.findRequiredViewAsType(source, R.id.tv_contant, "field 'tvContant'", TextView.class);
    target.linearContant = Utils.findRequiredViewAsType(source, R.id.linear_contant, "field 'linearContant'", LinearLayout.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tvMobile'", TextView.class);
    target.linearContantMobile = Utils.findRequiredViewAsType(source, R.id.linear_contant_mobile, "field 'linearContantMobile'", LinearLayout.class);
    target.tvSampleNumber = Utils.findRequiredViewAsType(source, R.id.tv_sample_number, "field 'tvSampleNumber'", TextView.class);
    target.linearSampleNumber = Utils.findRequiredViewAsType(source, R.id.linear_sample_number, "field 'linearSampleNumber'", LinearLayout.class);
    target.tvDelivery = Utils.findRequiredViewAsType(source, R.id.tv_delivery, "field 'tvDelivery'", TextView.class);
    target.linearDelivery = Utils.findRequiredViewAsType(source, R.id.linear_delivery, "field 'linearDelivery'", LinearLayout.class);
    target.tvAgency = Utils.findRequiredViewAsType(source, R.id.tv_agency, "field 'tvAgency'", TextView.class);
    target.linearAgency = Utils.findRequiredViewAsType(source, R.id.linear_agency, "field 'linearAgency'", LinearLayout.class);
    target.radioYang = Utils.findRequiredViewAsType(source, R.id.radio_yang, "field 'radioYang'", RadioButton.class);
    target.radioYin = Utils.findRequiredViewAsType(source, R.id.radio_yin, "field 'radioYin'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.btn_tj, "field 'btnTj' and method 'onClick'");
    target.btnTj = Utils.castView(view, R.id.btn_tj, "field 'btnTj'", Button.class);
    btnTjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SampleResultActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearRadio = null;
    target.imaBack = null;
    target.tvWebviewTitle = null;
    target.imaReload = null;
    target.tvSampleStatus = null;
    target.tvContant = null;
    target.linearContant = null;
    target.tvMobile = null;
    target.linearContantMobile = null;
    target.tvSampleNumber = null;
    target.linearSampleNumber = null;
    target.tvDelivery = null;
    target.linearDelivery = null;
    target.tvAgency = null;
    target.linearAgency = null;
    target.radioYang = null;
    target.radioYin = null;
    target.btnTj = null;

    // Clearing the listeners stops these views from keeping the activity reachable through them.
    imaBackView.setOnClickListener(null);
    imaBackView = null;
    btnTjView.setOnClickListener(null);
    btnTjView = null;
  }
}
