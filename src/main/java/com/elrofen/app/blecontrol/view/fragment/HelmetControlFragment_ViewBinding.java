/*
 * Connects a HelmetControlFragment to the views of its layout and later undoes that link. The
 * constructor looks up each required view by id inside the source view, casts it to the field's
 * type and stores it on the fragment. For clickable controls it also installs a
 * DebouncingOnClickListener that forwards to onViewClick or showPopRightMenu. unbind may run only
 * once after construction: it nulls the fragment fields, removes every listener and drops the kept
 * view references, and a second call throws IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.RoundProgressBar;

public class HelmetControlFragment_ViewBinding implements Unbinder {
  private HelmetControlFragment target;

  /**
   * Click targets are kept here as well as on the fragment so unbind can still reach them after
   * the fragment's fields are nulled; ivRightView has no matching fragment field at all.
   */
  private View tvCarNameView;

  private View ivHcHeadSetView;

  private View ivHcStatusView;

  private View ivHcPowerView;

  private View ivOtaUpdateView;

  private View ivPopRightView;

  private View ivHelmetMainView;

  private View ivRightView;

  public HelmetControlFragment_ViewBinding(final HelmetControlFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found under source, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_car_name, "field 'tvCarName' and method 'onViewClick'");
    target.tvCarName = Utils.castView(view, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    tvCarNameView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap reaches onViewClick once; the clicked view is passed on so onViewClick
    // can tell which control fired.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Display-only views are found and cast in one step with findRequiredViewAsType and get no
    // listener.
    target.tvPowerNumber = Utils.findRequiredViewAsType(source, R.id.tv_power_number, "field 'tvPowerNumber'", TextView.class);
    target.tvHeadTime = Utils.findRequiredViewAsType(source, R.id.tv_head_time, "field 'tvHeadTime'", TextView.class);
    target.roundProgressBar = Utils.findRequiredViewAsType(source, R.id.roundProgressBar, "field 'roundProgressBar'", RoundProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_hc_headset, "field 'ivHcHeadSet' and method 'onViewClick'");
    target.ivHcHeadSet = Utils.castView(view, R.id.iv_hc_headset, "field 'ivHcHeadSet'", ImageView.class);
    ivHcHeadSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hc_status, "field 'ivHcStatus' and method 'onViewClick'");
    target.ivHcStatus = Utils.castView(view, R.id.iv_hc_status, "field 'ivHcStatus'", ImageView.class);
    ivHcStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hc_power, "field 'ivHcPower' and method 'onViewClick'");
    target.ivHcPower = Utils.castView(view, R.id.iv_hc_power, "field 'ivHcPower'", ImageView.class);
    ivHcPowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivRideMode = Utils.findRequiredViewAsType(source, R.id.iv_ride_mode, "field 'ivRideMode'", ImageView.class);
    target.tvRideMode = Utils.findRequiredViewAsType(source, R.id.tv_ride_mode, "field 'tvRideMode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_ota_update, "field 'ivOtaUpdate' and method 'onViewClick'");
    target.ivOtaUpdate = Utils.castView(view, R.id.iv_ota_update, "field 'ivOtaUpdate'", ImageView.class);
    ivOtaUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivTurnMode = Utils.findRequiredViewAsType(source, R.id.iv_turn_mode, "field 'ivTurnMode'", ImageView.class);
    target.tvTurnMode = Utils.findRequiredViewAsType(source, R.id.tv_turn_mode, "field 'tvTurnMode'", TextView.class);
    target.ivRfMode = Utils.findRequiredViewAsType(source, R.id.iv_rf_mode, "field 'ivRfMode'", ImageView.class);
    target.tvRfMode = Utils.findRequiredViewAsType(source, R.id.tv_rf_mode, "field 'tvRfMode'", TextView.class);
    // Unlike the other clickable views, this one calls showPopRightMenu with no argument, so the
    // clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.iv_pop_right, "field 'ivPopRight' and method 'showPopRightMenu'");
    target.ivPopRight = Utils.castView(view, R.id.iv_pop_right, "field 'ivPopRight'", ImageView.class);
    ivPopRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopRightMenu();
      }
    });
    target.llHelmetMenu = Utils.findRequiredViewAsType(source, R.id.ll_helmet_menu, "field 'llHelmetMenu'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_helmet_main, "field 'ivHelmetMain' and method 'onViewClick'");
    target.ivHelmetMain = Utils.castView(view, R.id.iv_helmet_main, "field 'ivHelmetMain'", ImageView.class);
    ivHelmetMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // iv_right is looked up only to receive clicks; no fragment field is assigned, so unbind only
    // clears its listener.
    view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClick'");
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clears in two passes: fragment fields first, then each kept click view loses its listener
    // and its reference.
    HelmetControlFragment target = this.target;
    // A null target means unbind already ran; the check stops a repeat call before it reaches the
    // view fields nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCarName = null;
    target.tvPowerNumber = null;
    target.tvHeadTime = null;
    target.roundProgressBar = null;
    target.ivHcHeadSet = null;
    target.ivHcStatus = null;
    target.ivHcPower = null;
    target.ivRideMode = null;
    target.tvRideMode = null;
    target.ivOtaUpdate = null;
    target.ivTurnMode = null;
    target.tvTurnMode = null;
    target.ivRfMode = null;
    target.tvRfMode = null;
    target.ivPopRight = null;
    target.llHelmetMenu = null;
    target.ivHelmetMain = null;

    // A null listener releases the anonymous listener, and with it the fragment reference it
    // captured as target.
    tvCarNameView.setOnClickListener(null);
    tvCarNameView = null;
    ivHcHeadSetView.setOnClickListener(null);
    ivHcHeadSetView = null;
    ivHcStatusView.setOnClickListener(null);
    ivHcStatusView = null;
    ivHcPowerView.setOnClickListener(null);
    ivHcPowerView = null;
    ivOtaUpdateView.setOnClickListener(null);
    ivOtaUpdateView = null;
    ivPopRightView.setOnClickListener(null);
    ivPopRightView = null;
    ivHelmetMainView.setOnClickListener(null);
    ivHelmetMainView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
  }
}
