/*
 * Connects RouteHistroyActivity's view fields to the layout by id and sends back-button taps to
 * its OnClick through a debouncing listener. The one-argument constructor searches from the
 * window's decor view. unbind clears every field and the listener and can run only once, because
 * it nulls target before any other step.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class RouteHistroyActivity_ViewBinding implements Unbinder {
  private RouteHistroyActivity target;

  /**
   * Holds the back-button view so unbind can detach its listener.
   */
  private View view7f09019f;

  public RouteHistroyActivity_ViewBinding(RouteHistroyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RouteHistroyActivity_ViewBinding(final RouteHistroyActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing or has the wrong type, and names the field in the message.
    target.rcyHistoryRoute = Utils.findRequiredViewAsType(source, R.id.rcy_history_route, "field 'rcyHistoryRoute'", RecyclerView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.clDefault = Utils.findRequiredViewAsType(source, R.id.cl_default, "field 'clDefault'", ConstraintLayout.class);
    target.clDefaultNoNet = Utils.findRequiredViewAsType(source, R.id.cl_default_no_net, "field 'clDefaultNoNet'", ConstraintLayout.class);
    // The back button is looked up once and serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'OnClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view7f09019f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick();
      }
    });
  }

  @Override
  public void unbind() {
    RouteHistroyActivity target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rcyHistoryRoute = null;
    target.tvTitle = null;
    target.clDefault = null;
    target.clDefaultNoNet = null;
    target.ivBack = null;

    view7f09019f.setOnClickListener(null);
    view7f09019f = null;
  }
}
