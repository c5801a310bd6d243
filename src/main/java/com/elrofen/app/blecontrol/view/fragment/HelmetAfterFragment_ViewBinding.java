/*
 * Assigns HelmetAfterFragment's annotated view fields from the given source view and routes clicks
 * on the user-defined text view to jumpUserDefinedView. unbind clears those fields and the
 * listener, and works only once.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.LedShowView;

public class HelmetAfterFragment_ViewBinding implements Unbinder {
  private HelmetAfterFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same view.
   */
  private View tvUserDefinedView;

  public HelmetAfterFragment_ViewBinding(final HelmetAfterFragment target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", CommonTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    target.ivHelmetAfter = Utils.findRequiredViewAsType(source, R.id.iv_helmet_after, "field 'ivHelmetAfter'", ImageView.class);
    target.ledShowView = Utils.findRequiredViewAsType(source, R.id.lsv, "field 'ledShowView'", LedShowView.class);
    // One lookup serves both the tvUserDefined field and the click handler.
    view = Utils.findRequiredView(source, R.id.tv_user_defined, "field 'tvUserDefined' and method 'jumpUserDefinedView'");
    target.tvUserDefined = Utils.castView(view, R.id.tv_user_defined, "field 'tvUserDefined'", TextView.class);
    tvUserDefinedView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks before they reach the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpUserDefinedView();
      }
    });
  }

  @Override
  public void unbind() {
    HelmetAfterFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.mViewPager = null;
    target.ivHelmetAfter = null;
    target.ledShowView = null;
    target.tvUserDefined = null;

    tvUserDefinedView.setOnClickListener(null);
    tvUserDefinedView = null;
  }
}
