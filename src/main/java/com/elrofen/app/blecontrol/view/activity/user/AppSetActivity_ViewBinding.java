/*
 * Connects AppSetActivity to its layout. The constructor looks up fifteen views by id in the
 * source view, casts each to its field's type and stores it in the activity. Ten of them get a
 * click listener that forwards to target.onClickView. Those ten are also kept in this object,
 * because unbind must take their listeners off after clearing the activity's fields. A binding is
 * used once: unbind sets target to null, and a second call throws.
 */
package com.elrofen.app.blecontrol.view.activity.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

/**
 * Binds AppSetActivity's views to its fields. Every clickable view goes through a debouncing
 * listener to onClickView, and is kept here so unbind can take its listener off.
 */
public class AppSetActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a repeated call.
   */
  private AppSetActivity target;

  /**
   * This and the nine fields below hold the clickable views only until unbind clears their
   * listeners.
   */
  private View ivBackView;

  private View llLanguageView;

  private View llColorPatternView;

  private View llCacheView;

  private View llAboutView;

  private View llFeedbackView;

  private View llChangePasswordView;

  private View tvExitView;

  private View tvLogoutView;

  private View llBindAccountView;

  public AppSetActivity_ViewBinding(AppSetActivity target) {
    // Uses the window's decor view, so every id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  public AppSetActivity_ViewBinding(final AppSetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the field and method from this string,
    // when the id is absent, so a layout missing any of these ids fails at bind time rather than
    // on first use.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
    // castView throws if the found view is not an ImageView.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debouncing listener drops a click that comes before it re-enables, so a fast double tap
    // reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so one handler serves all ten views.
        target.onClickView(p0);
      }
    });
    // Views without a listener are found and cast in a single call and are not kept in this
    // object.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_language, "field 'llLanguage' and method 'onClickView'");
    target.llLanguage = Utils.castView(view, R.id.ll_language, "field 'llLanguage'", LinearLayout.class);
    llLanguageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'tvLanguage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_color_pattern, "field 'llColorPattern' and method 'onClickView'");
    target.llColorPattern = Utils.castView(view, R.id.ll_color_pattern, "field 'llColorPattern'", LinearLayout.class);
    llColorPatternView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvColorPattern = Utils.findRequiredViewAsType(source, R.id.tv_color_pattern, "field 'tvColorPattern'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_cache, "field 'llCache' and method 'onClickView'");
    target.llCache = Utils.castView(view, R.id.ll_cache, "field 'llCache'", LinearLayout.class);
    llCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tv_cache, "field 'tvCache'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_about, "field 'llAbout' and method 'onClickView'");
    target.llAbout = Utils.castView(view, R.id.ll_about, "field 'llAbout'", LinearLayout.class);
    llAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_feedback, "field 'llFeedback' and method 'onClickView'");
    target.llFeedback = Utils.castView(view, R.id.ll_feedback, "field 'llFeedback'", LinearLayout.class);
    llFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // llChangePassword and the rows after it have no paired text view.
    view = Utils.findRequiredView(source, R.id.ll_change_password, "field 'llChangePassword' and method 'onClickView'");
    target.llChangePassword = Utils.castView(view, R.id.ll_change_password, "field 'llChangePassword'", LinearLayout.class);
    llChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // tvExit and tvLogout are TextViews but get the same forwarding listener as the rows.
    view = Utils.findRequiredView(source, R.id.tv_exit, "field 'tvExit' and method 'onClickView'");
    target.tvExit = Utils.castView(view, R.id.tv_exit, "field 'tvExit'", TextView.class);
    tvExitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onClickView'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    tvLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bind_account, "field 'llBindAccount' and method 'onClickView'");
    target.llBindAccount = Utils.castView(view, R.id.ll_bind_account, "field 'llBindAccount'", LinearLayout.class);
    llBindAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the field be cleared first, so a second unbind hits the null check.
    AppSetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing all fifteen fields stops the activity from holding views after unbind.
    target.ivBack = null;
    target.tvTitle = null;
    target.llLanguage = null;
    target.tvLanguage = null;
    target.llColorPattern = null;
    target.tvColorPattern = null;
    target.llCache = null;
    target.tvCache = null;
    target.llAbout = null;
    target.tvAppVersion = null;
    target.llFeedback = null;
    target.llChangePassword = null;
    target.tvExit = null;
    target.tvLogout = null;
    target.llBindAccount = null;

    // Each listener reaches target through its inner class, so it is removed before the view
    // reference is dropped.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    llLanguageView.setOnClickListener(null);
    llLanguageView = null;
    llColorPatternView.setOnClickListener(null);
    llColorPatternView = null;
    llCacheView.setOnClickListener(null);
    llCacheView = null;
    llAboutView.setOnClickListener(null);
    llAboutView = null;
    llFeedbackView.setOnClickListener(null);
    llFeedbackView = null;
    llChangePasswordView.setOnClickListener(null);
    llChangePasswordView = null;
    tvExitView.setOnClickListener(null);
    tvExitView = null;
    tvLogoutView.setOnClickListener(null);
    tvLogoutView = null;
    // Last of the ten; every view given a listener in the constructor has it removed here.
    llBindAccountView.setOnClickListener(null);
    llBindAccountView = null;
  }
}
