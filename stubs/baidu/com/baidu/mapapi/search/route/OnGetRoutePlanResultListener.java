// Stand-in for the Baidu search SDK's OnGetRoutePlanResultListener.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {
    public void onGetWalkingRouteResult(WalkingRouteResult result);

    public void onGetTransitRouteResult(TransitRouteResult result);

    public void onGetDrivingRouteResult(DrivingRouteResult result);
}
