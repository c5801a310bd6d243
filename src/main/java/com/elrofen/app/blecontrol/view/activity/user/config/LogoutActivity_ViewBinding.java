/*
 * Binds LogoutActivity's sixteen view fields from a layout root. It routes clicks on five of them
 * (ivBack, btnLogout, btnConfirm, tvRetrySend, btnRetryLogin) to the activity's single onViewClick
 * method. The constructor looks up each id under the source view, casts it to the field's widget
 * type and stores it on the target. Each clickable view is also kept in a private field so unbind
 * can detach its listener later. Construct it once the activity's content is in place, and call
 * unbind at most once, since a second call throws IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class LogoutActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private LogoutActivity target;

  /**
   * These five fields keep the clickable views only so unbind can remove their listeners, because
   * by then the activity's own fields have been cleared and no longer point at them.
   */
  private View view7f09019f;

  private View view7f090078;

  private View view7f090076;

  private View view7f090516;

  private View view7f09007b;

  public LogoutActivity_ViewBinding(LogoutActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public LogoutActivity_ViewBinding(final LogoutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception instead of returning null when the id is absent,
    // and the quoted text names the field and method in that message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f09019f = view;
    // Each clickable view gets its own debouncing listener, but all of them call the same
    // target.onViewClick, which has to tell the views apart by the clicked view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // Views without a click handler are found and cast in one step.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlLogoutTips = Utils.findRequiredViewAsType(source, R.id.rl_logout_tips, "field 'rlLogoutTips'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'btnLogout' and method 'onViewClick'");
    target.btnLogout = Utils.castView(view, R.id.btn_logout, "field 'btnLogout'", Button.class);
    view7f090078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.rlInputCode = Utils.findRequiredViewAsType(source, R.id.rl_input_code, "field 'rlInputCode'", RelativeLayout.class);
    target.tvSendContent = Utils.findRequiredViewAsType(source, R.id.tv_send_content, "field 'tvSendContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    view7f090076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // The six code boxes are bound one per field, so the activity sees them as six separate
    // EditTexts.
    target.etCode1 = Utils.findRequiredViewAsType(source, R.id.et_code1, "field 'etCode1'", EditText.class);
    target.etCode2 = Utils.findRequiredViewAsType(source, R.id.et_code2, "field 'etCode2'", EditText.class);
    target.etCode3 = Utils.findRequiredViewAsType(source, R.id.et_code3, "field 'etCode3'", EditText.class);
    target.etCode4 = Utils.findRequiredViewAsType(source, R.id.et_code4, "field 'etCode4'", EditText.class);
    target.etCode5 = Utils.findRequiredViewAsType(source, R.id.et_code5, "field 'etCode5'", EditText.class);
    target.etCode6 = Utils.findRequiredViewAsType(source, R.id.et_code6, "field 'etCode6'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_retry_send, "field 'tvRetrySend' and method 'onViewClick'");
    target.tvRetrySend = Utils.castView(view, R.id.tv_retry_send, "field 'tvRetrySend'", TextView.class);
    view7f090516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.rlLogoutResult = Utils.findRequiredViewAsType(source, R.id.rl_logout_result, "field 'rlLogoutResult'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_retry_login, "field 'btnRetryLogin' and method 'onViewClick'");
    target.btnRetryLogin = Utils.castView(view, R.id.btn_retry_login, "field 'btnRetryLogin'", Button.class);
    view7f09007b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LogoutActivity target = this.target;
    // Checking and clearing target first makes a repeated unbind fail at once instead of nulling
    // the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the bound views.
    target.ivBack = null;
    target.tvTitle = null;
    target.rlLogoutTips = null;
    target.btnLogout = null;
    target.rlInputCode = null;
    target.tvSendContent = null;
    target.btnConfirm = null;
    target.etCode1 = null;
    target.etCode2 = null;
    target.etCode3 = null;
    target.etCode4 = null;
    target.etCode5 = null;
    target.etCode6 = null;
    target.tvRetrySend = null;
    target.rlLogoutResult = null;
    target.btnRetryLogin = null;

    // Each stored view has its listener removed before the reference is dropped, since every
    // listener holds the activity as target.
    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
    view7f090078.setOnClickListener(null);
    view7f090078 = null;
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f090516.setOnClickListener(null);
    view7f090516 = null;
    view7f09007b.setOnClickListener(null);
    view7f09007b = null;
  }
}
