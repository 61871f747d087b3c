/*
 * Binds AreaActivity's layout views into the activity's fields using ButterKnife helpers, and
 * sends clicks on the back image and the six choose buttons to the activity's single onClick. The
 * constructor looks up each view by id under a root view and checks it against the field's type.
 * For each clickable view it also keeps a private reference, so that unbind can later detach that
 * view's listener. unbind clears every bound field and listener, and a second call throws.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;
import com.wang.avi.AVLoadingIndicatorView;

public class AreaActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind runs. Setting it to null marks the binding as cleared, and unbind checks for
   * that null to reject a repeat call.
   */
  private AreaActivity target;

  /**
   * These raw references to the clickable views are kept apart from the activity's own fields.
   * unbind nulls the activity's fields first, so it relies on these copies to remove the listeners
   * afterwards.
   */
  private View imaBackView;
  private View btnChooseCityView;
  private View btnChooseStreetView;
  private View btnChooseAreaView;
  private View btnChooseDateView;
  private View btnChooseTimeView;
  private View btnChooseTjView;

  /**
   * Uses the window's decor view as the root, so every lookup searches the whole activity
   * hierarchy. The content view must already be set on the window, or the required lookups fail.
   */
  public AreaActivity_ViewBinding(AreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AreaActivity_ViewBinding(final AreaActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the id is absent under source.
    // castView then throws if the view is not an ImageView, so a layout change surfaces here
    // instead of at first use.
    view = Utils.findRequiredView(source, R.id.ima_back, "field 'imaBack' and method 'onClick'");
    target.imaBack = Utils.castView(view, R.id.ima_back, "field 'imaBack'", ImageView.class);
    imaBackView = view;
    // The debouncing listener ignores a repeat click that arrives before the first one is handled.
    // All clickable views share target.onClick, which receives the clicked view and must tell them
    // apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWebviewTitle = Utils.findRequiredViewAsType(source, R.id.tv_webview_title, "field 'tvWebviewTitle'", TextView.class);
    target.imaReload = Utils.findRequiredViewAsType(source, R.id.ima_reload, "field 'imaReload'", ImageButton.class);
    // mview is bound as a plain View, so this lookup fails only on a missing id and applies no
    // class check.
    target.mview = Utils.findRequiredView(source, R.id.mview, "field 'mview'");
    target.areaAvi = Utils.findRequiredViewAsType(source, R.id.area_avi, "field 'areaAvi'", AVLoadingIndicatorView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    target.areaWarnLayout = Utils.findRequiredViewAsType(source, R.id.area_warn_layout, "field 'areaWarnLayout'", RelativeLayout.class);
    // Every choose button follows the same sequence: a required lookup, a cast to Button, saving
    // the reference for unbind, and a debounced forward to onClick.
    view = Utils.findRequiredView(source, R.id.btn_choose_city, "field 'btnChooseCity' and method 'onClick'");
    target.btnChooseCity = Utils.castView(view, R.id.btn_choose_city, "field 'btnChooseCity'", Button.class);
    btnChooseCityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_choose_street, "field 'btnChooseStreet' and method 'onClick'");
    target.btnChooseStreet = Utils.castView(view, R.id.btn_choose_street, "field 'btnChooseStreet'", Button.class);
    btnChooseStreetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_choose_area, "field 'btnChooseArea' and method 'onClick'");
    target.btnChooseArea = Utils.castView(view, R.id.btn_choose_area, "field 'btnChooseArea'", Button.class);
    btnChooseAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_choose_date, "field 'btnChooseDate' and method 'onClick'");
    target.btnChooseDate = Utils.castView(view, R.id.btn_choose_date, "field 'btnChooseDate'", Button.class);
    btnChooseDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_choose_time, "field 'btnChooseTime' and method 'onClick'");
    target.btnChooseTime = Utils.castView(view, R.id.btn_choose_time, "field 'btnChooseTime'", Button.class);
    btnChooseTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_choose_tj, "field 'btnChooseTj' and method 'onClick'");
    target.btnChooseTj = Utils.castView(view, R.id.btn_choose_tj, "field 'btnChooseTj'", Button.class);
    btnChooseTjView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies the target into a local before nulling the field. The clearing below can still reach
    // the activity, while any later call sees null and throws.
    AreaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imaBack = null;
    target.tvWebviewTitle = null;
    target.imaReload = null;
    target.mview = null;
    target.areaAvi = null;
    target.tvArea = null;
    target.areaWarnLayout = null;
    target.btnChooseCity = null;
    target.btnChooseStreet = null;
    target.btnChooseArea = null;
    target.btnChooseDate = null;
    target.btnChooseTime = null;
    target.btnChooseTj = null;

    // Removing each listener drops the anonymous listener object, which holds the activity through
    // the captured final target. Nulling the view field then releases the view itself.
    imaBackView.setOnClickListener(null);
    imaBackView = null;
    btnChooseCityView.setOnClickListener(null);
    btnChooseCityView = null;
    btnChooseStreetView.setOnClickListener(null);
    btnChooseStreetView = null;
    btnChooseAreaView.setOnClickListener(null);
    btnChooseAreaView = null;
    btnChooseDateView.setOnClickListener(null);
    btnChooseDateView = null;
    btnChooseTimeView.setOnClickListener(null);
    btnChooseTimeView = null;
    btnChooseTjView.setOnClickListener(null);
    btnChooseTjView = null;
  }
}
