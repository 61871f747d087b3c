/*
 * Connects MainActivity's layout to its fields: the constructor finds each required view by id,
 * casts it into the matching activity field, and sends clicks on the back and reload views to the
 * activity's onClick. unbind then nulls those fields and detaches both listeners. A binding can be
 * unbound only once.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;
import com.prirevio.ictc.view.MyWebView;

/**
 * Binds the page host's views; the back and reload images go to the activity's onClick.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Untyped copies of the two clickable views, kept so unbind can still detach their listeners
   * after it nulls the activity's typed fields.
   */
  private View imaBackView;
  private View imaReloadView;

  public MainActivity_ViewBinding(MainActivity target) {
    // Lookups start from the window's decor view, so the activity's content view must already be
    // set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Throws instead of returning null when the id is absent from the layout; the description text
    // only feeds that error message.
    view = Utils.findRequiredView(source, R.id.ima_back, "field 'imaBack' and method 'onClick'");
    target.imaBack = Utils.castView(view, R.id.ima_back, "field 'imaBack'", ImageView.class);
    imaBackView = view;
    // ButterKnife's debouncing listener ignores further clicks on any bound view until the main
    // looper runs its posted re-enable, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ima_reload, "field 'imaReload' and method 'onClick'");
    target.imaReload = Utils.castView(view, R.id.ima_reload, "field 'imaReload'", ImageButton.class);
    imaReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views get no click handler; each lookup also fails if the view found under the id is
    // not of the named class.
    target.mainRefresh = Utils.findRequiredViewAsType(source, R.id.main_refresh, "field 'mainRefresh'", SwipeRefreshLayout.class);
    target.mainWebview = Utils.findRequiredViewAsType(source, R.id.main_webview, "field 'mainWebview'", MyWebView.class);
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.titileLinear = Utils.findRequiredViewAsType(source, R.id.titile_linear, "field 'titileLinear'", RelativeLayout.class);
    target.warnLayout = Utils.findRequiredViewAsType(source, R.id.warn_layout, "field 'warnLayout'", RelativeLayout.class);
    target.tvWebviewTitle = Utils.findRequiredViewAsType(source, R.id.tv_webview_title, "field 'tvWebviewTitle'", TextView.class);
    target.tvVb = Utils.findRequiredViewAsType(source, R.id.tv_vb, "field 'tvVb'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call to unbind lands here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imaBack = null;
    target.imaReload = null;
    target.mainRefresh = null;
    target.mainWebview = null;
    target.progressbar = null;
    target.titileLinear = null;
    target.warnLayout = null;
    target.tvWebviewTitle = null;
    target.tvVb = null;

    // Detaching stops clicks on views that are still on screen from calling into an activity whose
    // fields are now null.
    imaBackView.setOnClickListener(null);
    imaBackView = null;
    imaReloadView.setOnClickListener(null);
    imaReloadView = null;
  }
}
