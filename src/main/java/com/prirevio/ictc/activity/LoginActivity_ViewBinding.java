/*
 * Connects LoginActivity's tvLoginWarn field to its view and routes clicks from both login
 * controls to the activity's onClick through debouncing listeners. unbind reverses all of this and
 * may run only once.
 */
package com.prirevio.ictc.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prirevio.ictc.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * Keeps the clicked views so unbind can detach their listeners.
     */
    private View view2131230833;
    private View view2131230986;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set, as onCreate
        // does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // A missing id fails here, and the description string identifies the field or method in
        // the error.
        target.tvLoginWarn = Utils.findRequiredViewAsType(source, R.id.tv_login_warn, "field 'tvLoginWarn'", TextView.class);
        view = Utils.findRequiredView(source, R.id.mobile_login_layout, "method 'onClick'");
        view2131230986 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_wechat_login, "method 'onClick'");
        view2131230833 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // The target is cleared below, so a second unbind call is rejected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLoginWarn = null;

        view2131230986.setOnClickListener(null);
        view2131230986 = null;
        view2131230833.setOnClickListener(null);
        view2131230833 = null;
    }
}
