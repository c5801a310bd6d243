/*
 * Links BanRideActivity's clBg field to the view with id cl_bg, found under the given root or the
 * window's decor view, and fails if that view is missing or of another type. unbind clears the
 * field and drops the target, so a second unbind throws IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.activity;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class BanRideActivity_ViewBinding implements Unbinder {
  private BanRideActivity target;

  public BanRideActivity_ViewBinding(BanRideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BanRideActivity_ViewBinding(BanRideActivity target, View source) {
    this.target = target;

    target.clBg = Utils.findRequiredViewAsType(source, R.id.cl_bg, "field 'clBg'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    BanRideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clBg = null;
  }
}
