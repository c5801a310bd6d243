/*
 * Connects RouteDetailsActivity's annotated fields to the views in its layout and routes
 * back-button clicks to its OnClick method. The constructor looks up each view by id, and unbind
 * later clears those fields and the click listener. Each lookup fails with an exception if the
 * view is missing or has the wrong type.
 */
package com.elrofen.app.blecontrol.view.activity.car;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.elrofen.app.blecontrol.R;

public class RouteDetailsActivity_ViewBinding implements Unbinder {
    private RouteDetailsActivity target;

    private View view7f09019f;

    /**
     * Uses the window's decor view as the root for every id lookup.
     */
    public RouteDetailsActivity_ViewBinding(RouteDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public RouteDetailsActivity_ViewBinding(final RouteDetailsActivity target, View source) {
        this.target = target;

        View view;
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.detail_mapView, "field 'mMapView'", MapView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
        target.tvWeek = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tvWeek'", TextView.class);
        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvStartTime'", TextView.class);
        target.tvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvEndTime'", TextView.class);
        target.tvStartAddress = Utils.findRequiredViewAsType(source, R.id.tv_start_address, "field 'tvStartAddress'", TextView.class);
        target.tvEndAddress = Utils.findRequiredViewAsType(source, R.id.tv_end_address, "field 'tvEndAddress'", TextView.class);
        target.tvDetailMillage = Utils.findRequiredViewAsType(source, R.id.tv_detail_millage, "field 'tvDetailMillage'", TextView.class);
        target.llConsumePower = Utils.findRequiredViewAsType(source, R.id.ll_consume_power, "field 'llConsumePower'", LinearLayout.class);
        target.tvConsumePower = Utils.findRequiredViewAsType(source, R.id.tv_consume_power, "field 'tvConsumePower'", TextView.class);
        target.tvConsumeTime = Utils.findRequiredViewAsType(source, R.id.tv_consume_time, "field 'tvConsumeTime'", TextView.class);
        target.tvDetailSpeed = Utils.findRequiredViewAsType(source, R.id.tv_detail_speed, "field 'tvDetailSpeed'", TextView.class);
        target.imageView12 = Utils.findRequiredViewAsType(source, R.id.imageView12, "field 'imageView12'", ImageView.class);
        target.imageView13 = Utils.findRequiredViewAsType(source, R.id.imageView13, "field 'imageView13'", ImageView.class);
        // The back button is looked up once, serving both the ivBack field and the click handler.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'OnClick'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        // Kept so that unbind can detach the listener from this same view.
        view7f09019f = view;
        // A debouncing listener drops rapid repeated clicks, so finish is not triggered several
        // times by one tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick();
            }
        });
    }

    @Override
    public void unbind() {
        RouteDetailsActivity target = this.target;
        // A second unbind call fails here, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMapView = null;
        target.tvTitle = null;
        target.tvDate = null;
        target.tvWeek = null;
        target.tvStartTime = null;
        target.tvEndTime = null;
        target.tvStartAddress = null;
        target.tvEndAddress = null;
        target.tvDetailMillage = null;
        target.llConsumePower = null;
        target.tvConsumePower = null;
        target.tvConsumeTime = null;
        target.tvDetailSpeed = null;
        target.imageView12 = null;
        target.imageView13 = null;
        target.ivBack = null;

        // Removes the click listener so the view no longer holds a reference to the activity.
        view7f09019f.setOnClickListener(null);
        view7f09019f = null;
    }
}
