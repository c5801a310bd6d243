/*
 * Binds DeviceColorDialog's nine view fields by id when ButterKnife.bind is called on the dialog,
 * and clears them again in unbind. The one-argument constructor searches the dialog window's decor
 * view, while the two-argument one searches any given root. Each lookup throws if the id is absent
 * or the view has the wrong type, naming the field in the message, so the dialog's layout must
 * contain all nine ids.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class DeviceColorDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets this to null to mark the bindings as cleared.
   */
  private DeviceColorDialog target;

  /**
   * Needs the dialog's window to exist already, since its decor view is the search root.
   */
  public DeviceColorDialog_ViewBinding(DeviceColorDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public DeviceColorDialog_ViewBinding(DeviceColorDialog target, View source) {
    this.target = target;

    target.ivDevicePink = Utils.findRequiredViewAsType(source, R.id.iv_device_pink, "field 'ivDevicePink'", ImageView.class);
    target.ivDeviceWhite = Utils.findRequiredViewAsType(source, R.id.iv_device_white, "field 'ivDeviceWhite'", ImageView.class);
    target.ivDeviceBlack = Utils.findRequiredViewAsType(source, R.id.iv_device_black, "field 'ivDeviceBlack'", ImageView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.dialog_btn_confirm, "field 'btnConfirm'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.dialog_btn_cancel, "field 'btnCancel'", Button.class);
    target.tvDeviceTitle = Utils.findRequiredViewAsType(source, R.id.tv_device_title, "field 'tvDeviceTitle'", TextView.class);
    target.tvViewHide = Utils.findRequiredViewAsType(source, R.id.tv_view_hide, "field 'tvViewHide'", TextView.class);
    target.ivDeviceGreen = Utils.findRequiredViewAsType(source, R.id.iv_device_green, "field 'ivDeviceGreen'", ImageView.class);
    target.tvViewHideGreen = Utils.findRequiredViewAsType(source, R.id.tv_view_hide_green, "field 'tvViewHideGreen'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceColorDialog target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to its views, so the dialog must not touch
    // them after unbind.
    target.ivDevicePink = null;
    target.ivDeviceWhite = null;
    target.ivDeviceBlack = null;
    target.btnConfirm = null;
    target.btnCancel = null;
    target.tvDeviceTitle = null;
    target.tvViewHide = null;
    target.ivDeviceGreen = null;
    target.tvViewHideGreen = null;
  }
}
