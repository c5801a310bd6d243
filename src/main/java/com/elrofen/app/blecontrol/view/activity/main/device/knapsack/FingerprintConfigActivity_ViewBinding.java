/*
 * Binds the activity's views by id into its fields and sends clicks on four of them to onClickView
 * through debouncing listeners. unbind clears the fields and listeners and can run only once.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

/**
 * @Description: 指纹配置
 */
public class FingerprintConfigActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a second unbind call fails.
   */
  private FingerprintConfigActivity target;

  /**
   * The four clickable views are kept so unbind can remove their listeners.
   */
  private View ivBackView;
  private View btnNoDataAddView;
  private View btnDataAddView;
  private View btnStartAddView;

  @UiThread
  public FingerprintConfigActivity_ViewBinding(FingerprintConfigActivity target) {
    // Without a given root, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FingerprintConfigActivity_ViewBinding(final FingerprintConfigActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickView(clickView);
      }
    });
    target.clFingerprintNoData = Utils.findRequiredViewAsType(source, R.id.cl_fingerprint_no_data, "field 'clFingerprintNoData'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_no_data_add, "field 'btnNoDataAdd' and method 'onClickView'");
    target.btnNoDataAdd = Utils.castView(view, R.id.btn_no_data_add, "field 'btnNoDataAdd'", Button.class);
    btnNoDataAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickView(clickView);
      }
    });
    target.clFingerprintData = Utils.findRequiredViewAsType(source, R.id.cl_fingerprint_data, "field 'clFingerprintData'", ConstraintLayout.class);
    target.rvFingerprint = Utils.findRequiredViewAsType(source, R.id.rv_fingerprint, "field 'rvFingerprint'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_data_add, "field 'btnDataAdd' and method 'onClickView'");
    target.btnDataAdd = Utils.castView(view, R.id.btn_data_add, "field 'btnDataAdd'", Button.class);
    btnDataAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickView(clickView);
      }
    });
    target.clFingerprintAdd = Utils.findRequiredViewAsType(source, R.id.cl_fingerprint_add, "field 'clFingerprintAdd'", ConstraintLayout.class);
    target.etModifyName = Utils.findRequiredViewAsType(source, R.id.et_modify_name, "field 'etModifyName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_start_add, "field 'btnStartAdd' and method 'onClickView'");
    target.btnStartAdd = Utils.castView(view, R.id.btn_start_add, "field 'btnStartAdd'", Button.class);
    btnStartAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickView(clickView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FingerprintConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.clFingerprintNoData = null;
    target.btnNoDataAdd = null;
    target.clFingerprintData = null;
    target.rvFingerprint = null;
    target.btnDataAdd = null;
    target.clFingerprintAdd = null;
    target.etModifyName = null;
    target.btnStartAdd = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnNoDataAddView.setOnClickListener(null);
    btnNoDataAddView = null;
    btnDataAddView.setOnClickListener(null);
    btnDataAddView = null;
    btnStartAddView.setOnClickListener(null);
    btnStartAddView = null;
  }
}
