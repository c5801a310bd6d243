/*
 * Wires the fingerprint-enrollment screen's four views into the activity's fields and sends clicks
 * on the back icon and the step button to OnClickView, which tells them apart by view id. The
 * constructor must run before those fields are used, and unbind clears fields and listeners
 * exactly once.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.knapsack;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class FingerprintAddActivity_ViewBinding implements Unbinder {
  private FingerprintAddActivity target;

  private View boundIvBackView;

  private View boundBtnStepView;

  public FingerprintAddActivity_ViewBinding(FingerprintAddActivity target) {
    // The one-argument form searches the whole window, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public FingerprintAddActivity_ViewBinding(final FingerprintAddActivity target, View source) {
    this.target = target;

    View view;
    // The lookup fails at once if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'OnClickView'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    boundIvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClickView(clickedView);
      }
    });
    // Only the two clickable views keep a bound reference, because only their listeners need
    // removing in unbind.
    target.ivFingerprintAdd = Utils.findRequiredViewAsType(source, R.id.iv_fingerprint_add, "field 'ivFingerprintAdd'", ImageView.class);
    target.tvAddTips = Utils.findRequiredViewAsType(source, R.id.tv_add_tips, "field 'tvAddTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_step, "field 'btnStep' and method 'OnClickView'");
    target.btnStep = Utils.castView(view, R.id.btn_step, "field 'btnStep'", Button.class);
    boundBtnStepView = view;
    // Debouncing drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.OnClickView(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FingerprintAddActivity target = this.target;
    // A repeated unbind throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivFingerprintAdd = null;
    target.tvAddTips = null;
    target.btnStep = null;

    // Clearing the listeners drops the views' references back to the activity.
    boundIvBackView.setOnClickListener(null);
    boundIvBackView = null;
    boundBtnStepView.setOnClickListener(null);
    boundBtnStepView = null;
  }
}
