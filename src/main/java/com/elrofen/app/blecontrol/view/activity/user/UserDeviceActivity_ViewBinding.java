/*
 * Binds UserDeviceActivity's widgets from a root view into the activity's fields, wires six of
 * them to the activity's onClickView handler, and undoes all of it on unbind. The constructor
 * looks up every view by resource id and casts it to the expected type. It also keeps a private
 * reference to each clickable view. unbind may be called only once: it clears the activity's
 * fields, detaches the click listeners through those private references and then drops them.
 */
package com.elrofen.app.blecontrol.view.activity.user;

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
import com.elrofen.app.blecontrol.view.custom.SwitchView;

public class UserDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here means the bindings were already
   * cleared.
   */
  private UserDeviceActivity target;

  /**
   * Clickable views are also kept here, apart from the target's fields, so unbind can still reach
   * them to remove their listeners after the target's fields are nulled.
   */
  private View ivBackView;

  private View ivLocationCloseView;

  private View ivLocationSetView;

  private View llAccessDeviceView;

  private View llUserDeviceAddView;

  private View llDeviceAddView;

  public UserDeviceActivity_ViewBinding(UserDeviceActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing id or a view of another type stops construction with an
   * exception whose message names the field and, for clickable views, the handler method.
   */
  public UserDeviceActivity_ViewBinding(final UserDeviceActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClickView'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // Every clickable view forwards to the same target.onClickView, which must tell them apart by
    // the view passed in; the debouncing base drops rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.llLocationPer = Utils.findRequiredViewAsType(source, R.id.ll_location_per, "field 'llLocationPer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_location_close, "field 'ivLocationClose' and method 'onClickView'");
    target.ivLocationClose = Utils.castView(view, R.id.iv_location_close, "field 'ivLocationClose'", ImageView.class);
    ivLocationCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_location_set, "field 'ivLocationSet' and method 'onClickView'");
    target.ivLocationSet = Utils.castView(view, R.id.iv_location_set, "field 'ivLocationSet'", ImageView.class);
    ivLocationSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.svDeviceChange = Utils.findRequiredViewAsType(source, R.id.sv_device_change, "field 'svDeviceChange'", SwitchView.class);
    view = Utils.findRequiredView(source, R.id.ll_access_device, "field 'llAccessDevice' and method 'onClickView'");
    target.llAccessDevice = Utils.castView(view, R.id.ll_access_device, "field 'llAccessDevice'", LinearLayout.class);
    llAccessDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_user_device_add, "field 'llUserDeviceAdd' and method 'onClickView'");
    target.llUserDeviceAdd = Utils.castView(view, R.id.ll_user_device_add, "field 'llUserDeviceAdd'", LinearLayout.class);
    llUserDeviceAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.rvUserDevice = Utils.findRequiredViewAsType(source, R.id.rv_user_device, "field 'rvUserDevice'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_device_add, "field 'llDeviceAdd' and method 'onClickView'");
    target.llDeviceAdd = Utils.castView(view, R.id.ll_device_add, "field 'llDeviceAdd'", LinearLayout.class);
    llDeviceAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.clUserDeviceOpera = Utils.findRequiredViewAsType(source, R.id.cl_user_device_opera, "field 'clUserDeviceOpera'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    UserDeviceActivity target = this.target;
    // A second unbind fails here, because target is nulled before the fields are cleared and the
    // repeat call finds it null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.llLocationPer = null;
    target.ivLocationClose = null;
    target.ivLocationSet = null;
    target.svDeviceChange = null;
    target.llAccessDevice = null;
    target.tvDeviceName = null;
    target.llUserDeviceAdd = null;
    target.rvUserDevice = null;
    target.llDeviceAdd = null;
    target.clUserDeviceOpera = null;

    // Removing the listeners cuts the path from each view back to the activity, which the
    // anonymous listeners hold.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivLocationCloseView.setOnClickListener(null);
    ivLocationCloseView = null;
    ivLocationSetView.setOnClickListener(null);
    ivLocationSetView = null;
    llAccessDeviceView.setOnClickListener(null);
    llAccessDeviceView = null;
    llUserDeviceAddView.setOnClickListener(null);
    llUserDeviceAddView = null;
    llDeviceAddView.setOnClickListener(null);
    llDeviceAddView = null;
  }
}
