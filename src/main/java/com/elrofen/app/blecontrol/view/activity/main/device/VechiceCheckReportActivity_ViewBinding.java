/*
 * Binds nine fields of VechiceCheckReportActivity: the scroll view, three result lists, four text
 * views and the back icon. It also routes two clicks, the back icon to toFinish and the shot icon
 * to toShot. Views are looked up under a source view, by default the window's decor view, and
 * unbind reverses everything and may run only once.
 */
package com.elrofen.app.blecontrol.view.activity.main.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elrofen.app.blecontrol.R;

public class VechiceCheckReportActivity_ViewBinding implements Unbinder {
  private VechiceCheckReportActivity target;

  private View ivBackView;

  /**
   * The shot icon has no field on the activity, so this reference exists only to let unbind detach
   * its listener.
   */
  private View ivShotView;

  public VechiceCheckReportActivity_ViewBinding(VechiceCheckReportActivity target) {
    // ButterKnife.bind(this) in findView reaches this constructor, so the content view is already
    // set when the decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  public VechiceCheckReportActivity_ViewBinding(final VechiceCheckReportActivity target,
      View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException with the quoted description if the id is
    // missing or the view has another type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.ns_scrollview, "field 'scrollView'", NestedScrollView.class);
    target.rcyCheckPower = Utils.findRequiredViewAsType(source, R.id.rcy_check_power, "field 'rcyCheckPower'", RecyclerView.class);
    target.rcyCheckBattery = Utils.findRequiredViewAsType(source, R.id.rcy_check_battery, "field 'rcyCheckBattery'", RecyclerView.class);
    // The layout id is rey_check_ele while the field is rcyCheckEle; the binding follows the id.
    target.rcyCheckEle = Utils.findRequiredViewAsType(source, R.id.rey_check_ele, "field 'rcyCheckEle'", RecyclerView.class);
    target.tvCarType = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tvCarType'", TextView.class);
    target.tvCarName = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tvCarName'", TextView.class);
    target.tvResultGrade = Utils.findRequiredViewAsType(source, R.id.tv_result_grade, "field 'tvResultGrade'", TextView.class);
    target.tvCheckTime = Utils.findRequiredViewAsType(source, R.id.tv_check_time, "field 'tvCheckTime'", TextView.class);
    // The description names both the field and the method, so a missing-view error points to both
    // uses of the back icon.
    View view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'toFinish'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.toFinish();
      }
    });
    // No cast is made because the view is never stored on the activity.
    view = Utils.findRequiredView(source, R.id.iv_shot, "method 'toShot'");
    ivShotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.toShot();
      }
    });
  }

  @Override
  public void unbind() {
    VechiceCheckReportActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.rcyCheckPower = null;
    target.rcyCheckBattery = null;
    target.rcyCheckEle = null;
    target.tvCarType = null;
    target.tvCarName = null;
    target.tvResultGrade = null;
    target.tvCheckTime = null;
    target.ivBack = null;

    // Detaching both listeners drops the anonymous classes, which capture the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivShotView.setOnClickListener(null);
    ivShotView = null;
  }
}
