// Stand-in for the Baidu search SDK's ReverseGeoCodeResult, filled from android.location.Address.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
    }

    private AddressComponent addressDetail = null;
    private List<PoiInfo> poiList = null;

    ReverseGeoCodeResult(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            return;
        }
        addressDetail = new AddressComponent();
        addressDetail.city = addresses.get(0).getLocality();
        poiList = new ArrayList<PoiInfo>();
        // POI names here are the addresses' feature names or first address lines, not the nearby
        // points of interest the real reverse geocode returns.
        for (Address address : addresses) {
            PoiInfo poi = new PoiInfo();
            poi.name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
            if (poi.name != null)
                poiList.add(poi);
        }
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
