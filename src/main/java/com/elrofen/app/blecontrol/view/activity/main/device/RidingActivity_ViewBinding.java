/*
 * Binds the views of RidingActivity's layout into its fields, wires three click targets, and
 * undoes all of it in unbind. The constructor looks up each id under a source view and casts it to
 * the field's type. For the riding-status, stop-riding and back views it also keeps the raw View,
 * so unbind can detach their listeners. Both text buttons go to the activity's single
 * onClickListener(View), which gets the clicked view to tell them apart, while the back arrow
 * calls quitFinish. unbind may run once; it nulls every field it set and clears each stored
 * listener.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.elrofen.app.blecontrol.R;

public class RidingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null here as its "already cleared"
   * marker.
   */
  private RidingActivity target;

  /**
   * Kept only so unbind can remove the click listener; the typed reference on the activity is
   * cleared separately.
   */
  private View tvRidingStatusView;

  private View tvStopRidingView;

  private View ivBackView;

  public RidingActivity_ViewBinding(RidingActivity target) {
    // Searches the whole window by starting at the decor view, so the activity's content view must
    // already be set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public RidingActivity_ViewBinding(final RidingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // absent or the view has another type, so a mismatched layout fails at bind time rather than
    // at first use.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mMapView, "field 'mMapView'", MapView.class);
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.tv_riding_time, "field 'chronometer'", Chronometer.class);
    // Looked up untyped first because the same view is needed both as the cast field and as the
    // target of the listener.
    View view = Utils.findRequiredView(source, R.id.tv_riding_status, "field 'tvRidingStatus' and method 'onClickListener'");
    target.tvRidingStatus = Utils.castView(view, R.id.tv_riding_status, "field 'tvRidingStatus'", TextView.class);
    tvRidingStatusView = view;
    // The debouncing listener ignores a repeat tap that arrives before the first click has been
    // reset on the main thread, so a quick double tap starts one action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Passes the clicked view through so the activity's shared handler can tell the status
        // button from the stop button.
        target.onClickListener(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_stop_riding, "field 'tvStopRiding' and method 'onClickListener'");
    target.tvStopRiding = Utils.castView(view, R.id.tv_stop_riding, "field 'tvStopRiding'", TextView.class);
    tvStopRidingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickListener(view);
      }
    });
    target.tvBatteryCapacity = Utils.findRequiredViewAsType(source, R.id.tv_battery_capacity, "field 'tvBatteryCapacity'", TextView.class);
    target.tvSurplusMile = Utils.findRequiredViewAsType(source, R.id.tv_surplus_mile, "field 'tvSurplusMile'", TextView.class);
    target.tvMillageMile = Utils.findRequiredViewAsType(source, R.id.tv_millage_mile, "field 'tvMillageMile'", TextView.class);
    target.tvSpeedMile = Utils.findRequiredViewAsType(source, R.id.tv_speed_mile, "field 'tvSpeedMile'", TextView.class);
    target.tvCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.tv_current_speed, "field 'tvCurrentSpeed'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back_riding, "field 'ivBack' and method 'quitFinish'");
    target.ivBack = Utils.castView(view, R.id.iv_back_riding, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // Unlike the two text buttons, the back arrow calls a no-argument method.
        target.quitFinish();
      }
    });
    target.ivRidingPower = Utils.findRequiredViewAsType(source, R.id.iv_riding_power, "field 'ivRidingPower'", ImageView.class);
    target.llSurplusMillage = Utils.findRequiredViewAsType(source, R.id.ll_surplus_millage, "field 'llSurplusMillage'", LinearLayout.class);
    target.tvMileUnit = Utils.findRequiredViewAsType(source, R.id.tv_millage_unit, "field 'tvMileUnit'", TextView.class);
    target.tvInstrumentUnit = Utils.findRequiredViewAsType(source, R.id.tv_instrument_unit, "field 'tvInstrumentUnit'", TextView.class);
    target.tvSpeedUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_unit, "field 'tvSpeedUnit'", TextView.class);
  }

  @Override
  public void unbind() {
    RidingActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.chronometer = null;
    target.tvRidingStatus = null;
    target.tvStopRiding = null;
    target.tvBatteryCapacity = null;
    target.tvSurplusMile = null;
    target.tvMillageMile = null;
    target.tvSpeedMile = null;
    target.tvCurrentSpeed = null;
    target.ivBack = null;
    target.ivRidingPower = null;
    target.llSurplusMillage = null;
    target.tvMileUnit = null;
    target.tvInstrumentUnit = null;
    target.tvSpeedUnit = null;

    // Removing the listeners drops the anonymous classes, each of which captures the activity.
    tvRidingStatusView.setOnClickListener(null);
    tvRidingStatusView = null;
    tvStopRidingView.setOnClickListener(null);
    tvStopRidingView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
