/*
 * Wires the helmet-unbind screen's views into the activity's fields and sends clicks on the back
 * icon and on the remove and unbind buttons to the activity's single onViewClick handler. The
 * constructor must finish before the activity reads those fields. unbind undoes everything and may
 * run only once.
 */
package com.elrofen.app.blecontrol.view.activity.main.device.helemet;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class UnBindHelmetActivity_ViewBinding implements Unbinder {
  private UnBindHelmetActivity target;

  private View boundIvBackView;

  private View boundBtnRemoveView;

  private View boundBtnUnbindView;

  public UnBindHelmetActivity_ViewBinding(UnBindHelmetActivity target) {
    // With no source view given, views are looked up in the whole window, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public UnBindHelmetActivity_ViewBinding(final UnBindHelmetActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // findRequiredView fails at once if the layout lacks this id, so a renamed layout id shows up
    // here rather than as a later null field.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    // The raw view is kept only so that unbind can remove its click listener.
    boundIvBackView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled.
    // All three clickable views share one handler, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.tvRemoveTip = Utils.findRequiredViewAsType(source, R.id.tv_remove_tip, "field 'tvRemoveTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_remove, "field 'btnRemove' and method 'onViewClick'");
    target.btnRemove = Utils.castView(view, R.id.btn_remove, "field 'btnRemove'", Button.class);
    boundBtnRemoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_unbind, "field 'btnUnbind' and method 'onViewClick'");
    target.btnUnbind = Utils.castView(view, R.id.btn_unbind, "field 'btnUnbind'", Button.class);
    boundBtnUnbindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.ivHelmetUnbind = Utils.findRequiredViewAsType(source, R.id.iv_helmet_unbind, "field 'ivHelmetUnbind'", ImageView.class);
  }

  @Override
  public void unbind() {
    UnBindHelmetActivity target = this.target;
    // A second unbind call throws instead of silently clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.ivBack = null;
    target.tvRemoveTip = null;
    target.btnRemove = null;
    target.btnUnbind = null;
    target.ivHelmetUnbind = null;

    // Removing the listeners breaks the link from the views back to the activity held by the
    // anonymous listeners.
    boundIvBackView.setOnClickListener(null);
    boundIvBackView = null;
    boundBtnRemoveView.setOnClickListener(null);
    boundBtnRemoveView = null;
    boundBtnUnbindView.setOnClickListener(null);
    boundBtnUnbindView = null;
  }
}
