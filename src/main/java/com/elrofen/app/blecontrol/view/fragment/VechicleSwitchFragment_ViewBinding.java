/*
 * Binds the vehicle switch fragment's list, banner indicator, back icon and add-device icon into
 * its fields. The two icons get debouncing listeners that both call the fragment's `onClick`,
 * which receives the clicked view to tell them apart. `unbind` may run only once: it nulls the
 * four fields, then detaches both listeners through the Views kept in the private fields.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;
import com.elrofen.app.blecontrol.view.custom.banner.BannerIndicator;

public class VechicleSwitchFragment_ViewBinding implements Unbinder {
  private VechicleSwitchFragment target;

  /**
   * The raw icon Views are kept here so `unbind` can remove their listeners after the fragment's
   * fields have been nulled.
   */
  private View ivBackView;

  private View ivDeviceAddView;

  public VechicleSwitchFragment_ViewBinding(final VechicleSwitchFragment target, View source) {
    this.target = target;

    View view;
    target.rvVechicleMessage = Utils.findRequiredViewAsType(source, R.id.rv_vehicle_message, "field 'rvVechicleMessage'", RecyclerView.class);
    target.bannerIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'bannerIndicator'", BannerIndicator.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // The debounced listener drops a tap that arrives while an earlier one is still pending, which
    // keeps a double tap on back from reaching `onClick` twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_device_add, "field 'ivDeviceAdd' and method 'onClick'");
    target.ivDeviceAdd = Utils.castView(view, R.id.iv_device_add, "field 'ivDeviceAdd'", ImageView.class);
    ivDeviceAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    VechicleSwitchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvVechicleMessage = null;
    target.bannerIndicator = null;
    target.ivBack = null;
    target.ivDeviceAdd = null;

    // Removing the listeners also releases the anonymous classes' reference to `target`, so the
    // views no longer keep the fragment alive.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDeviceAddView.setOnClickListener(null);
    ivDeviceAddView = null;
  }
}
