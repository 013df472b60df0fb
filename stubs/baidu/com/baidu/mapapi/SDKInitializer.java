// Stand-in for the Baidu map SDK's SDKInitializer: keeps the one android Geocoder the search stand-ins share.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {
    private static Geocoder geocoder = null;

    /**
     * Unlike the SDK, no API key check is made and nothing is broadcast.
     */
    public static void initialize(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    // Stand-in plumbing: GeoCoder and RoutePlanSearch answer from this Geocoder.
    public static Geocoder getGeocoder() {
        return geocoder;
    }
}
