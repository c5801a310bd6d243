/*
 * Binds the device settings activity's views and click handling to the activity's fields. The
 * constructor looks up each view by ID under a root view, casts it to the expected type and stores
 * it in the activity. Twelve of these views get a debouncing click listener that forwards to the
 * activity's single onViewClick method. Those twelve views are also kept in this object so that
 * unbind can later remove their listeners. unbind clears every activity field and listener and may
 * only be called once.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.CustomSeekbar;
import com.elrofen.app.blecontrol.view.custom.SwitchView;

public class DeviceSettingActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose view fields this binding fills. unbind sets it to null, and that is how a
   * second unbind call is detected.
   */
  private DeviceSettingActivity target;

  /**
   * Each of the twelve click fields holds a view that received a click listener. They are kept
   * only so unbind can remove those listeners without looking the views up again.
   */
  private View ivBackClick;
  private View llVersionClick;
  private View llModeClick;
  private View llUnitClick;
  private View rlDialStyleClick;
  private View llDialLanguageClick;
  private View rlAmbientLightClick;
  private View llResetClick;
  private View llNfcClick;
  private View llHeadlightLevelClick;
  private View llUnit1Click;
  private View llUnbindClick;

  /**
   * Binds against the activity's window decor view, so it must run once the content view is in
   * place. Every lookup below searches that view tree.
   */
  public DeviceSettingActivity_ViewBinding(DeviceSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * For clickable views, each reference must be copied into its click field before the next lookup
   * reuses the shared local and overwrites it.
   */
  public DeviceSettingActivity_ViewBinding(final DeviceSettingActivity target, View source) {
    this.target = target;

    // Reused scratch reference for each view that is both a field and a click source.
    View view;
    // A required lookup throws an exception whose message includes the quoted description if the
    // ID is absent or the view has another type. A layout missing any of these IDs therefore
    // cannot be bound.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The view is found once and cast separately, because the untyped reference is also needed for
    // the click field and the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClick = view;
    // Forwards to the shared handler onViewClick with the clicked view, so that method must tell
    // the twelve sources apart by the view it receives. The library's debouncing drops repeated
    // taps that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_version, "field 'llVersion' and method 'onViewClick'");
    target.llVersion = Utils.castView(view, R.id.ll_version, "field 'llVersion'", LinearLayout.class);
    llVersionClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.ivVersion = Utils.findRequiredViewAsType(source, R.id.iv_version, "field 'ivVersion'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_mode, "field 'llMode' and method 'onViewClick'");
    target.llMode = Utils.castView(view, R.id.ll_mode, "field 'llMode'", LinearLayout.class);
    llModeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvSport = Utils.findRequiredViewAsType(source, R.id.tv_sport, "field 'tvSport'", TextView.class);
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
    target.csGear = Utils.findRequiredViewAsType(source, R.id.cs_gear, "field 'csGear'", CustomSeekbar.class);
    target.svEnergy = Utils.findRequiredViewAsType(source, R.id.sv_energy, "field 'svEnergy'", SwitchView.class);
    target.rlUnit = Utils.findRequiredViewAsType(source, R.id.rl_unit, "field 'rlUnit'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_unit, "field 'llUnit' and method 'onViewClick'");
    target.llUnit = Utils.castView(view, R.id.ll_unit, "field 'llUnit'", LinearLayout.class);
    llUnitClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvMetric = Utils.findRequiredViewAsType(source, R.id.tv_metric, "field 'tvMetric'", TextView.class);
    target.tvImperial = Utils.findRequiredViewAsType(source, R.id.tv_imperial, "field 'tvImperial'", TextView.class);
    target.svCruise = Utils.findRequiredViewAsType(source, R.id.sv_cruise, "field 'svCruise'", SwitchView.class);
    target.svStart = Utils.findRequiredViewAsType(source, R.id.sv_start, "field 'svStart'", SwitchView.class);
    target.svWarn = Utils.findRequiredViewAsType(source, R.id.sv_warn, "field 'svWarn'", SwitchView.class);
    view = Utils.findRequiredView(source, R.id.rl_dial_style, "field 'rlDialStyle' and method 'onViewClick'");
    target.rlDialStyle = Utils.castView(view, R.id.rl_dial_style, "field 'rlDialStyle'", RelativeLayout.class);
    rlDialStyleClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_dial_language, "field 'llDialLanguage' and method 'onViewClick'");
    target.llDialLanguage = Utils.castView(view, R.id.ll_dial_language, "field 'llDialLanguage'", LinearLayout.class);
    llDialLanguageClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rlCruise = Utils.findRequiredViewAsType(source, R.id.rl_cruise, "field 'rlCruise'", RelativeLayout.class);
    target.rlStart = Utils.findRequiredViewAsType(source, R.id.rl_start, "field 'rlStart'", RelativeLayout.class);
    target.rlWarn = Utils.findRequiredViewAsType(source, R.id.rl_warn, "field 'rlWarn'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_ambient_light, "field 'rlAmbientLight' and method 'onViewClick'");
    target.rlAmbientLight = Utils.castView(view, R.id.rl_ambient_light, "field 'rlAmbientLight'", RelativeLayout.class);
    rlAmbientLightClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvDialStyle = Utils.findRequiredViewAsType(source, R.id.tv_dial_style, "field 'tvDialStyle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_reset, "field 'llReset' and method 'onViewClick'");
    target.llReset = Utils.castView(view, R.id.ll_reset, "field 'llReset'", LinearLayout.class);
    llResetClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nfc, "field 'llNfc' and method 'onViewClick'");
    target.llNfc = Utils.castView(view, R.id.ll_nfc, "field 'llNfc'", LinearLayout.class);
    llNfcClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rlDriveMode = Utils.findRequiredViewAsType(source, R.id.rl_drive_mode, "field 'rlDriveMode'", RelativeLayout.class);
    target.csDrive = Utils.findRequiredViewAsType(source, R.id.cs_drive, "field 'csDrive'", CustomSeekbar.class);
    target.rlHeadlightLevel = Utils.findRequiredViewAsType(source, R.id.rl_headlight_level, "field 'rlHeadlightLevel'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_headlight_level, "field 'llHeadlightLevel' and method 'onViewClick'");
    target.llHeadlightLevel = Utils.castView(view, R.id.ll_headlight_level, "field 'llHeadlightLevel'", LinearLayout.class);
    llHeadlightLevelClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvStandard = Utils.findRequiredViewAsType(source, R.id.tv_standard, "field 'tvStandard'", TextView.class);
    target.tvIntensify = Utils.findRequiredViewAsType(source, R.id.tv_intensify, "field 'tvIntensify'", TextView.class);
    target.rlUnit1 = Utils.findRequiredViewAsType(source, R.id.rl_unit1, "field 'rlUnit1'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_unit1, "field 'llUnit1' and method 'onViewClick'");
    target.llUnit1 = Utils.castView(view, R.id.ll_unit1, "field 'llUnit1'", LinearLayout.class);
    llUnit1Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvMetric1 = Utils.findRequiredViewAsType(source, R.id.tv_metric1, "field 'tvMetric1'", TextView.class);
    target.tvImperial1 = Utils.findRequiredViewAsType(source, R.id.tv_imperial1, "field 'tvImperial1'", TextView.class);
    // Looked up without a type cast, so any view class under this ID is accepted.
    target.viewHeight = Utils.findRequiredView(source, R.id.view_height, "field 'viewHeight'");
    target.llEnergy = Utils.findRequiredViewAsType(source, R.id.ll_energy, "field 'llEnergy'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_unbind, "field 'llUnbind' and method 'onViewClick'");
    target.llUnbind = Utils.castView(view, R.id.ll_unbind, "field 'llUnbind'", LinearLayout.class);
    llUnbindClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clears state in two passes: first the activity's fields, then the listeners on the
    // remembered click views.
    DeviceSettingActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so the check above fires on any later call even if a step
    // below throws.
    this.target = null;

    // Nulling the activity's fields lets it drop its view references. Activity code that touches
    // these fields after unbind sees null.
    target.tvTitle = null;
    target.ivBack = null;
    target.llVersion = null;
    target.tvVersion = null;
    target.ivVersion = null;
    target.llMode = null;
    target.tvSport = null;
    target.tvNormal = null;
    target.csGear = null;
    target.svEnergy = null;
    target.rlUnit = null;
    target.llUnit = null;
    target.tvMetric = null;
    target.tvImperial = null;
    target.svCruise = null;
    target.svStart = null;
    target.svWarn = null;
    target.rlDialStyle = null;
    target.llDialLanguage = null;
    target.rlCruise = null;
    target.rlStart = null;
    target.rlWarn = null;
    target.rlAmbientLight = null;
    target.tvDialStyle = null;
    target.llReset = null;
    target.llNfc = null;
    target.rlDriveMode = null;
    target.csDrive = null;
    target.rlHeadlightLevel = null;
    target.llHeadlightLevel = null;
    target.tvStandard = null;
    target.tvIntensify = null;
    target.rlUnit1 = null;
    target.llUnit1 = null;
    target.tvMetric1 = null;
    target.tvImperial1 = null;
    target.viewHeight = null;
    target.llEnergy = null;
    target.llUnbind = null;

    // Removing each listener breaks the link from the view to its anonymous listener, which
    // captures the activity as target. The field is then cleared so this binding holds no view
    // either.
    ivBackClick.setOnClickListener(null);
    ivBackClick = null;
    llVersionClick.setOnClickListener(null);
    llVersionClick = null;
    llModeClick.setOnClickListener(null);
    llModeClick = null;
    llUnitClick.setOnClickListener(null);
    llUnitClick = null;
    rlDialStyleClick.setOnClickListener(null);
    rlDialStyleClick = null;
    llDialLanguageClick.setOnClickListener(null);
    llDialLanguageClick = null;
    rlAmbientLightClick.setOnClickListener(null);
    rlAmbientLightClick = null;
    llResetClick.setOnClickListener(null);
    llResetClick = null;
    llNfcClick.setOnClickListener(null);
    llNfcClick = null;
    llHeadlightLevelClick.setOnClickListener(null);
    llHeadlightLevelClick = null;
    llUnit1Click.setOnClickListener(null);
    llUnit1Click = null;
    llUnbindClick.setOnClickListener(null);
    llUnbindClick = null;
  }
}
