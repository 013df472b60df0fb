// Stand-in for the Baidu SDK's overlayutil OverlayManager: adds a group of overlays to a BaiduMap,
// removes them, and fits the map to them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    BaiduMap mBaiduMap = null;
    final List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions option : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    public void zoomToSpan() {
        List<LatLng> points = new ArrayList<LatLng>();
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker)
                points.add(((Marker) overlay).getPosition());
            else if (overlay instanceof Polyline)
                points.addAll(((Polyline) overlay).getPoints());
        }
        if (points.isEmpty())
            return;
        double south = 90, north = -90, west = 180, east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // At level 18 a pixel is about one metre; the span is fitted into about 512 pixels.
        double span = DistanceUtil.getDistance(new LatLng(south, west), new LatLng(north, east));
        // Example: a 2048 m span gives 18 − log2(4) = 16, clamped to 3..21, whereas the SDK fits
        // the bounds to the view's size.
        float zoom = (float) Math.max(3, Math.min(21, 18 - Math.log(Math.max(span, 1) / 512) / Math.log(2)));
        MapStatus status = new MapStatus.Builder().target(new LatLng((south + north) / 2, (west + east) / 2)).zoom(zoom).build();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
    }
}
