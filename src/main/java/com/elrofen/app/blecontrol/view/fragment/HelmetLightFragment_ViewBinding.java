/*
 * Binds HelmetLightFragment's four view fields to views in its layout by id, each found and cast
 * in one step with no listeners attached. unbind nulls them again and may run only once; a second
 * call throws IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.FrontLedView;

public class HelmetLightFragment_ViewBinding implements Unbinder {
  private HelmetLightFragment target;

  public HelmetLightFragment_ViewBinding(HelmetLightFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", CommonTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    target.ivHelmetRiding = Utils.findRequiredViewAsType(source, R.id.iv_helmet_riding, "field 'ivHelmetRiding'", ImageView.class);
    target.flv = Utils.findRequiredViewAsType(source, R.id.flv, "field 'flv'", FrontLedView.class);
  }

  @Override
  public void unbind() {
    HelmetLightFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means any repeat call fails at the check above.
    this.target = null;

    target.tabLayout = null;
    target.mViewPager = null;
    target.ivHelmetRiding = null;
    target.flv = null;
  }
}
