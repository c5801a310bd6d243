/*
 * Binds the knapsack configuration screen's views from a layout root into the fields of a
 * KnapsackConfigActivity and sends clicks on eleven of them to the activity's single onViewClick
 * handler. The constructor looks up each id, casts it to the expected widget type and stores it on
 * the activity. For each clickable view it also keeps its own reference, so that unbind can detach
 * the listener after the activity's fields are cleared. The binding is meant to be unbound once:
 * the target reference doubles as the "still bound" flag, and a second unbind throws.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class KnapsackConfigActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; while non-null the activity's view fields are
   * populated and the click listeners are live.
   */
  private KnapsackConfigActivity target;

  /**
   * These view fields keep only the views that received click listeners. They are separate from
   * the activity's fields, so listener removal in unbind does not depend on those fields still
   * holding the views.
   */
  private View viewIvBack;

  private View viewIvRight;

  private View viewLlDisinfectionSwitch;

  private View viewLlKnapsackLock;

  private View viewLlAtmosphereSwitch;

  private View viewLlFingerprint;

  private View viewLlLedMode;

  private View viewLlLedColor;

  private View viewLlLightTiming;

  private View viewLlDisTiming;

  private View viewLlRemove;

  /**
   * Uses the window's decor view as the search root, so every id inside the activity's content is
   * reachable; the activity's layout must already be set or the lookups below fail.
   */
  public KnapsackConfigActivity_ViewBinding(KnapsackConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The order of lookups does not matter, but every id must exist in source and have the stated
   * widget type. Otherwise ButterKnife throws at the first failing view, and the quoted
   * description names the field and method so the broken binding can be identified.
   */
  public KnapsackConfigActivity_ViewBinding(final KnapsackConfigActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    // Throws if the view found under iv_back is not an ImageView, rather than leaving a wrongly
    // typed field.
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been
    // released. Passing p0 through lets onViewClick tell the eleven sources apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Display-only views are looked up and cast in one call and get no listener, so unbind only
    // needs to null their activity fields.
    target.tvCarName = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'onViewClick'");
    target.ivRight = Utils.castView(view, R.id.iv_right, "field 'ivRight'", ImageView.class);
    viewIvRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvFingerprintInfo = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint_info, "field 'tvFingerprintInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_disinfection_switch, "field 'llDisinfectionSwitch' and method 'onViewClick'");
    target.llDisinfectionSwitch = Utils.castView(view, R.id.ll_disinfection_switch, "field 'llDisinfectionSwitch'", LinearLayout.class);
    viewLlDisinfectionSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivDisinfectionCut = Utils.findRequiredViewAsType(source, R.id.iv_disinfection_cut, "field 'ivDisinfectionCut'", ImageView.class);
    target.ivCarType = Utils.findRequiredViewAsType(source, R.id.iv_car_type, "field 'ivCarType'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_knapsack_lock, "field 'llKnapsackLock' and method 'onViewClick'");
    target.llKnapsackLock = Utils.castView(view, R.id.ll_knapsack_lock, "field 'llKnapsackLock'", LinearLayout.class);
    viewLlKnapsackLock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_atmosphere_switch, "field 'llAtmosphereSwitch' and method 'onViewClick'");
    target.llAtmosphereSwitch = Utils.castView(view, R.id.ll_atmosphere_switch, "field 'llAtmosphereSwitch'", LinearLayout.class);
    viewLlAtmosphereSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ivAtmosphereSwitch = Utils.findRequiredViewAsType(source, R.id.iv_atmosphere_switch, "field 'ivAtmosphereSwitch'", ImageView.class);
    target.llAtmosphere = Utils.findRequiredViewAsType(source, R.id.ll_atmosphere, "field 'llAtmosphere'", LinearLayout.class);
    target.llDisinfection = Utils.findRequiredViewAsType(source, R.id.ll_disinfection, "field 'llDisinfection'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_fingerprint, "field 'llFingerprint' and method 'onViewClick'");
    target.llFingerprint = Utils.castView(view, R.id.ll_fingerprint, "field 'llFingerprint'", LinearLayout.class);
    viewLlFingerprint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_led_mode, "field 'llLedMode' and method 'onViewClick'");
    target.llLedMode = Utils.castView(view, R.id.ll_led_mode, "field 'llLedMode'", LinearLayout.class);
    viewLlLedMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Three text views with no listener: they are filled by the activity, and clicks on the LED
    // mode and colour rows go through their parent layouts instead.
    target.tvLightBright = Utils.findRequiredViewAsType(source, R.id.tv_light_bright, "field 'tvLightBright'", TextView.class);
    target.tvLightBreath = Utils.findRequiredViewAsType(source, R.id.tv_light_breath, "field 'tvLightBreath'", TextView.class);
    target.tvLedColor = Utils.findRequiredViewAsType(source, R.id.tv_led_color, "field 'tvLedColor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_led_color, "field 'llLedColor' and method 'onViewClick'");
    target.llLedColor = Utils.castView(view, R.id.ll_led_color, "field 'llLedColor'", LinearLayout.class);
    viewLlLedColor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_light_timing, "field 'llLightTiming' and method 'onViewClick'");
    target.llLightTiming = Utils.castView(view, R.id.ll_light_timing, "field 'llLightTiming'", LinearLayout.class);
    viewLlLightTiming = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_dis_timing, "field 'llDisTiming' and method 'onViewClick'");
    target.llDisTiming = Utils.castView(view, R.id.ll_dis_timing, "field 'llDisTiming'", LinearLayout.class);
    viewLlDisTiming = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The two timing labels are plain text views; only the enclosing rows llLightTiming and
    // llDisTiming are clickable.
    target.tvTimingFifteen = Utils.findRequiredViewAsType(source, R.id.tv_timing_fifteen, "field 'tvTimingFifteen'", TextView.class);
    target.tvTimingThirty = Utils.findRequiredViewAsType(source, R.id.tv_timing_thirty, "field 'tvTimingThirty'", TextView.class);
    // Last clickable row; its view is kept in viewLlRemove like the other ten so its listener can
    // be removed in unbind.
    view = Utils.findRequiredView(source, R.id.ll_remove, "field 'llRemove' and method 'onViewClick'");
    target.llRemove = Utils.castView(view, R.id.ll_remove, "field 'llRemove'", LinearLayout.class);
    viewLlRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so the activity can still be reached after this.target is cleared on the
    // next line.
    KnapsackConfigActivity target = this.target;
    // A second unbind, or one after clearing, fails fast here instead of hitting null view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field on the activity so it stops holding views. Any later access to these
    // fields from the activity will see null.
    target.ivBack = null;
    target.tvCarName = null;
    target.ivRight = null;
    target.tvFingerprintInfo = null;
    target.llDisinfectionSwitch = null;
    target.ivDisinfectionCut = null;
    target.ivCarType = null;
    target.llKnapsackLock = null;
    target.llAtmosphereSwitch = null;
    target.ivAtmosphereSwitch = null;
    target.llAtmosphere = null;
    target.llDisinfection = null;
    target.llFingerprint = null;
    target.llLedMode = null;
    target.tvLightBright = null;
    target.tvLightBreath = null;
    target.tvLedColor = null;
    target.llLedColor = null;
    target.llLightTiming = null;
    target.llDisTiming = null;
    target.tvTimingFifteen = null;
    target.tvTimingThirty = null;
    target.llRemove = null;

    // Removes each listener before dropping the reference, because each anonymous listener
    // captures the activity and would otherwise keep it reachable from the view.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvRight.setOnClickListener(null);
    viewIvRight = null;
    viewLlDisinfectionSwitch.setOnClickListener(null);
    viewLlDisinfectionSwitch = null;
    viewLlKnapsackLock.setOnClickListener(null);
    viewLlKnapsackLock = null;
    viewLlAtmosphereSwitch.setOnClickListener(null);
    viewLlAtmosphereSwitch = null;
    viewLlFingerprint.setOnClickListener(null);
    viewLlFingerprint = null;
    viewLlLedMode.setOnClickListener(null);
    viewLlLedMode = null;
    viewLlLedColor.setOnClickListener(null);
    viewLlLedColor = null;
    viewLlLightTiming.setOnClickListener(null);
    viewLlLightTiming = null;
    viewLlDisTiming.setOnClickListener(null);
    viewLlDisTiming = null;
    viewLlRemove.setOnClickListener(null);
    viewLlRemove = null;
  }
}
