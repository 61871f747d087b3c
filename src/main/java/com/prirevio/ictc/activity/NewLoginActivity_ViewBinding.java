/*
 * Connects NewLoginActivity's layout to its fields. Both text inputs, the checkbox and the warning
 * text are only looked up and cast. The code, login and WeChat buttons also send clicks to the
 * activity's single onClick, which receives the clicked view. unbind clears the fields and the
 * listeners, and it may run only once.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;

/**
 * Binds the login screen's views; the code, login and WeChat buttons go to the activity's onClick.
 */
public class NewLoginActivity_ViewBinding implements Unbinder {
  private NewLoginActivity target;

  /**
   * Raw references to the three clickable views; unbind uses them only to remove their listeners.
   */
  private View btnGetVifView;
  private View btnNewLoginView;
  private View btnNewWxloginView;

  public NewLoginActivity_ViewBinding(NewLoginActivity target) {
    // This constructor must run after setContentView, because the search starts at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NewLoginActivity_ViewBinding(final NewLoginActivity target, View source) {
    this.target = target;

    View view;
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.et_mobile, "field 'etMobile'", EditText.class);
    target.etPhoneVif = Utils.findRequiredViewAsType(source, R.id.et_phone_vif, "field 'etPhoneVif'", EditText.class);
    // A required lookup: a layout without btn_get_vif makes binding throw, with the quoted
    // description in the message.
    view = Utils.findRequiredView(source, R.id.btn_get_vif, "field 'btnGetVif' and method 'onClick'");
    target.btnGetVif = Utils.castView(view, R.id.btn_get_vif, "field 'btnGetVif'", Button.class);
    btnGetVifView = view;
    // Debounced: after one click, ButterKnife ignores clicks on all bound views until the main
    // looper runs its reset, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_new_login, "field 'btnNewLogin' and method 'onClick'");
    target.btnNewLogin = Utils.castView(view, R.id.btn_new_login, "field 'btnNewLogin'", Button.class);
    btnNewLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_new_wxlogin, "field 'btnNewWxlogin' and method 'onClick'");
    target.btnNewWxlogin = Utils.castView(view, R.id.btn_new_wxlogin, "field 'btnNewWxlogin'", Button.class);
    btnNewWxloginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cast checks the type, so a view with this id that is not a CheckBox fails the binding.
    target.mcheckbox = Utils.findRequiredViewAsType(source, R.id.mcheckbox, "field 'mcheckbox'", CheckBox.class);
    target.tvNewLoginWarn = Utils.findRequiredViewAsType(source, R.id.tv_new_login_warn, "field 'tvNewLoginWarn'", TextView.class);
  }

  @Override
  public void unbind() {
    NewLoginActivity target = this.target;
    // Unbinding a second time throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMobile = null;
    target.etPhoneVif = null;
    target.btnGetVif = null;
    target.btnNewLogin = null;
    target.btnNewWxlogin = null;
    target.mcheckbox = null;
    target.tvNewLoginWarn = null;

    // Listeners are removed after the fields are nulled; the raw view references still reach the
    // views.
    btnGetVifView.setOnClickListener(null);
    btnGetVifView = null;
    btnNewLoginView.setOnClickListener(null);
    btnNewLoginView = null;
    btnNewWxloginView.setOnClickListener(null);
    btnNewWxloginView = null;
  }
}
