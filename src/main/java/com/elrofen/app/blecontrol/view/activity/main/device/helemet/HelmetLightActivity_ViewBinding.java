/*
 * Connects HelmetLightActivity to its layout. The constructor looks up the tab layout and the back
 * button by id, stores them in the activity's fields and makes a tap on the back button call
 * onClick. unbind clears those fields and the listener again.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.elrofen.app.blecontrol.R;

public class HelmetLightActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so a second unbind call throws.
   */
  private HelmetLightActivity target;

  /**
   * Kept so that unbind can remove the click listener it installed.
   */
  private View ivBackView;

  public HelmetLightActivity_ViewBinding(HelmetLightActivity target) {
    // Searches from the window's decor view, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  public HelmetLightActivity_ViewBinding(final HelmetLightActivity target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", CommonTabLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debounced listener collapses taps that arrive in quick succession, so onClick is not
    // triggered repeatedly by one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    HelmetLightActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.ivBack = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
