/*
 * Wires the views of a BaseControlFragment layout into the fragment's fields, sends their clicks
 * to its onViewClick, and undoes all of it on unbind. The constructor finds each view by id inside
 * the source view, casts it to the field's type and assigns it on the target. For views that also
 * take clicks, it keeps the view in a private field and attaches a debouncing listener that
 * forwards the clicked view. unbind can only follow the constructor and can run only once: it
 * clears the target's fields, detaches every listener it attached and drops its own references.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.GoneMapView;
import com.elrofen.app.blecontrol.view.custom.LastSpacingTextView;
import com.elrofen.app.blecontrol.view.custom.TagTextView;

/**
 * Holds the bound fragment until unbind, plus one reference per clickable view so that each
 * listener can be detached later. Every clickable view is also a bound field on the target except
 * the battery lock view, which has a listener but no field.
 */
public class BaseControlFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null and later treats that null as
   * the mark that bindings were already cleared.
   */
  private BaseControlFragment target;

  /**
   * These seventeen references exist only so unbind can remove the click listeners. Each is the
   * same object assigned to the matching target field, except ivBatteryLockView, which has no
   * target field.
   */
  private View llModeSwitchView;
  private View ivModeCutView;
  private View ivDisconnectLogoView;
  private View ivCarTypeView;
  private View tvCarNameView;
  private View ivControlLockView;
  private View ivFindCarView;
  private View rlHistoryTrackView;
  private View rlCustomFeedView;
  private View rlBatteryMsgView;
  private View rlDeviceSetView;
  private View rlVechicleCheckView;
  private View ivRightView;
  private View llHeadLightView;
  private View ivDriveModeView;
  private View ivTagLockView;
  private View ivBatteryLockView;

  /**
   * Both arguments must be non-null, and source must contain every id looked up below. A missing
   * id or a view of the wrong class makes the Utils lookup throw, and its message includes the
   * quoted description naming the field or method. Bindings made before the failure stay on the
   * target.
   */
  public BaseControlFragment_ViewBinding(final BaseControlFragment target, View source) {
    this.target = target;

    // Reused scratch variable: each clickable view is looked up once, then cast for the field and
    // kept for the listener, so the field, the kept reference and the listener all refer to one
    // view.
    View view;
    // Display-only views are found and cast in a single call and get no listener.
    target.tvSurplusMile = Utils.findRequiredViewAsType(source, R.id.tv_surplus_mile, "field 'tvSurplusMile'", LastSpacingTextView.class);
    target.tvTotalMile = Utils.findRequiredViewAsType(source, R.id.tv_total_mile, "field 'tvTotalMile'", LastSpacingTextView.class);
    target.tvBatterryMessage = Utils.findRequiredViewAsType(source, R.id.tv_battery_message, "field 'tvBatterryMessage'", TextView.class);
    target.tvIntellectCheck = Utils.findRequiredViewAsType(source, R.id.tv_intellect_check, "field 'tvIntellectCheck'", TextView.class);
    // The description names both the field and onViewClick, so an error for a missing id says
    // which binding needed it.
    view = Utils.findRequiredView(source, R.id.ll_mode_switch, "field 'llModeSwitch' and method 'onViewClick'");
    target.llModeSwitch = Utils.castView(view, R.id.ll_mode_switch, "field 'llModeSwitch'", LinearLayout.class);
    llModeSwitchView = view;
    // The debouncing listener ignores a click that arrives before the previous debounced click has
    // been re-enabled, so a fast double tap produces one onViewClick. The clicked view p0 is
    // passed through unchanged.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This uses the captured constructor parameter, not this.target, so nulling the field in
        // unbind would not stop clicks; that is why unbind removes the listener itself.
        target.onViewClick(p0);
      }
    });
    // ivModeCut and llModeSwitch both go to the same onViewClick, which can tell them apart only
    // through the view passed in.
    view = Utils.findRequiredView(source, R.id.iv_mode_cut, "field 'ivModeCut' and method 'onViewClick'");
    target.ivModeCut = Utils.castView(view, R.id.iv_mode_cut, "field 'ivModeCut'", ImageView.class);
    ivModeCutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivPower = Utils.findRequiredViewAsType(source, R.id.iv_power, "field 'ivPower'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_disconnect_logo, "field 'ivDisconnectLogo' and method 'onViewClick'");
    target.ivDisconnectLogo = Utils.castView(view, R.id.iv_disconnect_logo, "field 'ivDisconnectLogo'", ImageView.class);
    ivDisconnectLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_car_type, "field 'ivCarType' and method 'onViewClick'");
    target.ivCarType = Utils.castView(view, R.id.iv_car_type, "field 'ivCarType'", ImageView.class);
    ivCarTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_car_name, "field 'tvCarName' and method 'onViewClick'");
    target.tvCarName = Utils.castView(view, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    tvCarNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // tvCarType is display-only, while ivCarType and tvCarName above both forward clicks.
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tvCarType'", TextView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mMapView'", GoneMapView.class);
    target.llMap = Utils.findRequiredViewAsType(source, R.id.ll_map, "field 'llMap'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_control_lock, "field 'ivControlLock' and method 'onViewClick'");
    target.ivControlLock = Utils.castView(view, R.id.iv_control_lock, "field 'ivControlLock'", ImageView.class);
    ivControlLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_find_car, "field 'ivFindCar' and method 'onViewClick'");
    target.ivFindCar = Utils.castView(view, R.id.iv_find_car, "field 'ivFindCar'", ImageView.class);
    ivFindCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvSpeedUnit = Utils.findRequiredViewAsType(source, R.id.tv_speed_unit, "field 'tvSpeedUnit'", TextView.class);
    target.tvTotalUnit = Utils.findRequiredViewAsType(source, R.id.tv_total_unit, "field 'tvTotalUnit'", TextView.class);
    target.tvLocationName = Utils.findRequiredViewAsType(source, R.id.tv_loaction_name, "field 'tvLocationName'", TagTextView.class);
    target.tvLocaionTime = Utils.findRequiredViewAsType(source, R.id.tv_location_time, "field 'tvLocaionTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_history_track, "field 'rlHistoryTrack' and method 'onViewClick'");
    target.rlHistoryTrack = Utils.castView(view, R.id.rl_history_track, "field 'rlHistoryTrack'", RelativeLayout.class);
    rlHistoryTrackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_custom_feed, "field 'rlCustomFeed' and method 'onViewClick'");
    target.rlCustomFeed = Utils.castView(view, R.id.rl_custom_feed, "field 'rlCustomFeed'", RelativeLayout.class);
    rlCustomFeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_battery_msg, "field 'rlBatteryMsg' and method 'onViewClick'");
    target.rlBatteryMsg = Utils.castView(view, R.id.rl_battery_msg, "field 'rlBatteryMsg'", RelativeLayout.class);
    rlBatteryMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_device_set, "field 'rlDeviceSet' and method 'onViewClick'");
    target.rlDeviceSet = Utils.castView(view, R.id.rl_device_set, "field 'rlDeviceSet'", RelativeLayout.class);
    rlDeviceSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llRidingTag = Utils.findRequiredViewAsType(source, R.id.ll_riding_tag, "field 'llRidingTag'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_vechicle_check, "field 'rlVechicleCheck' and method 'onViewClick'");
    target.rlVechicleCheck = Utils.castView(view, R.id.rl_vechicle_check, "field 'rlVechicleCheck'", RelativeLayout.class);
    rlVechicleCheckView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onViewClick'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvLockStatus = Utils.findRequiredViewAsType(source, R.id.tv_lock_status, "field 'tvLockStatus'", TextView.class);
    target.llSpeed = Utils.findRequiredViewAsType(source, R.id.ll_speed, "field 'llSpeed'", LinearLayout.class);
    target.tvTagContinueAir = Utils.findRequiredViewAsType(source, R.id.tv_tag_continue_air, "field 'tvTagContinueAir'", TextView.class);
    target.tvHistoryTrack = Utils.findRequiredViewAsType(source, R.id.tv_hisory_track, "field 'tvHistoryTrack'", TextView.class);
    // The containers of the lock and find-car icons get no listener; the clicks are bound on
    // ivControlLock and ivFindCar above instead.
    target.llControlLock = Utils.findRequiredViewAsType(source, R.id.ll_control_lock, "field 'llControlLock'", LinearLayout.class);
    target.llFindCar = Utils.findRequiredViewAsType(source, R.id.ll_find_car, "field 'llFindCar'", LinearLayout.class);
    // Here the click is bound on the container llHeadLight. ivHeadLight is bound below without a
    // listener, so onViewClick receives the container when this listener fires.
    view = Utils.findRequiredView(source, R.id.ll_head_light, "field 'llHeadLight' and method 'onViewClick'");
    target.llHeadLight = Utils.castView(view, R.id.ll_head_light, "field 'llHeadLight'", LinearLayout.class);
    llHeadLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_drive_mode, "field 'ivDriveMode' and method 'onViewClick'");
    target.ivDriveMode = Utils.castView(view, R.id.iv_drive_mode, "field 'ivDriveMode'", ImageView.class);
    ivDriveModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llDriveMode = Utils.findRequiredViewAsType(source, R.id.ll_drive_mode, "field 'llDriveMode'", LinearLayout.class);
    target.llBatteryLatch = Utils.findRequiredViewAsType(source, R.id.ll_battery_latch, "field 'llBatteryLatch'", LinearLayout.class);
    target.ivHeadLight = Utils.findRequiredViewAsType(source, R.id.iv_head_light, "field 'ivHeadLight'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_tag_lock, "field 'ivTagLock' and method 'onViewClick'");
    target.ivTagLock = Utils.castView(view, R.id.iv_tag_lock, "field 'ivTagLock'", ImageView.class);
    ivTagLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llTotalMile = Utils.findRequiredViewAsType(source, R.id.ll_total_mile, "field 'llTotalMile'", LinearLayout.class);
    target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
    // Only a click is bound here. The description names just the method, and there is no cast or
    // target field. After binding, the view is reachable only through ivBatteryLockView.
    view = Utils.findRequiredView(source, R.id.iv_battry_lock, "method 'onViewClick'");
    ivBatteryLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Must be called at most once per binding. A second call finds target null and throws
   * IllegalStateException instead of returning quietly.
   */
  @Override
  public void unbind() {
    // The fragment is copied to a local so it can still be used for the field clearing below after
    // this.target is nulled.
    BaseControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding is marked as cleared before any other work, so a repeated call is rejected even
    // if a step below throws.
    this.target = null;

    // Nulling every bound field lets the old view tree be released even if the fragment object
    // lives on. Fragment code that reads these fields after unbind gets null.
    target.tvSurplusMile = null;
    target.tvTotalMile = null;
    target.tvBatterryMessage = null;
    target.tvIntellectCheck = null;
    target.llModeSwitch = null;
    target.ivModeCut = null;
    target.ivPower = null;
    target.ivDisconnectLogo = null;
    target.ivCarType = null;
    target.tvCarName = null;
    target.tvCarType = null;
    target.mMapView = null;
    target.llMap = null;
    target.ivControlLock = null;
    target.ivFindCar = null;
    target.tvSpeedUnit = null;
    target.tvTotalUnit = null;
    target.tvLocationName = null;
    target.tvLocaionTime = null;
    target.rlHistoryTrack = null;
    target.rlCustomFeed = null;
    target.rlBatteryMsg = null;
    target.rlDeviceSet = null;
    target.llRidingTag = null;
    target.rlVechicleCheck = null;
    target.ivRight = null;
    target.tvLockStatus = null;
    target.llSpeed = null;
    target.tvTagContinueAir = null;
    target.tvHistoryTrack = null;
    target.llControlLock = null;
    target.llFindCar = null;
    target.llHeadLight = null;
    target.ivDriveMode = null;
    target.llDriveMode = null;
    target.llBatteryLatch = null;
    target.ivHeadLight = null;
    target.ivTagLock = null;
    target.llTotalMile = null;
    target.textView4 = null;

    // Each kept view has its listener removed first, because the listener holds the fragment and
    // would keep it reachable from the view; only then is the reference dropped.
    llModeSwitchView.setOnClickListener(null);
    llModeSwitchView = null;
    ivModeCutView.setOnClickListener(null);
    ivModeCutView = null;
    ivDisconnectLogoView.setOnClickListener(null);
    ivDisconnectLogoView = null;
    ivCarTypeView.setOnClickListener(null);
    ivCarTypeView = null;
    tvCarNameView.setOnClickListener(null);
    tvCarNameView = null;
    ivControlLockView.setOnClickListener(null);
    ivControlLockView = null;
    ivFindCarView.setOnClickListener(null);
    ivFindCarView = null;
    rlHistoryTrackView.setOnClickListener(null);
    rlHistoryTrackView = null;
    rlCustomFeedView.setOnClickListener(null);
    rlCustomFeedView = null;
    rlBatteryMsgView.setOnClickListener(null);
    rlBatteryMsgView = null;
    rlDeviceSetView.setOnClickListener(null);
    rlDeviceSetView = null;
    rlVechicleCheckView.setOnClickListener(null);
    rlVechicleCheckView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    llHeadLightView.setOnClickListener(null);
    llHeadLightView = null;
    ivDriveModeView.setOnClickListener(null);
    ivDriveModeView = null;
    ivTagLockView.setOnClickListener(null);
    ivTagLockView = null;
    // The battery lock view is detached here even though no target field was nulled for it above.
    ivBatteryLockView.setOnClickListener(null);
    ivBatteryLockView = null;
  }
}
