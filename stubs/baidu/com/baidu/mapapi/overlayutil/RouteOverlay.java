// Stand-in helper for the overlayutil route overlays: draws a route line as a polyline, with start
// and end markers when icons are given.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {
    private RouteLine mRouteLine = null;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    void setRouteLine(RouteLine routeLine) {
        mRouteLine = routeLine;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (mRouteLine == null)
            return options;
        LatLng start = mRouteLine.getStarting().getLocation();
        LatLng end = mRouteLine.getTerminal().getLocation();
        if (getStartMarker() != null)
            options.add(new MarkerOptions().position(start).icon(getStartMarker()).zIndex(10));
        if (getTerminalMarker() != null)
            options.add(new MarkerOptions().position(end).icon(getTerminalMarker()).zIndex(10));
        options.add(new PolylineOptions().points(Arrays.asList(start, end)));
        return options;
    }

    // The line has no step nodes: a click on its own markers is taken, others are left.
    @Override
    public boolean onMarkerClick(Marker marker) {
        return mOverlayList.contains(marker);
    }
}
