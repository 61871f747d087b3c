/*
 * Connects MobileActivity to its layout. The constructor looks up each view by id, stores it in
 * the activity's fields, and sends clicks on the two buttons and the back view to onClick; unbind
 * undoes all of this.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;

public class MobileActivity_ViewBinding implements Unbinder {
  private MobileActivity target;

  private View getVercodeView;
  private View nextView;
  private View backView;

  /**
   * Uses the window's decor view as the root, so the content view must already be set, as onCreate
   * does before binding.
   */
  public MobileActivity_ViewBinding(MobileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MobileActivity_ViewBinding(final MobileActivity target, View source) {
    this.target = target;

    // A required lookup fails with an error naming the field when the id is missing from the
    // layout or the view has another type.
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    target.etVercode = Utils.findRequiredViewAsType(source, R.id.et_vercode, "field 'etVercode'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_getvercode, "field 'btnGetvercode' and method 'onClick'");
    target.btnGetvercode = Utils.castView(view, R.id.btn_getvercode, "field 'btnGetvercode'", Button.class);
    getVercodeView = view;
    // The debouncing listener drops a click that arrives before the re-enable posted after the
    // previous click has run. Otherwise it passes the clicked view to onClick, whose id selects
    // the case.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mobileLayoutTwo = Utils.findRequiredViewAsType(source, R.id.mobile_layout_two, "field 'mobileLayoutTwo'", RelativeLayout.class);
    // mobile_back has no field in the activity; only its view is kept here, so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.mobile_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MobileActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMobile = null;
    target.etVercode = null;
    target.btnGetvercode = null;
    target.btnNext = null;
    target.mobileLayoutTwo = null;

    // Removing the listeners stops the views from holding references back to the activity.
    getVercodeView.setOnClickListener(null);
    getVercodeView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
