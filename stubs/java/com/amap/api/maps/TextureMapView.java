package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Plain stand-in for AMap's TextureMapView (the AMap map SDK needs native code):
 * the same stand-in map view as MapView.
 */
public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextureMapView(Context context, AMapOptions options) {
        super(context);
    }
}
