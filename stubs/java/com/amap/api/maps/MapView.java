/*
 * Draws the map as a plain-coloured background with the AMap's polylines, markers and location dot
 * projected around the camera target, with no map tiles, unlike AMap's MapView, which renders a
 * tiled base map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

/**
 * Plain stand-in for AMap's MapView (the AMap map SDK needs native code and AMap's servers):
 * a view that draws its AMap's polylines, markers (icon bottom-centre on the
 * point) and location dot around the camera target, without map tiles. The camera survives
 * onSaveInstanceState/onCreate; onDestroy turns the location layer off.
 */
public class MapView extends FrameLayout {

    private static final String KEY_CAMERA = "amap.camera";

    private AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float[] point = new float[2];

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (c != null) {
            getMap().camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = getMap().camera;
        outState.putDoubleArray(KEY_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    /**
     * Empty in this stub, unlike AMap's MapView, where onResume resumes map rendering.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub, unlike AMap's MapView, where onPause pauses map rendering.
     */
    public void onPause() {
    }

    /**
     * Only turns the location layer off here, whereas AMap's MapView releases the map's resources
     * in onDestroy.
     */
    public void onDestroy() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }

    /**
     * The view as drawn now, or null while it has no size.
     */
    Bitmap snapshot() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    private float[] project(LatLng latLng) {
        double scale = map.worldSize(map.camera.zoom);
        point[0] = (float) (getWidth() / 2.0 + (AMap.mercX(latLng.longitude) - AMap.mercX(map.camera.target.longitude)) * scale);
        point[1] = (float) (getHeight() / 2.0 + (AMap.mercY(latLng.latitude) - AMap.mercY(map.camera.target.latitude)) * scale);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        if (map == null) {
            return;
        }
        canvas.save();
        canvas.rotate(-map.camera.bearing, getWidth() / 2f, getHeight() / 2f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            path.reset();
            for (LatLng latLng : line.getPoints()) {
                float[] p = project(latLng);
                if (path.isEmpty()) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (marker.getPosition() != null && marker.getIcon() != null) {
                float[] p = project(marker.getPosition());
                canvas.drawBitmap(marker.getIcon(), p[0] - marker.getIcon().getWidth() / 2f, p[1] - marker.getIcon().getHeight(), null);
            }
        }
        Location location = map.myLocation;
        if (map.myLocationEnabled && location != null) {
            float[] p = project(new LatLng(location.getLatitude(), location.getLongitude()));
            // Accuracy in metres over the metres per pixel at this latitude and zoom.
            float radius = (float) (location.getAccuracy() / (40075016.686 * Math.cos(Math.toRadians(location.getLatitude())) / map.worldSize(map.camera.zoom)));
            paint.setColor(map.style.getRadiusFillColor());
            canvas.drawCircle(p[0], p[1], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(map.style.getStrokeWidth());
            paint.setColor(map.style.getStrokeColor());
            canvas.drawCircle(p[0], p[1], radius, paint);
            Bitmap icon = map.style.getMyLocationIcon() == null ? null : map.style.getMyLocationIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(p[0], p[1], 8 * getResources().getDisplayMetrics().density, paint);
            }
        }
        canvas.restore();
    }
}
