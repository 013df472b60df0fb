/*
 * Fetches a client's coupon log from the server and turns the reply into CouponLogModel objects
 * for a listener supplied by the caller. request builds a JSON envelope with the session id, the
 * signtick and the client id, then posts it through HttpClientEntry. The asynchronous handler maps
 * the reply to onSuccess, onSSOFailure or onFailure on the listener given with that call. A
 * successful reply can yield a filled list, an empty list or null, so callers must handle all
 * three.
 */
package com.eltetro.android.siji.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.model.CouponLogModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CouponLogLogic {
    private static final String LOG_TAG = "CouponLogLogic";

    /**
     * Each response goes to the listener passed with its own request.
     */
    public static class GetCouponLog {
        public interface Listener {
            public abstract void onSuccess(ArrayList<CouponLogModel> couponLogModels);

            public abstract void onSSOFailure();

            public abstract void onFailure();
        }

        /**
         * A null listener sends nothing, because every outcome is reported only through it. The
         * session id and signtick are read from SessionShip at call time, not when the reply
         * arrives.
         */
        public static void request(String clientId, Listener _listener) {
            if (_listener == null)
                return;

            JSONObject requestJson = new JSONObject();

            try {
                requestJson.put("id", SessionShip.Id);
                requestJson.put("signtick", SessionShip.Signtick);
                requestJson.put("data", clientId);
            } catch (JSONException je) {
                // A failure to build the request JSON calls onFailure synchronously, before any
                // post is made.
                _listener.onFailure();

                return;
            }

            HttpClientEntry.post(LogicConstants.WX_COUPON_GETCOUPONLOG, requestJson, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
                        // A null result from byteArray2JSONObject is reported as onSSOFailure, not
                        // onFailure.
                        if (responseJson == null)
                            _listener.onSSOFailure();
                        else {
                            // Any state other than Success gives onFailure. A missing state key
                            // makes getString throw, and the catch below turns that into onFailure
                            // too.
                            if (!responseJson.getString("state").equals(HttpResponseState.Success))
                                _listener.onFailure();
                            else {
                                // A dataType of COMM_DATA_TYPE_NULL yields onSuccess(null), and a
                                // JSON null data yields an empty list. An empty array also yields
                                // null: for example, data [] reaches the length check with 0 and
                                // goes to the else branch.
                                if (responseJson.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL))
                                    _listener.onSuccess(null);
                                else {
                                    ArrayList<CouponLogModel> couponLogModels = new ArrayList<>();

                                    if (responseJson.isNull("data"))
                                        _listener.onSuccess(couponLogModels);
                                    else {
                                        JSONArray responseDataJson = responseJson.getJSONArray("data");
                                        int length = responseDataJson.length();
                                        if (1 <= length) {
                                            for (int intCount = 0; intCount < length; intCount++) {
                                                // Every key below is read with getString. If one
                                                // item lacks any of these keys, the call throws and
                                                // the whole reply becomes onFailure, with no partial
                                                // list delivered.
                                                JSONObject responseDataItem = responseDataJson.getJSONObject(intCount);
                                                CouponLogModel couponLogModel = new CouponLogModel();
                                                couponLogModel.setClientId(responseDataItem.getString("clientId"));
                                                couponLogModel.setCouponId(responseDataItem.getString("couponId"));
                                                couponLogModel.setId(responseDataItem.getString("id"));
                                                couponLogModel.setOrderId(responseDataItem.getString("orderId"));
                                                couponLogModel.setReceiveTime(responseDataItem.getString("receiveTime"));
                                                couponLogModel.setUsed(responseDataItem.getString("used"));
                                                couponLogModel.setUsedTime(responseDataItem.getString("usedTime"));

                                                couponLogModel.setCouponNum(responseDataItem.getString("couponNum"));
                                                couponLogModel.setType(responseDataItem.getString("type"));
                                                couponLogModel.setTopic(responseDataItem.getString("topic"));
                                                couponLogModel.setAmount(responseDataItem.getString("amount"));
                                                couponLogModel.setAgent_id(responseDataItem.getString("agent_id"));
                                                couponLogModel.setCreate_time(responseDataItem.getString("create_time"));
                                                couponLogModel.setExpire_time(responseDataItem.getString("expire_time"));
                                                couponLogModel.setStatus(responseDataItem.getString("status"));
                                                // The icon value is appended to baseURL and
                                                // WX_COUPON_ICON to form the stored icon string. For
                                                // example, "a.png" becomes baseURL + WX_COUPON_ICON
                                                // + "a.png".
                                                couponLogModel.setIcon(HttpClientEntry.baseURL + LogicConstants.WX_COUPON_ICON + responseDataItem.getString("icon"));

                                                couponLogModels.add(couponLogModel);
                                            }
                                            _listener.onSuccess(couponLogModels);
                                        } else {
                                            _listener.onSuccess(null);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Exceptions thrown by the listener's own onSuccess also land here, and
                        // onFailure is then called as well.
                        _listener.onFailure();
                        Log.e(LOG_TAG, ex.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Transport and HTTP-status failures go through the shared HttpFailure hook
                    // with this class's tag before the listener receives onFailure.
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    _listener.onFailure();
                }
            });
        }
    }
}
