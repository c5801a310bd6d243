/*
 * Connects VechiceAddressActivity's annotated fields and click handlers to the views in its
 * layout. The constructor finds each view by id, casts it and assigns it to the activity field.
 * For the three clickable views it also installs debouncing listeners that call the activity's
 * handlers, and keeps those views so unbind can detach them. unbind undoes all of this once, and a
 * second call throws.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.elrofen.app.blecontrol.R;

public class VechiceAddressActivity_ViewBinding implements Unbinder {
  private VechiceAddressActivity target;

  /**
   * Each of these fields holds a clickable view so that unbind can remove its listener.
   */
  private View view7f090376;

  private View view7f090206;

  private View view7f0901a0;

  public VechiceAddressActivity_ViewBinding(VechiceAddressActivity target) {
    // Searches the window's decor view, so views are looked up across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  public VechiceAddressActivity_ViewBinding(final VechiceAddressActivity target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field, if the id is missing or the view is not a MapView; every binding
    // below that uses findRequired fails the same way.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mapView, "field 'mMapView'", MapView.class);
    target.rlAddressMessage = Utils.findRequiredViewAsType(source, R.id.rl_address_message, "field 'rlAddressMessage'", RelativeLayout.class);
    target.ivCarShow = Utils.findRequiredViewAsType(source, R.id.iv_car_show, "field 'ivCarShow'", ImageView.class);
    target.tvCarName = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    target.tvCarAddress = Utils.findRequiredViewAsType(source, R.id.tv_car_address, "field 'tvCarAddress'", TextView.class);
    target.tvCarTime = Utils.findRequiredViewAsType(source, R.id.tv_car_time, "field 'tvCarTime'", TextView.class);
    // The view is found once and then cast, so the same instance serves as both the field and the
    // click source.
    view = Utils.findRequiredView(source, R.id.rl_go_here, "field 'rlGoHere' and method 'showThirdPartyMapWindow'");
    target.rlGoHere = Utils.castView(view, R.id.rl_go_here, "field 'rlGoHere'", RelativeLayout.class);
    view7f090376 = view;
    // A DebouncingOnClickListener ignores rapid repeat clicks, so one tap opens only one
    // navigation popup.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showThirdPartyMapWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'showSharePopWindow'");
    target.ivShare = Utils.castView(view, R.id.iv_share, "field 'ivShare'", ImageView.class);
    view7f090206 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSharePopWindow();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back_address, "field 'ivBack' and method 'quitePage'");
    target.ivBack = Utils.castView(view, R.id.iv_back_address, "field 'ivBack'", ImageView.class);
    view7f0901a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quitePage();
      }
    });
  }

  @Override
  public void unbind() {
    VechiceAddressActivity target = this.target;
    // target is cleared right after this check, so a second unbind call reaches the exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMapView = null;
    target.rlAddressMessage = null;
    target.ivCarShow = null;
    target.tvCarName = null;
    target.tvCarAddress = null;
    target.tvCarTime = null;
    target.rlGoHere = null;
    target.ivShare = null;
    target.ivBack = null;

    // Removing the listeners stops these views from holding the activity through the target
    // captured in each listener.
    view7f090376.setOnClickListener(null);
    view7f090376 = null;
    view7f090206.setOnClickListener(null);
    view7f090206 = null;
    view7f0901a0.setOnClickListener(null);
    view7f0901a0 = null;
  }
}
