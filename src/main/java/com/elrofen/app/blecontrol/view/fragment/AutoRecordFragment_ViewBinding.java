/*
 * Binds the fragment's list and its two placeholder layouts to the views with matching ids under
 * source. findRequiredViewAsType fails if a view is missing or has the wrong type. unbind clears
 * those fields and drops the fragment reference, so calling it a second time throws
 * IllegalStateException.
 */
package com.elrofen.app.blecontrol.view.fragment;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class AutoRecordFragment_ViewBinding implements Unbinder {
  private AutoRecordFragment target;

  public AutoRecordFragment_ViewBinding(AutoRecordFragment target, View source) {
    this.target = target;

    target.rcyAutoRecord = Utils.findRequiredViewAsType(source, R.id.rcy_auto_record, "field 'rcyAutoRecord'", RecyclerView.class);
    target.clDefault = Utils.findRequiredViewAsType(source, R.id.cl_default, "field 'clDefault'", ConstraintLayout.class);
    target.clDefaultNoNet = Utils.findRequiredViewAsType(source, R.id.cl_default_no_net, "field 'clDefaultNoNet'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    AutoRecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcyAutoRecord = null;
    target.clDefault = null;
    target.clDefaultNoNet = null;
  }
}
