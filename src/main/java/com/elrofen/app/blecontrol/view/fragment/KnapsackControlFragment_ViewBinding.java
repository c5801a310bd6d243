/*
 * Binds the views of the knapsack control layout into the fragment's fields, wires their click
 * handlers, and undoes both on unbind. The constructor looks up each view by id in `source` and
 * casts it to the field's type. For ten clickable views it also keeps the plain View in a private
 * field and attaches a DebouncingOnClickListener. Eight of those listeners call the fragment's
 * `onViewClick`; the light-set row calls `showLedPopWindow` and the disinfection row calls
 * `showDisConfigPopWindow`. `unbind` may run once per binding: it nulls the fragment's fields,
 * then detaches each listener through the stored Views.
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

public class KnapsackControlFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled. `unbind` sets it to null, and that null is how a second `unbind`
   * call is detected.
   */
  private KnapsackControlFragment target;

  /**
   * These private View fields hold every clickable view, so `unbind` can still remove the
   * listeners after it has already nulled the matching fields on the fragment.
   */
  private View llDisinfectionSwitchView;

  private View ivDisconnectLogoView;

  private View tvCarNameView;

  private View llKnapsackLockView;

  private View rlLightSetView;

  private View rlFingerprintView;

  private View rlUnbindView;

  private View rlDisinfectionView;

  private View llAtmosphereSwitchView;

  private View ivRightView;

  public KnapsackControlFragment_ViewBinding(final KnapsackControlFragment target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable control. The control is found as a plain View
    // first, then cast, so the uncast View can be stored and given a listener.
    View view;
    // Butter Knife throws if the id is absent from `source` or the view is not a TextView. The
    // quoted text names the field in that error, so a layout change that drops this id fails at
    // bind time rather than later.
    target.tvFingerprintInfo = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint_info, "field 'tvFingerprintInfo'", TextView.class);
    target.tvDisinfectionMin = Utils.findRequiredViewAsType(source, R.id.tv_disinfection_min, "field 'tvDisinfectionMin'", TextView.class);
    // The description names both the field and the click method because this one view serves both.
    // It appears in the error if the lookup fails.
    view = Utils.findRequiredView(source, R.id.ll_disinfection_switch, "field 'llDisinfectionSwitch' and method 'onViewClick'");
    target.llDisinfectionSwitch = Utils.castView(view, R.id.ll_disinfection_switch, "field 'llDisinfectionSwitch'", LinearLayout.class);
    llDisinfectionSwitchView = view;
    // `onViewClick` is shared by eight controls, and the clicked view passed in is the only thing
    // that tells this switch apart from the others. The debouncing listener drops a click that
    // arrives while an earlier debounced click is still pending, so a quick double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.ivDisinfectionCut = Utils.findRequiredViewAsType(source, R.id.iv_disinfection_cut, "field 'ivDisinfectionCut'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_disconnect_logo, "field 'ivDisconnectLogo' and method 'onViewClick'");
    target.ivDisconnectLogo = Utils.castView(view, R.id.iv_disconnect_logo, "field 'ivDisconnectLogo'", ImageView.class);
    ivDisconnectLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.ivCarType = Utils.findRequiredViewAsType(source, R.id.iv_car_type, "field 'ivCarType'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_car_name, "field 'tvCarName' and method 'onViewClick'");
    target.tvCarName = Utils.castView(view, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    tvCarNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_knapsack_lock, "field 'llKnapsackLock' and method 'onViewClick'");
    target.llKnapsackLock = Utils.castView(view, R.id.ll_knapsack_lock, "field 'llKnapsackLock'", LinearLayout.class);
    llKnapsackLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.ivKnapsackLock = Utils.findRequiredViewAsType(source, R.id.iv_knapsack_lock, "field 'ivKnapsackLock'", ImageView.class);
    // Unlike most controls, this row calls `showLedPopWindow`, which takes no argument, so the
    // clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.rl_light_set, "field 'rlLightSet' and method 'showLedPopWindow'");
    target.rlLightSet = Utils.castView(view, R.id.rl_light_set, "field 'rlLightSet'", RelativeLayout.class);
    rlLightSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showLedPopWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fingerprint, "field 'rlFingerprint' and method 'onViewClick'");
    target.rlFingerprint = Utils.castView(view, R.id.rl_fingerprint, "field 'rlFingerprint'", RelativeLayout.class);
    rlFingerprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_unbind, "field 'rlUnbind' and method 'onViewClick'");
    target.rlUnbind = Utils.castView(view, R.id.rl_unbind, "field 'rlUnbind'", RelativeLayout.class);
    rlUnbindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    // The disinfection row likewise goes to its own no-argument method, `showDisConfigPopWindow`,
    // instead of the shared handler.
    view = Utils.findRequiredView(source, R.id.rl_disinfection, "field 'rlDisinfection' and method 'showDisConfigPopWindow'");
    target.rlDisinfection = Utils.castView(view, R.id.rl_disinfection, "field 'rlDisinfection'", RelativeLayout.class);
    rlDisinfectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDisConfigPopWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_atmosphere_switch, "field 'llAtmosphereSwitch' and method 'onViewClick'");
    target.llAtmosphereSwitch = Utils.castView(view, R.id.ll_atmosphere_switch, "field 'llAtmosphereSwitch'", LinearLayout.class);
    llAtmosphereSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.ivAtmosphereSwitch = Utils.findRequiredViewAsType(source, R.id.iv_atmosphere_switch, "field 'ivAtmosphereSwitch'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onViewClick'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    ivRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    // Display-only views like this one get no listener, so no raw View is kept for them and
    // `unbind` only nulls their field.
    target.tvLockStatus = Utils.findRequiredViewAsType(source, R.id.tv_lock_status, "field 'tvLockStatus'", TextView.class);
    target.tvLightSet = Utils.findRequiredViewAsType(source, R.id.tv_light_set, "field 'tvLightSet'", TextView.class);
  }

  @Override
  public void unbind() {
    KnapsackControlFragment target = this.target;
    // A second `unbind` fails here, before any field or listener is touched, because the first
    // call already cleared `this.target`.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the view hierarchy be collected once the fragment drops
    // its view, even while the fragment object itself lives on.
    target.tvFingerprintInfo = null;
    target.tvDisinfectionMin = null;
    target.llDisinfectionSwitch = null;
    target.ivDisinfectionCut = null;
    target.ivDisconnectLogo = null;
    target.ivCarType = null;
    target.tvCarName = null;
    target.llKnapsackLock = null;
    target.ivKnapsackLock = null;
    target.rlLightSet = null;
    target.rlFingerprint = null;
    target.rlUnbind = null;
    target.rlDisinfection = null;
    target.llAtmosphereSwitch = null;
    target.ivAtmosphereSwitch = null;
    target.ivRight = null;
    target.tvLockStatus = null;
    target.tvLightSet = null;

    // Listeners are removed through the stored Views rather than through the fragment's fields,
    // which are already null at this point. Removing them also drops the anonymous listeners'
    // reference to `target`.
    llDisinfectionSwitchView.setOnClickListener(null);
    llDisinfectionSwitchView = null;
    ivDisconnectLogoView.setOnClickListener(null);
    ivDisconnectLogoView = null;
    tvCarNameView.setOnClickListener(null);
    tvCarNameView = null;
    llKnapsackLockView.setOnClickListener(null);
    llKnapsackLockView = null;
    rlLightSetView.setOnClickListener(null);
    rlLightSetView = null;
    rlFingerprintView.setOnClickListener(null);
    rlFingerprintView = null;
    rlUnbindView.setOnClickListener(null);
    rlUnbindView = null;
    rlDisinfectionView.setOnClickListener(null);
    rlDisinfectionView = null;
    llAtmosphereSwitchView.setOnClickListener(null);
    llAtmosphereSwitchView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
  }
}
