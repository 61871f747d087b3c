/*
 * Binds CheckIdActivity's back button, ID-number input, login button, warning text and a layout
 * into the activity's fields. Clicks on the back and login buttons pass through debounced
 * listeners to the activity's onClick. A lookup throws, naming the field, when an id is missing or
 * the view has the wrong type. unbind nulls the fields and detaches both listeners, and calling it
 * a second time throws.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;

public class CheckIdActivity_ViewBinding implements Unbinder {
  private CheckIdActivity target;

  /**
   * Kept so that unbind can detach the listeners after it has already nulled the activity's idBack
   * and btnIdLogin fields.
   */
  private View idBackView;
  private View btnIdLoginView;

  public CheckIdActivity_ViewBinding(CheckIdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source must contain every bound id. The first missing id aborts the constructor, which leaves
   * the fields assigned before it set and the ones after it untouched.
   */
  public CheckIdActivity_ViewBinding(final CheckIdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.id_back, "field 'idBack' and method 'onClick'");
    target.idBack = Utils.castView(view, R.id.id_back, "field 'idBack'", ImageButton.class);
    idBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.idLayoutTwo = Utils.findRequiredViewAsType(source, R.id.id_layout_two, "field 'idLayoutTwo'", RelativeLayout.class);
    target.etIdnum = Utils.findRequiredViewAsType(source, R.id.et_idnum, "field 'etIdnum'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_id_login, "field 'btnIdLogin' and method 'onClick'");
    target.btnIdLogin = Utils.castView(view, R.id.btn_id_login, "field 'btnIdLogin'", Button.class);
    btnIdLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvIdwarn = Utils.findRequiredViewAsType(source, R.id.tv_idwarn, "field 'tvIdwarn'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckIdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind throw instead of repeating the
    // work.
    this.target = null;

    target.idBack = null;
    target.idLayoutTwo = null;
    target.etIdnum = null;
    target.btnIdLogin = null;
    target.tvIdwarn = null;

    idBackView.setOnClickListener(null);
    idBackView = null;
    btnIdLoginView.setOnClickListener(null);
    btnIdLoginView = null;
  }
}
