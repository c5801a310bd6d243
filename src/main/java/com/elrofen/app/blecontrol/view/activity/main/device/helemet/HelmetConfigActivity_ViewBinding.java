/*
 * Connects the helmet configuration screen's layout to the fields of HelmetConfigActivity and
 * sends clicks from nine of those views to its onClickView method. The constructor looks up every
 * id under the source view, checks its type, and stores it in the activity's field. For each
 * clickable view it also keeps the plain View and attaches a debouncing listener. unbind reverses
 * this: it nulls every activity field, then removes each listener, and it works only once per
 * binding.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.RoundProgressBar;

public class HelmetConfigActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind runs, and unbind reads it as the flag that tells
   * whether bindings still exist.
   */
  private HelmetConfigActivity target;

  /**
   * The clickable views are kept in their own fields because unbind nulls the activity's fields
   * before it removes the listeners. The listeners can only be reached through these references.
   */
  private View ivRightView;
  private View ivBackView;
  private View ivLockView;
  private View ivConnectView;
  private View ivVoiceView;
  private View llHeadsetView;
  private View llRideSetView;
  private View llLedSetView;
  private View llUnbindView;

  public HelmetConfigActivity_ViewBinding(HelmetConfigActivity target) {
    // The window's decor view is the root of the whole activity window, so every id in the content
    // layout can be found under it. This constructor can only succeed after the layout has been
    // set, because each required lookup throws when its id is missing.
    this(target, target.getWindow().getDecorView());
  }

  public HelmetConfigActivity_ViewBinding(final HelmetConfigActivity target, View source) {
    this.target = target;

    View view;
    target.tvCarName = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    // A clickable view is first fetched as a plain View, kept for its listener, and only then cast
    // to the field's type. The quoted description goes into the exception message if the view is
    // missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onClickView'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    ivRightView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while an earlier click's
    // re-enable is still waiting on the main thread. That flag is shared across listeners, so a
    // quick double tap on any two of these views reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All nine listeners call the same onClickView, so that method has to tell the views apart
        // by their ids.
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // Views bound only as fields get no listener and no stored View, so unbind has nothing to
    // detach for them.
    target.tvHelmetPower = Utils.findRequiredViewAsType(source, R.id.tv_helmet_power, "field 'tvHelmetPower'", TextView.class);
    target.rpbPower = Utils.findRequiredViewAsType(source, R.id.rpb_power, "field 'rpbPower'", RoundProgressBar.class);
    target.tvHeadTime = Utils.findRequiredViewAsType(source, R.id.tv_head_time, "field 'tvHeadTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_lock, "field 'ivLock' and method 'onClickView'");
    target.ivLock = Utils.castView(view, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    ivLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_connect, "field 'ivConnect' and method 'onClickView'");
    target.ivConnect = Utils.castView(view, R.id.iv_connect, "field 'ivConnect'", ImageView.class);
    ivConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_voice, "field 'ivVoice' and method 'onClickView'");
    target.ivVoice = Utils.castView(view, R.id.iv_voice, "field 'ivVoice'", ImageView.class);
    ivVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivRideMode = Utils.findRequiredViewAsType(source, R.id.iv_ride_mode, "field 'ivRideMode'", ImageView.class);
    target.tvRideMode = Utils.findRequiredViewAsType(source, R.id.tv_ride_mode, "field 'tvRideMode'", TextView.class);
    target.ivTurnMode = Utils.findRequiredViewAsType(source, R.id.iv_turn_mode, "field 'ivTurnMode'", ImageView.class);
    target.tvTurnMode = Utils.findRequiredViewAsType(source, R.id.tv_turn_mode, "field 'tvTurnMode'", TextView.class);
    target.ivBackMode = Utils.findRequiredViewAsType(source, R.id.iv_back_mode, "field 'ivBackMode'", ImageView.class);
    target.tvBackMode = Utils.findRequiredViewAsType(source, R.id.tv_back_mode, "field 'tvBackMode'", TextView.class);
    // The llHelmetSet container is bound without a click handler, unlike the headset, ride, LED
    // and unbind rows.
    target.llHelmetSet = Utils.findRequiredViewAsType(source, R.id.ll_helmet_set, "field 'llHelmetSet'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_headset, "field 'llHeadset' and method 'onClickView'");
    target.llHeadset = Utils.castView(view, R.id.ll_headset, "field 'llHeadset'", LinearLayout.class);
    llHeadsetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivHeadset = Utils.findRequiredViewAsType(source, R.id.iv_headset, "field 'ivHeadset'", ImageView.class);
    target.tvHeadset = Utils.findRequiredViewAsType(source, R.id.tv_headset, "field 'tvHeadset'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_ride_set, "field 'llRideSet' and method 'onClickView'");
    target.llRideSet = Utils.castView(view, R.id.ll_ride_set, "field 'llRideSet'", LinearLayout.class);
    llRideSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivRideSet = Utils.findRequiredViewAsType(source, R.id.iv_ride_set, "field 'ivRideSet'", ImageView.class);
    target.tvRideSet = Utils.findRequiredViewAsType(source, R.id.tv_ride_set, "field 'tvRideSet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_led_set, "field 'llLedSet' and method 'onClickView'");
    target.llLedSet = Utils.castView(view, R.id.ll_led_set, "field 'llLedSet'", LinearLayout.class);
    llLedSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivLedSet = Utils.findRequiredViewAsType(source, R.id.iv_led_set, "field 'ivLedSet'", ImageView.class);
    target.tvLedSet = Utils.findRequiredViewAsType(source, R.id.tv_led_set, "field 'tvLedSet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_unbind, "field 'llUnbind' and method 'onClickView'");
    target.llUnbind = Utils.castView(view, R.id.ll_unbind, "field 'llUnbind'", LinearLayout.class);
    llUnbindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivUnbind = Utils.findRequiredViewAsType(source, R.id.iv_unbind, "field 'ivUnbind'", ImageView.class);
    target.tvUnbind = Utils.findRequiredViewAsType(source, R.id.tv_unbind, "field 'tvUnbind'", TextView.class);
    target.ivHelmet = Utils.findRequiredViewAsType(source, R.id.iv_helmet, "field 'ivHelmet'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local and cleared before any other work. A second unbind call
    // therefore throws at once instead of writing to fields that were already cleared.
    HelmetConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the activity holds no view references, and activity code that still touches
    // these fields gets a NullPointerException.
    target.tvCarName = null;
    target.ivRight = null;
    target.ivBack = null;
    target.tvHelmetPower = null;
    target.rpbPower = null;
    target.tvHeadTime = null;
    target.ivLock = null;
    target.ivConnect = null;
    target.ivVoice = null;
    target.ivRideMode = null;
    target.tvRideMode = null;
    target.ivTurnMode = null;
    target.tvTurnMode = null;
    target.ivBackMode = null;
    target.tvBackMode = null;
    target.llHelmetSet = null;
    target.llHeadset = null;
    target.ivHeadset = null;
    target.tvHeadset = null;
    target.llRideSet = null;
    target.ivRideSet = null;
    target.tvRideSet = null;
    target.llLedSet = null;
    target.ivLedSet = null;
    target.tvLedSet = null;
    target.llUnbind = null;
    target.ivUnbind = null;
    target.tvUnbind = null;
    target.ivHelmet = null;

    // Each anonymous listener holds the final target reference, so a listener left on a view would
    // keep the activity reachable through that view.
    ivRightView.setOnClickListener(null);
    ivRightView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivLockView.setOnClickListener(null);
    ivLockView = null;
    ivConnectView.setOnClickListener(null);
    ivConnectView = null;
    ivVoiceView.setOnClickListener(null);
    ivVoiceView = null;
    llHeadsetView.setOnClickListener(null);
    llHeadsetView = null;
    llRideSetView.setOnClickListener(null);
    llRideSetView = null;
    llLedSetView.setOnClickListener(null);
    llLedSetView = null;
    llUnbindView.setOnClickListener(null);
    llUnbindView = null;
  }
}
