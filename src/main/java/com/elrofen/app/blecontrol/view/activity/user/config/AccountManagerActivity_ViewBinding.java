/*
 * Binds the account-management screen's views to fields on the target activity and sends clicks on
 * five views (status button, both retry texts, phone selector, back icon) to the activity's single
 * onClickView handler. The constructor looks up each view by id under the source root and assigns
 * it to the matching activity field. It also keeps its own reference to every clicked view, so
 * unbind can remove the listeners after the activity fields are cleared. Each binding is meant to
 * be unbound once. A second unbind throws.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.VerifyCodeView;

public class AccountManagerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null means the bindings are live. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private AccountManagerActivity target;

  /**
   * The five view references are kept here and not read back from the target, because unbind nulls
   * the target fields before detaching listeners.
   */
  private View viewBtnStatus;

  private View viewTvRetryFirst;

  private View viewTvSelectPhone;

  private View viewTvRetrySecond;

  private View viewIvBack;

  public AccountManagerActivity_ViewBinding(AccountManagerActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public AccountManagerActivity_ViewBinding(final AccountManagerActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // Found as a plain View and cast separately because the same view supplies both the field and
    // the click listener. The description names both, for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_status, "field 'btnStatus' and method 'onClickView'");
    target.btnStatus = Utils.castView(view, R.id.btn_status, "field 'btnStatus'", Button.class);
    viewBtnStatus = view;
    // The debouncing listener suppresses rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener in this constructor calls the same method, so onClickView has to tell the
        // views apart by the id of the view it receives.
        target.onClickView(p0);
      }
    });
    target.clCurrentAccount = Utils.findRequiredViewAsType(source, R.id.cl_current_account, "field 'clCurrentAccount'", ConstraintLayout.class);
    target.tvCurrentAccount = Utils.findRequiredViewAsType(source, R.id.tv_current_account, "field 'tvCurrentAccount'", TextView.class);
    target.clFirstVerify = Utils.findRequiredViewAsType(source, R.id.cl_first_verify, "field 'clFirstVerify'", ConstraintLayout.class);
    target.vcFirst = Utils.findRequiredViewAsType(source, R.id.vc_first, "field 'vcFirst'", VerifyCodeView.class);
    view = Utils.findRequiredView(source, R.id.tv_retry_first, "field 'tvRetryFrist' and method 'onClickView'");
    target.tvRetryFrist = Utils.castView(view, R.id.tv_retry_first, "field 'tvRetryFrist'", TextView.class);
    viewTvRetryFirst = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.clInputMoblie = Utils.findRequiredViewAsType(source, R.id.cl_input_mobile, "field 'clInputMoblie'", ConstraintLayout.class);
    target.llSelectPhone = Utils.findRequiredViewAsType(source, R.id.ll_select_phone, "field 'llSelectPhone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_select_phone, "field 'tvSelectPhone' and method 'onClickView'");
    target.tvSelectPhone = Utils.castView(view, R.id.tv_select_phone, "field 'tvSelectPhone'", TextView.class);
    viewTvSelectPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.clSecondVerify = Utils.findRequiredViewAsType(source, R.id.cl_sencond_verify, "field 'clSecondVerify'", ConstraintLayout.class);
    target.tvSecondMoblie = Utils.findRequiredViewAsType(source, R.id.tv_second_moblie, "field 'tvSecondMoblie'", TextView.class);
    target.vcSecond = Utils.findRequiredViewAsType(source, R.id.vc_second, "field 'vcSecond'", VerifyCodeView.class);
    view = Utils.findRequiredView(source, R.id.tv_retry_sencond, "field 'tvRetrySecond' and method 'onClickView'");
    target.tvRetrySecond = Utils.castView(view, R.id.tv_retry_sencond, "field 'tvRetrySecond'", TextView.class);
    viewTvRetrySecond = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The back icon has a click binding but no field on the target, so viewIvBack is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickView'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountManagerActivity target = this.target;
    // Guards against a double unbind. The first call has already set this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so even a later failure in this method leaves the binding marked as released.
    this.target = null;

    // Drops the activity's view references so the views are not held past unbinding.
    target.tvTitle = null;
    target.btnStatus = null;
    target.clCurrentAccount = null;
    target.tvCurrentAccount = null;
    target.clFirstVerify = null;
    target.vcFirst = null;
    target.tvRetryFrist = null;
    target.clInputMoblie = null;
    target.llSelectPhone = null;
    target.tvSelectPhone = null;
    target.etPhone = null;
    target.clSecondVerify = null;
    target.tvSecondMoblie = null;
    target.vcSecond = null;
    target.tvRetrySecond = null;

    // Listeners are detached through the saved references. The target fields are already null, and
    // the back icon never had one.
    viewBtnStatus.setOnClickListener(null);
    viewBtnStatus = null;
    viewTvRetryFirst.setOnClickListener(null);
    viewTvRetryFirst = null;
    viewTvSelectPhone.setOnClickListener(null);
    viewTvSelectPhone = null;
    viewTvRetrySecond.setOnClickListener(null);
    viewTvRetrySecond = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
