/*
 * Wraps two driver-position calls to the server. GetDriverReturn asks for drivers near a latitude
 * and longitude and maps the reply to DriverReturnModel objects, and UpdateGPS reports this
 * driver's position, speed and course. Both build a JSON envelope with SessionShip.Id and a nested
 * data object, post it through HttpClientEntry, and answer through a listener from the
 * asynchronous response handler. GetDriverReturn reports to the listener passed with each call and
 * sends a signtick. UpdateGPS sends no signtick and reports to a static field that holds the most
 * recently registered listener.
 */
package com.eltetro.android.siji.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.model.DriverReturnModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverGPSLogic {
    private static final String LOG_TAG = DriverGPSLogic.class.getSimpleName();

    public static class GetDriverReturn {
        public interface Listener {
            public abstract void onSuccess(ArrayList<DriverReturnModel> driverReturnModels);

            public abstract void onFailure();
        }

        /**
         * A JSON build error here is only logged and the listener is never called.
         */
        public static void request(double lat, double lon, Listener _listener) {
            // A null listener ends the call without posting, because results are reported only
            // through it.
            if (_listener == null)
                return;

            JSONObject requestJson = new JSONObject();

            try {
                requestJson.put("id", SessionShip.Id);
                requestJson.put("signtick", SessionShip.Signtick);

                JSONObject requestDataJson = new JSONObject();
                // Coordinates go into the JSON as numbers here, while UpdateGPS sends its position
                // values as strings.
                requestDataJson.put("lat", lat);
                requestDataJson.put("lon", lon);

                requestJson.put("data", requestDataJson);
            } catch (JSONException je) {
                Log.e(LOG_TAG, je.getMessage());

                return;
            }

            HttpClientEntry.post(LogicConstants.WX_DRIVERGPS_GETDRIVERRETURN, requestJson, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
                        // A body that does not parse (null) is reported as onFailure.
                        if (responseJson == null)
                            _listener.onFailure();
                        else {
                            // A missing state key makes getString throw, and the catch turns that
                            // into onFailure.
                            if (!responseJson.getString("state").equals(HttpResponseState.Success))
                                _listener.onFailure();
                            else {
                                ArrayList<DriverReturnModel> driverReturnModels = new ArrayList<>();

                                // Both a COMM_DATA_TYPE_NULL reply and a JSON null data yield an
                                // empty list here, so a successful reply never delivers null to
                                // this listener.
                                if (responseJson.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL))
                                    _listener.onSuccess(driverReturnModels);
                                else {
                                    if (!responseJson.isNull("data")) {
                                        JSONArray responseDataJson = responseJson.getJSONArray("data");

                                        int length = responseDataJson.length();
                                        for (int intCount = 0; intCount < length; intCount++) {
                                            JSONObject responeseItemJson = responseDataJson.getJSONObject(intCount);

                                            DriverReturnModel driverReturnModel = new DriverReturnModel();
                                            // All seven keys are read with getString. If one item
                                            // lacks any of them, the exception discards the list
                                            // built so far and the listener gets onFailure.
                                            driverReturnModel.setBh(responeseItemJson.getString("bh"));
                                            driverReturnModel.setContactTel(responeseItemJson.getString("contactTel"));
                                            driverReturnModel.setDistance(responeseItemJson.getString("distance"));
                                            driverReturnModel.setId(responeseItemJson.getString("id"));
                                            driverReturnModel.setLat(responeseItemJson.getString("lat"));
                                            driverReturnModel.setLon(responeseItemJson.getString("lon"));
                                            driverReturnModel.setName(responeseItemJson.getString("name"));

                                            driverReturnModels.add(driverReturnModel);
                                        }
                                    }

                                    _listener.onSuccess(driverReturnModels);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A null exception message is skipped rather than passed to Log.e.
                        // onFailure follows either way, including when the listener's own
                        // onSuccess threw.
                        if (e.getMessage() != null)
                            Log.e(LOG_TAG, e.getMessage());

                        _listener.onFailure();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP-level failures go through HttpFailure.showFailureMessage with this
                    // class's tag before onFailure is called.
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    _listener.onFailure();
                }
            });
        }
    }

    public static class UpdateGPS {
        /**
         * Holds the listener of the latest accepted request. The response handler reads this field
         * when the reply arrives, so a newer request replaces the target for any reply still
         * pending.
         */
        private static Listener listener = null;

        public interface Listener {
            public abstract void onSuccess();

            public abstract void onFailure();
        }

        /**
         * Returns silently, without posting or touching the stored listener, unless the session id
         * and signtick are non-empty and SessionShip.isLogin() is true. The listener may be null,
         * and each callback below checks for that. The position values are sent as strings exactly
         * as given.
         */
        public static void request(String lat, String lon, String speed, String course, Listener _listener) {
            if (SessionShip.Id == null || SessionShip.Id.isEmpty())
                return;

            if (SessionShip.Signtick == null || SessionShip.Signtick.isEmpty())
                return;

            if (!SessionShip.isLogin())
                return;

            listener = _listener;

            JSONObject requestJson = new JSONObject();

            try {
                // Only the id is sent; the signtick checked above is not part of this request.
                requestJson.put("id", SessionShip.Id);

                JSONObject requestDataJson = new JSONObject();
                requestDataJson.put("lat", lat);
                requestDataJson.put("lon", lon);
                requestDataJson.put("speed", speed);
                requestDataJson.put("course", course);

                requestJson.put("data", requestDataJson);
            } catch (JSONException je) {
                Log.e(LOG_TAG, je.getMessage());

                return;
            }

            HttpClientEntry.post(LogicConstants.WX_DRIVERGPS_UPDATEGPS, requestJson, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJson == null) {
                            if (listener != null)
                                listener.onFailure();
                        } else {
                            // Success depends on the state field alone; nothing else in the reply
                            // body is read.
                            if (!responseJson.getString("state").equals(HttpResponseState.Success)) {
                                if (listener != null)
                                    listener.onFailure();
                            } else {
                                if (listener != null)
                                    listener.onSuccess();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(LOG_TAG, ex.getMessage());

                        if (listener != null)
                            listener.onFailure();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);

                    if (listener != null)
                        listener.onFailure();
                }
            });
        }
    }
}
