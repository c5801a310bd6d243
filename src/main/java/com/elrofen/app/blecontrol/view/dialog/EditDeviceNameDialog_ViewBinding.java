/*
 * Binds EditDeviceNameDialog's edit field and two buttons by id and routes clicks on both buttons
 * to the dialog's onClickView. Each click listener is a DebouncingOnClickListener, which ignores a
 * further click that arrives before the previous one has been released on the main thread, so a
 * quick double tap triggers the handler once. unbind clears the fields and removes both listeners.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class EditDeviceNameDialog_ViewBinding implements Unbinder {
  private EditDeviceNameDialog target;

  /**
   * Holds the confirm button so unbind can remove its click listener; view7f090072 holds the
   * cancel button for the same reason.
   */
  private View view7f090076;

  private View view7f090072;

  public EditDeviceNameDialog_ViewBinding(EditDeviceNameDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditDeviceNameDialog_ViewBinding(final EditDeviceNameDialog target, View source) {
    this.target = target;

    View view;
    target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'etDeviceName'", EditText.class);
    // Looks the view up once, casts it to Button for the field, and reuses the same reference for
    // the listener. A missing id or wrong type throws with a message naming both the field and the
    // method.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickView'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    view7f090076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickView'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditDeviceNameDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etDeviceName = null;
    target.btnConfirm = null;
    target.btnCancel = null;

    // Removing the listeners stops the buttons from calling back into a dialog whose fields are
    // now null.
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
