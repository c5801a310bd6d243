/*
 * Fills the three `@BindView` fields of ManulRecordFragment (the history RecyclerView and its two
 * placeholders) from the layout by id, and clears them again on `unbind`. No click listeners are
 * attached. If any id is missing or has the wrong type, the lookup throws, with the quoted text
 * naming the field.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class ManulRecordFragment_ViewBinding implements Unbinder {
  private ManulRecordFragment target;

  public ManulRecordFragment_ViewBinding(ManulRecordFragment target, View source) {
    this.target = target;

    target.rcyHistoryRoute = Utils.findRequiredViewAsType(source, R.id.rcy_history_route, "field 'rcyHistoryRoute'", RecyclerView.class);
    target.clDefault = Utils.findRequiredViewAsType(source, R.id.cl_default, "field 'clDefault'", ConstraintLayout.class);
    target.clDefaultNoNet = Utils.findRequiredViewAsType(source, R.id.cl_default_no_net, "field 'clDefaultNoNet'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ManulRecordFragment target = this.target;
    // A repeated `unbind` throws because the first call already cleared `this.target`.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcyHistoryRoute = null;
    target.clDefault = null;
    target.clDefaultNoNet = null;
  }
}
