// Stand-in for the Baidu search SDK's GeoCoder: reverse geocodes with android.location.Geocoder
// and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;

public class GeoCoder {
    private static final int MAX_RESULTS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener = null;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null)
            return false;
        // The listener form of Geocoder.getFromLocation exists only from Android API level 33, a
        // limit the Baidu SDK's own reverse geocoding does not have.
        SDKInitializer.getGeocoder().getFromLocation(option.location.latitude, option.location.longitude, MAX_RESULTS,
                new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        answer(new ReverseGeoCodeResult(addresses));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        answer(new ReverseGeoCodeResult(null));
                    }
                });
        return true;
    }

    private void answer(final ReverseGeoCodeResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
