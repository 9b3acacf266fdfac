// Stand-in for the Baidu map SDK (not served by any registry here): no route engine; a walking search answers, on the
// main thread, one route whose length is the straight-line (haversine) distance between the two points, in metres.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;

public class RoutePlanSearch {
    private static final double EARTH_RADIUS_METRES = 6371000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Returns false (and answers a result without routes) when an end of the route is missing. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        boolean complete = option.from != null && option.to != null && option.from.location != null && option.to.location != null;
        final WalkingRouteResult result = new WalkingRouteResult(complete
                ? Collections.singletonList(new WalkingRouteLine((int) Math.round(distance(option.from.location, option.to.location))))
                : null);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return complete;
    }

    /** No result is delivered after this. */
    public void destroy() {
        listener = null;
    }

    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
