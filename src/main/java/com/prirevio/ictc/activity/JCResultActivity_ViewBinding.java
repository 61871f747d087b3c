/*
 * Connects JCResultActivity's annotated fields and click handler to the views in its layout, and
 * undoes the link on unbind. The constructor looks up each view by id under the source view,
 * failing when a required view is absent, and stores it in the matching field. The back image and
 * the cancel button also get click listeners that forward to target.onClick. Both views are kept
 * so that unbind can remove those listeners. unbind clears every field and listener and may run
 * only once.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;
import com.wang.avi.AVLoadingIndicatorView;

public class JCResultActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a second unbind is detected.
   */
  private JCResultActivity target;

  /**
   * The back image view, kept only so that unbind can detach its listener.
   */
  private View view2131230931;

  /**
   * The cancel button, kept for the same reason.
   */
  private View view2131230817;

  /**
   * Uses the window's decor view as the search root, so it needs setContentView to have run first,
   * as onCreate does before binding.
   */
  public JCResultActivity_ViewBinding(JCResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public JCResultActivity_ViewBinding(final JCResultActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails here if the id is absent, and the message names the field and the
    // method; castView then checks that the view is an ImageView.
    view = Utils.findRequiredView(source, R.id.ima_back, "field 'imaBack' and method 'onClick'");
    target.imaBack = Utils.castView(view, R.id.ima_back, "field 'imaBack'", ImageView.class);
    view2131230931 = view;
    // DebouncingOnClickListener suppresses clicks that come in quick succession, so a rapid second
    // tap may not reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWebviewTitle = Utils.findRequiredViewAsType(source, R.id.tv_webview_title, "field 'tvWebviewTitle'", TextView.class);
    target.imaReload = Utils.findRequiredViewAsType(source, R.id.ima_reload, "field 'imaReload'", ImageButton.class);
    // Bound as a plain View, so no type check is made.
    target.jvView = Utils.findRequiredView(source, R.id.jv_view, "field 'jvView'");
    target.jcAvl = Utils.findRequiredViewAsType(source, R.id.jc_avl, "field 'jcAvl'", AVLoadingIndicatorView.class);
    target.tvJc = Utils.findRequiredViewAsType(source, R.id.tv_jc, "field 'tvJc'", TextView.class);
    target.jcLayout = Utils.findRequiredViewAsType(source, R.id.jc_layout, "field 'jcLayout'", RelativeLayout.class);
    target.imageNohave = Utils.findRequiredViewAsType(source, R.id.image_nohave, "field 'imageNohave'", ImageView.class);
    target.noHavaDataLinear = Utils.findRequiredViewAsType(source, R.id.no_hava_data_linear, "field 'noHavaDataLinear'", RelativeLayout.class);
    target.successLinear = Utils.findRequiredViewAsType(source, R.id.success_linear, "field 'successLinear'", LinearLayout.class);
    target.tvJcName = Utils.findRequiredViewAsType(source, R.id.tv_jc_name, "field 'tvJcName'", TextView.class);
    target.nameLinear = Utils.findRequiredViewAsType(source, R.id.name_linear, "field 'nameLinear'", LinearLayout.class);
    target.tvJcIdNum = Utils.findRequiredViewAsType(source, R.id.tv_jc_id_num, "field 'tvJcIdNum'", TextView.class);
    target.idLinear = Utils.findRequiredViewAsType(source, R.id.id_linear, "field 'idLinear'", LinearLayout.class);
    target.tvJcState = Utils.findRequiredViewAsType(source, R.id.tv_jc_state, "field 'tvJcState'", TextView.class);
    target.stateLinear = Utils.findRequiredViewAsType(source, R.id.state_linear, "field 'stateLinear'", LinearLayout.class);
    target.tvMaddress = Utils.findRequiredViewAsType(source, R.id.tv_maddress, "field 'tvMaddress'", TextView.class);
    target.tvJcCheckAddress = Utils.findRequiredViewAsType(source, R.id.tv_jc_check_address, "field 'tvJcCheckAddress'", TextView.class);
    target.checkAddressLinear = Utils.findRequiredViewAsType(source, R.id.check_address_linear, "field 'checkAddressLinear'", RelativeLayout.class);
    target.tvJcApotime = Utils.findRequiredViewAsType(source, R.id.tv_jc_apotime, "field 'tvJcApotime'", TextView.class);
    target.sqLinear = Utils.findRequiredViewAsType(source, R.id.sq_linear, "field 'sqLinear'", LinearLayout.class);
    target.tvJcStartTime = Utils.findRequiredViewAsType(source, R.id.tv_jc_start_time, "field 'tvJcStartTime'", TextView.class);
    target.startLinear = Utils.findRequiredViewAsType(source, R.id.start_linear, "field 'startLinear'", LinearLayout.class);
    target.tvJcEndTime = Utils.findRequiredViewAsType(source, R.id.tv_jc_end_time, "field 'tvJcEndTime'", TextView.class);
    target.endLinear = Utils.findRequiredViewAsType(source, R.id.end_linear, "field 'endLinear'", LinearLayout.class);
    // Same lookup, cast and listener pattern as the back image, for the cancel button.
    view = Utils.findRequiredView(source, R.id.btn_cancle, "field 'btnCancle' and method 'onClick'");
    target.btnCancle = Utils.castView(view, R.id.btn_cancle, "field 'btnCancle'", Button.class);
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.haveDataLinear = Utils.findRequiredViewAsType(source, R.id.have_data_linear, "field 'haveDataLinear'", RelativeLayout.class);
    target.jcresultReleative = Utils.findRequiredViewAsType(source, R.id.jcresult_releative, "field 'jcresultReleative'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    JCResultActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity holds no views after unbind.
    target.imaBack = null;
    target.tvWebviewTitle = null;
    target.imaReload = null;
    target.jvView = null;
    target.jcAvl = null;
    target.tvJc = null;
    target.jcLayout = null;
    target.imageNohave = null;
    target.noHavaDataLinear = null;
    target.successLinear = null;
    target.tvJcName = null;
    target.nameLinear = null;
    target.tvJcIdNum = null;
    target.idLinear = null;
    target.tvJcState = null;
    target.stateLinear = null;
    target.tvMaddress = null;
    target.tvJcCheckAddress = null;
    target.checkAddressLinear = null;
    target.tvJcApotime = null;
    target.sqLinear = null;
    target.tvJcStartTime = null;
    target.startLinear = null;
    target.tvJcEndTime = null;
    target.endLinear = null;
    target.btnCancle = null;
    target.haveDataLinear = null;
    target.jcresultReleative = null;

    // Removes the listeners that forward to target.onClick, so the views no longer call into the
    // activity.
    view2131230931.setOnClickListener(null);
    view2131230931 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;
  }
}
