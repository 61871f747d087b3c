/*
 * Binds CheckResultActivity's result list, the image and layouts for the empty and populated
 * states, the title and check texts and a back image into the activity's fields. Only the back
 * image gets a click listener, which forwards debounced clicks to the activity's onClick. That
 * makes it the only view unbind has to detach. The one-argument constructor searches the window's
 * decor view, and unbind can run only once before it throws.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;

public class CheckResultActivity_ViewBinding implements Unbinder {
  private CheckResultActivity target;

  private View imaBackView;

  public CheckResultActivity_ViewBinding(CheckResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CheckResultActivity_ViewBinding(final CheckResultActivity target, View source) {
    this.target = target;

    View view;
    // viewResult is stored as a plain View, so this lookup applies no class check. The typed
    // lookups below throw if the layout's view is not the field's class.
    target.viewResult = Utils.findRequiredView(source, R.id.view_result, "field 'viewResult'");
    target.imageNohave = Utils.findRequiredViewAsType(source, R.id.image_nohave, "field 'imageNohave'", ImageView.class);
    target.releativeNohave = Utils.findRequiredViewAsType(source, R.id.releative_nohave, "field 'releativeNohave'", RelativeLayout.class);
    target.resultList = Utils.findRequiredViewAsType(source, R.id.result_list, "field 'resultList'", ListView.class);
    target.releativeValue = Utils.findRequiredViewAsType(source, R.id.releative_value, "field 'releativeValue'", RelativeLayout.class);
    // The back image is fetched as a View and cast in a separate step. That lets the same
    // reference be saved for unbind and given the click listener.
    view = Utils.findRequiredView(source, R.id.ima_back, "field 'imaBack' and method 'onClick'");
    target.imaBack = Utils.castView(view, R.id.ima_back, "field 'imaBack'", ImageView.class);
    imaBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWebviewTitle = Utils.findRequiredViewAsType(source, R.id.tv_webview_title, "field 'tvWebviewTitle'", TextView.class);
    target.tvCheck = Utils.findRequiredViewAsType(source, R.id.tv_check, "field 'tvCheck'", TextView.class);
    target.checkLayout = Utils.findRequiredViewAsType(source, R.id.check_layout, "field 'checkLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CheckResultActivity target = this.target;
    // A null target means unbind has already run. Throwing here stops the listener removal below
    // from dereferencing imaBackView, which is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewResult = null;
    target.imageNohave = null;
    target.releativeNohave = null;
    target.resultList = null;
    target.releativeValue = null;
    target.imaBack = null;
    target.tvWebviewTitle = null;
    target.tvCheck = null;
    target.checkLayout = null;

    imaBackView.setOnClickListener(null);
    imaBackView = null;
  }
}
