/*
 * Tracks the device position through the Baidu location client and, on each fix, logs it, sends
 * latitude, longitude, speed and heading to DriverGPSLogic.UpdateGPS, starts a reverse geocode and
 * passes the fix to the registered callback. All state is static and shared: init stores the
 * context, period, location client and sensors, and must run before start, which creates the
 * geocoder and starts periodic fixes. Each fix registers the accelerometer and magnetic sensors
 * again; their listener drops each sensor after one reading and recomputes the heading into
 * direction and direc. The geocoder's answer fills city and poi.
 */
package com.eltetro.android.siji.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.business.DriverGPSLogic;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 定为GPS类
 */
public abstract class ExLocationClient {

    private static final String LOG_TAG = ExLocationClient.class.getSimpleName();

    /**
     * 定位回调接口
     */
    public interface GetLocationListener {
        /**
         * Receives the fix in the bd09ll coordinates requested in start, the current heading in
         * degrees, and the speed reported by the fix.
         */
        public void GetLocation(LatLng latLng, float direction, float speed);
    }

    /**
     * Last fix, or null until the first one arrives.
     */
    public static LatLng latLng = null;
    /**
     * Heading in degrees from calculateOrientation, between -180 and 180.
     */
    public static float direction = 0f;
    /**
     * Compass name matching direction; starts as due north.
     */
    public static String direc = "正北";

    private static GetLocationListener getLocationListener = null;
    private static Activity activity = null;
    /**
     * Interval stored by init and reused by the no-argument start; -1 until init runs.
     */
    private static int period = -1;
    private static LocationClient locationClient = null;

    /*******************************************************
     * 方向 *
     *******************************************************/
    private static SensorManager sensorManager = null;
    private static Sensor aSensor = null;
    private static Sensor mSensor = null;
    /**
     * Latest readings of each sensor; they stay all zero until that sensor has reported once.
     */
    private static float[] accelerometerValues = new float[3];
    private static float[] magneticFieldValues = new float[3];

    public static String poi = "";
    /*******************************************************
     * 定位 *
     *******************************************************/
    private static BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, leaving every shared value as it was.
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                Log.i(LOG_TAG, "<-- Start Location Information ---------------------------->");
                Log.i(LOG_TAG, "  " + "DateTime  : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(DateTimeUtility.now()));
                Log.i(LOG_TAG, "  " + "Direction : " + direc + " '" + String.valueOf((int) direction));
                Log.i(LOG_TAG, "  " + "Location  : " + "Lat : " + String.valueOf(latLng.latitude));
                Log.i(LOG_TAG, "  " + "Location  : " + "Lon : " + String.valueOf(latLng.longitude));
                Log.i(LOG_TAG, "  " + "Speed     : " + String.valueOf(location.getSpeed()));
                Log.i(LOG_TAG, "<-- End Location Information ------------------------------>");
                // Both sensors are registered again on every fix because the listener unregisters
                // each one after its first reading, so the heading refreshes about once per fix
                // rather than continuously.
                sensorManager.registerListener(sensorEventListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                // The heading sent here and to the callback comes from earlier readings, since the
                // sensors registered above report through their listener and not inside this call.
                DriverGPSLogic.UpdateGPS.request(String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getSpeed()),
                        String.valueOf(direction),
                        null);

                // mSearch is only created in start, so start must have run before fixes arrive;
                // the answer comes back through geoCoderListener.
                ExLocationClient.mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(latLng));

                if (getLocationListener != null) {
                    getLocationListener.GetLocation(latLng, direction, location.getSpeed());
                }
            }
        }
    };
    private static final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Each sensor is unregistered after delivering one event, so at most one reading per
            // sensor is taken per fix.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticFieldValues = sensorEvent.values;
                sensorManager.unregisterListener(sensorEventListener, mSensor);
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelerometerValues = sensorEvent.values;
                sensorManager.unregisterListener(sensorEventListener, aSensor);
            }
            // Runs after either reading, so a recomputation may combine a new value with an older
            // or still-zero one from the other sensor.
            ExLocationClient.calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };
   private static GeoCoder mSearch = null; // 搜索模块
    private static OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				if (result.getAddressDetail() != null) {
					// Only non-null parts of the result update city and poi, so a partial result
					// keeps the previous values.
					city = result.getAddressDetail().city;
				}
				if (result.getPoiList() != null && result.getPoiList().size() > 0) {
					// Keeps only the name of the first nearby point of interest.
					poi = result.getPoiList().get(0).name;
				}
			}

		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
	};

    public static String city = "";



    /**
     * 定为参数初始化
     *
     * @param context 上下文
     */
    public static void init(Context context, int period) {
        // The context is cast, so init needs an Activity; its system service supplies the sensor
        // manager.
        activity = (Activity) context;
        ExLocationClient.period = period;
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(locationListener);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        aSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * 开始定位
     */
    public static void start() {
        start(period);
    }

    /**
     * 开始定位
     *
     * @param interval 时间间隔
     */
    public static void start(int interval) {
        // The geocoder is created once and kept across stop and start.
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(geoCoderListener);
        }
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(interval);
        locationClient.setLocOption(option);
        locationClient.start();
        // Refreshes direction and direc from the stored readings, which are still zero before the
        // first sensor event.
        calculateOrientation();

    }

    /**
     * 停止定位
     */
    public static void stop() {
        // Stops fixes but leaves the client, sensors and geocoder in place, so start can run again
        // without init.
        if (locationClient != null) locationClient.stop();
        activity = null;
    }

    // 根据加速度和磁场数据计算方位角（度）及方向名称
    private static void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        // values[0] is the azimuth in radians, so direction falls between -180 and 180 degrees.
        direction = (float) Math.toDegrees(values[0]);
        // Each cardinal name covers a 10-degree band around north, east, south or west and each
        // diagonal the 80 degrees between; for example 90 gives 正东, 120 gives 东南 and -178 gives
        // 正南. Exactly 95 lands in 正东 because that band's upper bound is inclusive and it is
        // checked first.
        if ((direction >= -5) && (direction < 5)) {
            direc = "正北";
        } else if ((direction >= 5) && (direction < 85)) {
            direc = "东北";
        } else if ((direction >= 85) && (direction <= 95)) {
            direc = "正东";
        } else if ((direction >= 95) && (direction < 175)) {
            direc = "东南";
        } else if (((direction >= 175) && (direction <= 180))
                || ((direction >= -180) && (direction < -175))) {
            direc = "正南";
        } else if ((direction >= -175) && (direction < -95)) {
            direc = "西南";
        } else if ((direction >= -95) && (direction < -85)) {
            direc = "正西";
        } else if ((direction >= -85) && (direction < -5)) {
            direc = "西北";
        }
    }

    /**
     * 设置回调接口
     */
    public static void setGetLocationListener(GetLocationListener listener) {
        // Replaces any earlier callback; passing null stops the callback while fixes keep
        // uploading.
        getLocationListener = listener;
    }
}
