// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    public void onGetGeoCodeResult(GeoCodeResult result);

    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
