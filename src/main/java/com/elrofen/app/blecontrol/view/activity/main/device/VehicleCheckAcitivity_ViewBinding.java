/*
 * Binds fifteen fields of VehicleCheckAcitivity, including three ConstraintLayouts, a
 * RecyclerView, a SurfaceView, several text views and two images. It also connects four clickable
 * views to retryCheck, lookReport, stopCheck and back. Each clickable view is found once, cast for
 * its field, kept in a private reference and given a debouncing listener. unbind clears the fields
 * first, then detaches and drops those four references, and throws if called again.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class VehicleCheckAcitivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null here is what makes a second unbind throw.
   */
  private VehicleCheckAcitivity target;

  /**
   * The four View references mirror the four clickable views and are used only by unbind to remove
   * their listeners.
   */
  private View tvRetryCheckView;

  private View tvLookReportView;

  private View tvStopCheckView;

  private View ivBackView;

  public VehicleCheckAcitivity_ViewBinding(VehicleCheckAcitivity target) {
    // Starts the search at the window's decor view, so the activity's content view must be set
    // first or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public VehicleCheckAcitivity_ViewBinding(final VehicleCheckAcitivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException with the quoted description when the id
    // is missing or the view has another type, so a mismatched layout fails here rather than at
    // first use.
    target.clChecking = Utils.findRequiredViewAsType(source, R.id.cl_checking, "field 'clChecking'", ConstraintLayout.class);
    target.clCheckResult = Utils.findRequiredViewAsType(source, R.id.cl_check_result, "field 'clCheckResult'", ConstraintLayout.class);
    target.reyCheckItem = Utils.findRequiredViewAsType(source, R.id.rcy_check_item, "field 'reyCheckItem'", RecyclerView.class);
    // Found untyped and then cast, because the same view is needed both for the field and for the
    // listener.
    View view = Utils.findRequiredView(source, R.id.tv_retry_check, "field 'tvRetryCheck' and method 'retryCheck'");
    target.tvRetryCheck = Utils.castView(view, R.id.tv_retry_check, "field 'tvRetryCheck'", TextView.class);
    tvRetryCheckView = view;
    // Debounced so a fast double tap on retry calls retryCheck once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.retryCheck();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_look_report, "field 'tvLookReport' and method 'lookReport'");
    target.tvLookReport = Utils.castView(view, R.id.tv_look_report, "field 'tvLookReport'", TextView.class);
    tvLookReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.lookReport();
      }
    });
    // The video surface is bound like any other view; nothing here starts playback.
    target.svVideoPlayer = Utils.findRequiredViewAsType(source, R.id.sv_video_player, "field 'svVideoPlayer'", SurfaceView.class);
    view = Utils.findRequiredView(source, R.id.tv_stop_check, "field 'tvStopCheck' and method 'stopCheck'");
    target.tvStopCheck = Utils.castView(view, R.id.tv_stop_check, "field 'tvStopCheck'", TextView.class);
    tvStopCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.stopCheck();
      }
    });
    target.tvCheckGroup = Utils.findRequiredViewAsType(source, R.id.tv_check_group, "field 'tvCheckGroup'", TextView.class);
    target.tvResultGrade = Utils.findRequiredViewAsType(source, R.id.tv_result_grade, "field 'tvResultGrade'", TextView.class);
    // The id is tv_check_reult while the field is tvCheckResult; binding follows the id.
    target.tvCheckResult = Utils.findRequiredViewAsType(source, R.id.tv_check_reult, "field 'tvCheckResult'", TextView.class);
    target.tvTipContent = Utils.findRequiredViewAsType(source, R.id.tv_tip_content, "field 'tvTipContent'", TextView.class);
    target.clCheck = Utils.findRequiredViewAsType(source, R.id.cl_check, "field 'clCheck'", ConstraintLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // Like the other three, the back listener calls a no-argument method, so the handler never
    // sees which view was tapped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.ivCarType = Utils.findRequiredViewAsType(source, R.id.iv_car_type, "field 'ivCarType'", ImageView.class);
  }

  @Override
  public void unbind() {
    VehicleCheckAcitivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clChecking = null;
    target.clCheckResult = null;
    target.reyCheckItem = null;
    target.tvRetryCheck = null;
    target.tvLookReport = null;
    target.svVideoPlayer = null;
    target.tvStopCheck = null;
    target.tvCheckGroup = null;
    target.tvResultGrade = null;
    target.tvCheckResult = null;
    target.tvTipContent = null;
    target.clCheck = null;
    target.tvTitle = null;
    target.ivBack = null;
    target.ivCarType = null;

    // Each listener is detached before its reference is nulled, releasing the anonymous classes
    // that capture the activity.
    tvRetryCheckView.setOnClickListener(null);
    tvRetryCheckView = null;
    tvLookReportView.setOnClickListener(null);
    tvLookReportView = null;
    tvStopCheckView.setOnClickListener(null);
    tvStopCheckView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
