/*
 * Connects UnbindDeviceDialog to its layout. The constructor finds both buttons in the dialog's
 * view tree, stores them in the dialog's fields, and sends their clicks through debounced
 * listeners to onViewClick. unbind reverses all of this and may be called only once.
 */
package com.elrofen.app.blecontrol.view.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class UnbindDeviceDialog_ViewBinding implements Unbinder {
  private UnbindDeviceDialog target;

  /**
   * Kept so unbind can remove the confirm button's listener; view7f090072 does the same for
   * cancel.
   */
  private View view7f090076;

  private View view7f090072;

  public UnbindDeviceDialog_ViewBinding(UnbindDeviceDialog target) {
    // Searches the dialog window's decor view, so the dialog's content must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public UnbindDeviceDialog_ViewBinding(final UnbindDeviceDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing from the tree, so a
    // layout without the button fails when binding rather than on the first click.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'onViewClick'");
    target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    view7f090076 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, which keeps a double tap from firing
    // the listener and dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel' and method 'onViewClick'");
    target.btn_cancel = Utils.castView(view, R.id.btn_cancel, "field 'btn_cancel'", Button.class);
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    UnbindDeviceDialog target = this.target;
    // A second unbind throws here instead of doing nothing, because the first call set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_confirm = null;
    target.btn_cancel = null;

    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
  }
}
