/*
 * Fills ThemeModeActivity's four view fields from a layout root and clears them again in unbind.
 * The one-argument constructor searches the window's decor view, so the content must already be
 * set, and a second unbind throws IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.activity.user.config;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class ThemeModeActivity_ViewBinding implements Unbinder {
  private ThemeModeActivity target;

  public ThemeModeActivity_ViewBinding(ThemeModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThemeModeActivity_ViewBinding(ThemeModeActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception instead of returning null when the id is missing.
    target.tvNormal = Utils.findRequiredViewAsType(source, R.id.tv_normal, "field 'tvNormal'", TextView.class);
    target.tvNight = Utils.findRequiredViewAsType(source, R.id.tv_night, "field 'tvNight'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.tvFollowSystem = Utils.findRequiredViewAsType(source, R.id.tv_follow_system, "field 'tvFollowSystem'", TextView.class);
  }

  @Override
  public void unbind() {
    ThemeModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // No listeners are set here, so unbind only has to null the fields.
    target.tvNormal = null;
    target.tvNight = null;
    target.ivBack = null;
    target.tvFollowSystem = null;
  }
}
