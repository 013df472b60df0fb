// Stand-in for the Baidu search SDK's RoutePlanSearch: finds both places with android.location.Geocoder
// and answers one straight line between them (or RESULT_NOT_FOUND) on the main thread.
package com.baidu.mapapi.search.route;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private static final int DRIVING = 0;
    private static final int TRANSIT = 1;
    private static final int WALKING = 2;

    private interface Found {
        void found(LatLng location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener = null;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        return search(DRIVING, option.from, option.to);
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        return search(TRANSIT, option.from, option.to);
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        return search(WALKING, option.from, option.to);
    }

    public void destroy() {
        listener = null;
    }

    private boolean search(final int kind, PlanNode from, final PlanNode to) {
        if (from == null || to == null)
            return false;
        find(from, new Found() {
            @Override
            public void found(final LatLng start) {
                if (start == null) {
                    answer(kind, null, null);
                    return;
                }
                find(to, new Found() {
                    @Override
                    public void found(LatLng end) {
                        answer(kind, start, end);
                    }
                });
            }
        });
        return true;
    }

    private void find(PlanNode node, final Found found) {
        // City and place name are joined with no separator into one free-text query, not a place
        // search bounded to the city as in the real SDK.
        String name = (node.city == null ? "" : node.city) + node.placeName;
        // The listener form of getFromLocationName exists only from Android API level 33, a limit
        // the Baidu SDK's route search does not have.
        SDKInitializer.getGeocoder().getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.found(addresses.isEmpty() ? null
                        : new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
            }

            @Override
            public void onError(String errorMessage) {
                found.found(null);
            }
        });
    }

    private void answer(final int kind, LatLng start, LatLng end) {
        final RouteNode starting = start == null ? null : RouteNode.location(start);
        final RouteNode terminal = end == null ? null : RouteNode.location(end);
        final boolean ok = starting != null && terminal != null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (kind == DRIVING)
                    listener.onGetDrivingRouteResult(new DrivingRouteResult(
                            ok ? Collections.singletonList(new DrivingRouteLine(starting, terminal)) : null));
                else if (kind == TRANSIT)
                    listener.onGetTransitRouteResult(new TransitRouteResult(
                            ok ? Collections.singletonList(new TransitRouteLine(starting, terminal)) : null));
                else
                    listener.onGetWalkingRouteResult(new WalkingRouteResult(
                            ok ? Collections.singletonList(new WalkingRouteLine(starting, terminal)) : null));
            }
        });
    }
}
