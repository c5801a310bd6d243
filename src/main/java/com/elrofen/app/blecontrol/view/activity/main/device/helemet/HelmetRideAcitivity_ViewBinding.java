/*
 * Connects HelmetRideAcitivity to its layout by id. The back button gets a debounced listener that
 * calls back(), and the title, tab layout, pager and illustration views are stored in the
 * activity's fields. Every lookup is required, so a missing or wrongly typed view makes the
 * constructor throw with a message naming the field. unbind nulls the same five fields, removes
 * the back listener and throws if it is called a second time.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.elrofen.app.blecontrol.R;

public class HelmetRideAcitivity_ViewBinding implements Unbinder {
  private HelmetRideAcitivity target;

  private View ivBackView;

  public HelmetRideAcitivity_ViewBinding(HelmetRideAcitivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public HelmetRideAcitivity_ViewBinding(final HelmetRideAcitivity target, View source) {
    this.target = target;

    View view;
    // The same view object is kept in ivBackView so that unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debounced listener collapses taps that arrive in quick succession, so back() is not
    // triggered repeatedly by one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", CommonTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    target.ivHelmetRiding = Utils.findRequiredViewAsType(source, R.id.iv_helmet_riding, "field 'ivHelmetRiding'", ImageView.class);
  }

  @Override
  public void unbind() {
    HelmetRideAcitivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the null check above instead of
    // touching the activity again.
    this.target = null;

    target.ivBack = null;
    target.tvTitle = null;
    target.tabLayout = null;
    target.mViewPager = null;
    target.ivHelmetRiding = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
