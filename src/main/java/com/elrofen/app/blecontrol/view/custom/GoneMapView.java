/*
 * A TextureMapView that claims every touch event at the intercept stage, so child views never
 * receive them. Those events then go to the map's own onTouchEvent.
 */
package com.elrofen.app.blecontrol.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.TextureMapView;

/**
 * 拦截全部触摸事件的地图控件
 */
public class GoneMapView extends TextureMapView {
    private Context context;

    public GoneMapView(Context context) {
        super(context);
    }


    public GoneMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public GoneMapView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init(context);
    }


    public GoneMapView(Context context, AMapOptions aMapOptions) {
        super(context, aMapOptions);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true for every event routes the whole gesture here instead of to children.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
