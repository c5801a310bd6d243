/*
 * Connects TrackHistoryActivity's title, tab row and three clickable views to the layout by id.
 * Each click goes through a debouncing listener to onViewClick, which receives the clicked view
 * and acts on its id. The one-argument constructor searches from the window's decor view. unbind
 * nulls every field and detaches all three listeners, and it can run only once.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class TrackHistoryActivity_ViewBinding implements Unbinder {
  private TrackHistoryActivity target;

  /**
   * One field per clickable view, kept so unbind can remove its listener.
   */
  private View view7f09045e;

  private View view7f0904d8;

  private View view7f09019f;

  public TrackHistoryActivity_ViewBinding(TrackHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TrackHistoryActivity_ViewBinding(final TrackHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The ConstraintLayout with id rl_tab goes into the field rt, which the activity shows or
    // leaves hidden depending on the car.
    target.rt = Utils.findRequiredViewAsType(source, R.id.rl_tab, "field 'rt'", ConstraintLayout.class);
    // Each clickable view is looked up once and serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.tv_auto_record, "field 'tvAutoRecord' and method 'onViewClick'");
    target.tvAutoRecord = Utils.castView(view, R.id.tv_auto_record, "field 'tvAutoRecord'", TextView.class);
    view7f09045e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the clicked view lets onViewClick's switch on getId pick the action.
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_manual_record, "field 'tvManualRecord' and method 'onViewClick'");
    target.tvManualRecord = Utils.castView(view, R.id.tv_manual_record, "field 'tvManualRecord'", TextView.class);
    view7f0904d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f09019f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TrackHistoryActivity target = this.target;
    // Nulling target before anything else means a repeated unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rt = null;
    target.tvAutoRecord = null;
    target.tvManualRecord = null;
    target.ivBack = null;

    view7f09045e.setOnClickListener(null);
    view7f09045e = null;
    view7f0904d8.setOnClickListener(null);
    view7f0904d8 = null;
    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
  }
}
