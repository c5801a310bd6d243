/*
 * Finds each of the activity's views by ID and stores it in the matching field, and sends clicks
 * on the back, complete, add, edit and increase views to the activity's `onViewClick` through
 * debouncing listeners. The clickable views are kept so that `unbind` can detach their listeners
 * and clear every field.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class LightTimingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by `unbind`; a null value marks the bindings as cleared.
   */
  private LightTimingActivity target;

  /**
   * Clickable views held only so `unbind` can remove their listeners.
   */
  private View ivBackClick;

  private View tvCompleteClick;

  private View llAddClick;

  private View llEditClick;

  private View llIncreaseClick;

  public LightTimingActivity_ViewBinding(LightTimingActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  public LightTimingActivity_ViewBinding(final LightTimingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the ID is missing from the layout; the text names the field and method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_complete, "field 'tvComplete' and method 'onViewClick'");
    target.tvComplete = Utils.castView(view, R.id.tv_complete, "field 'tvComplete'", TextView.class);
    tvCompleteClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    // Views without click handling are looked up and cast in one step.
    target.clTimingNoData = Utils.findRequiredViewAsType(source, R.id.cl_timing_no_data, "field 'clTimingNoData'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_add, "field 'llAdd' and method 'onViewClick'");
    target.llAdd = Utils.castView(view, R.id.ll_add, "field 'llAdd'", LinearLayout.class);
    llAddClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.clTimingList = Utils.findRequiredViewAsType(source, R.id.cl_timing_list, "field 'clTimingList'", ConstraintLayout.class);
    target.rvLedTiming = Utils.findRequiredViewAsType(source, R.id.rv_led_timing, "field 'rvLedTiming'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_edit, "field 'llEdit' and method 'onViewClick'");
    target.llEdit = Utils.castView(view, R.id.ll_edit, "field 'llEdit'", LinearLayout.class);
    llEditClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_increase, "field 'llIncrease' and method 'onViewClick'");
    target.llIncrease = Utils.castView(view, R.id.ll_increase, "field 'llIncrease'", LinearLayout.class);
    llIncreaseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LightTimingActivity target = this.target;
    // Calling `unbind` a second time throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.tvComplete = null;
    target.clTimingNoData = null;
    target.llAdd = null;
    target.clTimingList = null;
    target.rvLedTiming = null;
    target.llEdit = null;
    target.llIncrease = null;

    // Removing each listener drops the view's reference to the activity before the field is
    // cleared.
    ivBackClick.setOnClickListener(null);
    ivBackClick = null;
    tvCompleteClick.setOnClickListener(null);
    tvCompleteClick = null;
    llAddClick.setOnClickListener(null);
    llAddClick = null;
    llEditClick.setOnClickListener(null);
    llEditClick = null;
    llIncreaseClick.setOnClickListener(null);
    llIncreaseClick = null;
  }
}
