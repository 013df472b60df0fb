// Stand-in for the Baidu SDK's overlayutil TransitRouteOverlay.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteOverlay {
    public TransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * Only the line's two ends are kept, so the route is drawn as a single segment rather than the
     * real overlay's step-by-step transit route.
     */
    public void setData(TransitRouteLine line) {
        setRouteLine(line);
    }
}
