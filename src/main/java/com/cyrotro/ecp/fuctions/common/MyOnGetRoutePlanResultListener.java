/*
 * Base route-search listener for the Baidu map search API that leaves only the driving result for
 * subclasses to implement. The walking result is reduced to a short toast showing the length of
 * the first route in meters. Transit, mass-transit, indoor and biking results are received and
 * ignored.
 */
package com.cyrotro.ecp.fuctions.common;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public abstract class MyOnGetRoutePlanResultListener implements OnGetRoutePlanResultListener {

    /**
     * Used only as the context for the walking-distance toast.
     */
    private Activity mActivity;

    public MyOnGetRoutePlanResultListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public abstract void onGetDrivingRouteResult(DrivingRouteResult result) ;

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // With no route lines the result is dropped and nothing is shown.
        if (result.getRouteLines() == null) {
            return;
        }
        // Reads only the first route line; for example, a distance of 1200 is shown as "1200米".
        int distance = result.getRouteLines().get(0).getDistance();
        Toast.makeText(mActivity, distance + "米", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {

    }
}
