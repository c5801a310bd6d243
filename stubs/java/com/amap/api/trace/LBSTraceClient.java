package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plain stand-in for AMap's LBSTraceClient (AMap's track correction server can't be reached).
 * It corrects a track here, answering on the main thread: the points in time
 * order, without repeats and without jumps faster than 50 m/s from the last kept point; the
 * distance in metres along them; the waiting time in seconds spent below 1 m/s. Fewer than two
 * points fail. The coordinates are taken as they are, whatever the coordinate type.
 */
public class LBSTraceClient {

    private static final double MAX_SPEED = 50;
    private static final double WAIT_SPEED = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    public void queryProcessedTrace(int lineID, List<TraceLocation> locations, int coordinateType, TraceListener listener) {
        List<TraceLocation> sorted = new ArrayList<>(locations);
        Collections.sort(sorted, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        List<LatLng> points = new ArrayList<>();
        LatLng last = null;
        long lastTime = 0;
        double distance = 0;
        double waiting = 0;
        for (TraceLocation location : sorted) {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            if (last != null) {
                double metres = AMapUtils.calculateLineDistance(last, point);
                double seconds = (location.getTime() - lastTime) / 1000.0;
                if (metres > MAX_SPEED * seconds) {
                    continue;
                }
                if (metres < WAIT_SPEED * seconds) {
                    waiting += seconds;
                }
                lastTime = location.getTime();
                if (metres == 0) {
                    continue;
                }
                distance += metres;
            }
            points.add(point);
            last = point;
            lastTime = location.getTime();
        }
        int metres = (int) distance;
        int seconds = (int) waiting;
        handler.post(() -> {
            if (points.size() < 2) {
                listener.onRequestFailed(lineID, "too few points to correct");
            } else {
                listener.onTraceProcessing(lineID, 0, points);
                listener.onFinished(lineID, points, metres, seconds);
            }
        });
    }
}
