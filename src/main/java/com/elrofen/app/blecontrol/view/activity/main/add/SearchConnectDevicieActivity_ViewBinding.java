/*
 * Binds SearchConnectDevicieActivity's view fields to views found in a source view, which defaults
 * to the window's decor view. The constructor looks up 13 required views by id and assigns them to
 * the target's fields. It also gives five of them a debouncing click listener that forwards to the
 * target's single onViewClick. Those five views are also kept in this object's own fields, so
 * unbind can later remove their listeners. unbind clears all bound fields and listeners; it may
 * run only once.
 */
package com.elrofen.app.blecontrol.view.activity.main.add;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class SearchConnectDevicieActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private SearchConnectDevicieActivity target;

  /**
   * This and the following View fields exist only so unbind can detach the click listeners.
   */
  private View tvRetrySearchView;

  private View tvRetrySearchHelpView;

  private View ivBackView;

  private View ivScanBackView;

  private View tvRetrySearchTwoView;

  public SearchConnectDevicieActivity_ViewBinding(SearchConnectDevicieActivity target) {
    // Uses the decor view, so the activity's content view must already be set or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public SearchConnectDevicieActivity_ViewBinding(final SearchConnectDevicieActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is of another type; the quoted
    // text names the field in that error.
    target.tvSearchState = Utils.findRequiredViewAsType(source, R.id.tv_search_state, "field 'tvSearchState'", TextView.class);
    // Looked up as a plain View first, because the same object is cast for the field and also kept
    // for its listener.
    view = Utils.findRequiredView(source, R.id.tv_retry_search, "field 'tvRetrySearch' and method 'onViewClick'");
    target.tvRetrySearch = Utils.castView(view, R.id.tv_retry_search, "field 'tvRetrySearch'", TextView.class);
    tvRetrySearchView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks. All five listeners call one
    // onViewClick, which has to tell the views apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_retry_search_help, "field 'tvRetrySearchHelp' and method 'onViewClick'");
    target.tvRetrySearchHelp = Utils.castView(view, R.id.tv_retry_search_help, "field 'tvRetrySearchHelp'", TextView.class);
    tvRetrySearchHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.clSearchFailedHelp = Utils.findRequiredViewAsType(source, R.id.cl_search_failed_help, "field 'clSearchFailedHelp'", ConstraintLayout.class);
    target.clConnection = Utils.findRequiredViewAsType(source, R.id.cl_connection, "field 'clConnection'", ConstraintLayout.class);
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan_back, "field 'ivScanBack' and method 'onViewClick'");
    target.ivScanBack = Utils.castView(view, R.id.iv_scan_back, "field 'ivScanBack'", ImageView.class);
    ivScanBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_retry_search_two, "field 'tvRetrySearchTwo' and method 'onViewClick'");
    target.tvRetrySearchTwo = Utils.castView(view, R.id.tv_retry_search_two, "field 'tvRetrySearchTwo'", TextView.class);
    tvRetrySearchTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.rvPart = Utils.findRequiredViewAsType(source, R.id.rv_part, "field 'rvPart'", RecyclerView.class);
    target.tvCar = Utils.findRequiredViewAsType(source, R.id.tv_car, "field 'tvCar'", TextView.class);
    target.tvPart = Utils.findRequiredViewAsType(source, R.id.tv_part, "field 'tvPart'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchConnectDevicieActivity target = this.target;
    // A second unbind fails here instead of running into the null listener fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to every bound view.
    target.tvSearchState = null;
    target.tvRetrySearch = null;
    target.tvRetrySearchHelp = null;
    target.tvTitle = null;
    target.clSearchFailedHelp = null;
    target.clConnection = null;
    target.rvDevice = null;
    target.ivBack = null;
    target.ivScanBack = null;
    target.tvRetrySearchTwo = null;
    target.rvPart = null;
    target.tvCar = null;
    target.tvPart = null;

    // Removes the listeners so these views no longer call into the activity after unbinding.
    tvRetrySearchView.setOnClickListener(null);
    tvRetrySearchView = null;
    tvRetrySearchHelpView.setOnClickListener(null);
    tvRetrySearchHelpView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivScanBackView.setOnClickListener(null);
    ivScanBackView = null;
    tvRetrySearchTwoView.setOnClickListener(null);
    tvRetrySearchTwoView = null;
  }
}
