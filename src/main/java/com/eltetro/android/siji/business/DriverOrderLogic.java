package com.eltetro.android.siji.business;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.location.ExLocationClient;
import com.eltetro.android.siji.model.ChargeRuleModel;
import com.eltetro.android.siji.model.ChargeRuleSBModel;
import com.eltetro.android.siji.model.CouponLogModel;
import com.eltetro.android.siji.model.DriverInformationModel;
import com.eltetro.android.siji.model.OrderModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state and is never instantiated by the code here; every nested class is used
 * through its static request method, and the only field at this level is the log tag.
 */
public class DriverOrderLogic {
    /**
     * Shared by every handler in the nested classes, so all errors and traces from these calls are
     * logged under this outer class's simple name.
     */
    private static final String LOG_TAG = DriverOrderLogic.class.getSimpleName();
    /**
     * Asks the server to cancel an order identified by a phone number and a reason; nothing is
     * read from a successful reply beyond its state, so success carries no data.
     */
    public static class CancelOrderForAnswerCall {
        /**
         * Read by the anonymous handler at reply time rather than captured per call; if request is
         * called again before the first reply arrives, both replies are delivered to the newer
         * listener.
         */
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess();
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        /**
         * Returns immediately after queuing the post; the outcome arrives later through the stored
         * listener, apart from the local build failure, which is reported before this method
         * returns.
         */
        public static void request(String tel, String reason, Listener listener) {
            // With no listener there is nobody to report to, so nothing is built or sent and the
            // call is a silent no-op.
            if (listener == null) return;
            CancelOrderForAnswerCall.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            // JSONObject.put throws JSONException for a null key or a NaN or infinite number; the
            // values here are strings, so this path is reached only in those unusual cases.
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("tel", tel);
                requestDataObj.put("reason", reason);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                // This failure is delivered synchronously inside request itself, so the caller's
                // listener may fire before request returns and no network traffic happens.
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_CANCELORDERFORANSWERCALL, requestJsonObj, new AsyncHttpResponseHandler() {
                // A 2xx reply can still be a refusal, so the body is parsed and checked step by
                // step, and each step returns as soon as it has reported an outcome.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The converter's null result is treated as a session problem and routed
                        // to onSSOFailure, kept apart from onFailure so callers can react to it
                        // separately.
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.CancelOrderForAnswerCall.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            // A missing "state" key throws JSONException on getString and ends in
                            // the catch below; any present value other than
                            // HttpResponseState.Success is reported here as a refusal.
                            DriverOrderLogic.CancelOrderForAnswerCall.listener.onFailure();
                            return;
                        }
                        DriverOrderLogic.CancelOrderForAnswerCall.listener.onSuccess();
                    }
                    catch (Exception e) {
                        // The try also encloses the listener calls, so an exception thrown from
                        // inside the listener's own onSuccess is caught here and followed by an
                        // onFailure call as well.
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.CancelOrderForAnswerCall.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Non-2xx replies and connection errors first show a message for the status
                    // code through HttpFailure with the application context, then notify the
                    // listener.
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.CancelOrderForAnswerCall.listener.onFailure();
                }
            });
        }
    }
    /**
     * Creates an order for a customer at the given address and hands back the server's copy of it
     * as an OrderModel built from the reply.
     */
    public static class CreateOrder {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(OrderModel order);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        /**
         * name, tel, addr, ctyp and cnum come from the caller, but the position does not: it is
         * read from the static ExLocationClient.latLng, so a location must already be held there.
         */
        public static void request(String name, String tel, String addr, String ctyp, String cnum, Listener listener) {
            if (listener == null) return;
            CreateOrder.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("name", name);
                requestDataObj.put("tel", tel);
                requestDataObj.put("addr", addr);
                requestDataObj.put("ctyp", ctyp);
                requestDataObj.put("cnum", cnum);
                // The same address string is sent twice, once under addr and once under poi, so
                // the server receives no separate point-of-interest text.
                requestDataObj.put("poi", addr);
                // Coordinates are put as doubles; a NaN or infinite value makes put throw, which
                // ends in onFailure before any request is sent.
                requestDataObj.put("lat", ExLocationClient.latLng.latitude);
                requestDataObj.put("lon", ExLocationClient.latLng.longitude);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_CREATEORDER, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.CreateOrder.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.CreateOrder.listener.onFailure();
                            return;
                        }
                        // dataType
                        if (responseJsonObj.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                            // A dataType equal to HttpResponseState.COMM_DATA_TYPE_NULL means the
                            // reply has no order body, and this call reports that as failure
                            // rather than as success with nothing.
                            DriverOrderLogic.CreateOrder.listener.onFailure();
                            return;
                        }
                        // data
                        JSONObject responseDataObj = responseJsonObj.getJSONObject("data");
                        // getJSONObject throws if "data" is absent or not an object, and each
                        // getString below throws on a missing key, so a single absent field turns
                        // the whole reply into onFailure.
                        OrderModel orderModel = new OrderModel();
                        // Thirteen fields are copied here; status and batchOrderNum are not, so
                        // those properties keep whatever the OrderModel constructor leaves in
                        // them.
                        orderModel.setCarName(responseDataObj.getString("carName"));
                        orderModel.setClientId(responseDataObj.getString("clientId"));
                        orderModel.setClientTel(responseDataObj.getString("clientTel"));
                        orderModel.setClientType(responseDataObj.getString("clientType"));
                        orderModel.setCreateDate(responseDataObj.getString("createDate"));
                        orderModel.setEndAddrs(responseDataObj.getString("endAddrs"));
                        orderModel.setEndLonLat(responseDataObj.getString("endLonLat"));
                        orderModel.setName(responseDataObj.getString("name"));
                        orderModel.setOrderNum(responseDataObj.getString("orderNum"));
                        orderModel.setRemark(responseDataObj.getString("remark"));
                        orderModel.setStartAddrs(responseDataObj.getString("startAddrs"));
                        orderModel.setStartLonLat(responseDataObj.getString("startLonLat"));
                        orderModel.setTel(responseDataObj.getString("tel"));
                        DriverOrderLogic.CreateOrder.listener.onSuccess(orderModel);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.CreateOrder.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.CreateOrder.listener.onFailure();
                }
            });
        }
    }
    /**
     * Accepts the order with the given number and returns the order as the server now holds it,
     * including its status.
     */
    public static class ReceiveOrder {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(OrderModel order);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        /**
         * Only the order number is sent, wrapped in an object under "data" next to the session
         * envelope.
         */
        public static void request(String orderNum, Listener listener) {
            if (listener == null) return;
            ReceiveOrder.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_RECEIVEORDER, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.ReceiveOrder.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.ReceiveOrder.listener.onFailure();
                            return;
                        }
                        // dataType
                        if (responseJsonObj.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                            DriverOrderLogic.ReceiveOrder.listener.onFailure();
                            return;
                        }
                        // data
                        JSONObject responseDataObj = responseJsonObj.getJSONObject("data");
                        // The mapping matches CreateOrder's plus status, so a reply without a
                        // "status" key fails here even though the same body would pass
                        // CreateOrder's parsing.
                        OrderModel orderModel = new OrderModel();
                        orderModel.setCarName(responseDataObj.getString("carName"));
                        orderModel.setClientId(responseDataObj.getString("clientId"));
                        orderModel.setClientTel(responseDataObj.getString("clientTel"));
                        orderModel.setClientType(responseDataObj.getString("clientType"));
                        orderModel.setCreateDate(responseDataObj.getString("createDate"));
                        orderModel.setEndAddrs(responseDataObj.getString("endAddrs"));
                        orderModel.setEndLonLat(responseDataObj.getString("endLonLat"));
                        orderModel.setName(responseDataObj.getString("name"));
                        orderModel.setOrderNum(responseDataObj.getString("orderNum"));
                        orderModel.setRemark(responseDataObj.getString("remark"));
                        orderModel.setStartAddrs(responseDataObj.getString("startAddrs"));
                        orderModel.setStartLonLat(responseDataObj.getString("startLonLat"));
                        orderModel.setTel(responseDataObj.getString("tel"));
                        orderModel.setStatus(responseDataObj.getString("status"));
                        DriverOrderLogic.ReceiveOrder.listener.onSuccess(orderModel);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.ReceiveOrder.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.ReceiveOrder.listener.onFailure();
                }
            });
        }
    }
    /**
     * Sends a waiting status for an order with no listener, so the caller learns nothing about the
     * outcome and a request that cannot be built is only logged.
     */
    public static class UpdateOrderWaitingStatus {
        public static void request(String orderNum, String status) {
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                // The status argument goes out under the key waitingStatus, inside the data object
                // beside orderNum.
                requestDataObj.put("waitingStatus", status);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_UPDATEORDERWAITINGSTATUS, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is converted but the result is never inspected; a 2xx reply is
                    // logged as success whatever its state field says.
                    JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                    Log.i(LOG_TAG, "onSuccess");
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // An HTTP failure is only logged here; no HttpFailure message is shown, unlike
                    // the calls that have listeners.
                    Log.i(LOG_TAG, "onFailure");
                }
            });
        }
    }
    /**
     * There is no listener. A rejected or unparseable response is dropped silently, and so is an
     * HTTP failure, as HttpFailure shows nothing.
     */
    public static class UploadOrderGPS {
        /**
         * Sends one position sample for an order: latitude and longitude from latLng, speed and
         * direction, and the driverBh and agentId values read from SessionShip's driver model,
         * which must be set.
         */
        public static void request(String orderNum, LatLng latLng, float direction, float speed) {
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                requestDataObj.put("driverBh", SessionShip.getDriverInfoModel().getBh());
                requestDataObj.put("agentId", SessionShip.getDriverInfoModel().getAgentId());
                requestDataObj.put("lat", latLng.latitude);
                requestDataObj.put("lon", latLng.longitude);
                // speed and direction are floats widened to double by put, e.g. 12.5f goes out as
                // 12.5; NaN or infinity makes put throw and the sample is dropped after logging.
                requestDataObj.put("speed", speed);
                requestDataObj.put("direction", direction);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_UPLOADORDERGPS, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The same checks as the listener calls, but every outcome simply ends the
                    // handler; nothing is stored, retried or reported to a caller.
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            return;
                        }
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                }
            });
        }
    }
    /**
     * Posts only an order number, with no listener, and logs whether a 2xx reply or a failure came
     * back.
     */
    public static class ReceivedSendOrderJPush {
        public static void request(String orderNum) {
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                // Here "data" is the bare order-number string rather than an object holding
                // orderNum, so the server receives a different payload shape than ReceiveOrder or
                // StartOrder send.
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                requestJsonObj.put("data", orderNum);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_RECEIVEDSENDORDERJPUSH, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The converted body is unused; as in UpdateOrderWaitingStatus, the state of
                    // the reply is never checked.
                    JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                    Log.i(LOG_TAG, "onSuccess");
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i(LOG_TAG, "onFailure");
                }
            });
        }
    }
    /**
     * Fetches an order for the signed-in session without any data payload; the request carries
     * only id and signtick.
     */
    public static class GetOrder {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(OrderModel order);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(Listener listener) {
            if (listener == null) return;
            GetOrder.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            // No "data" key is added at all, so which order comes back depends only on the session
            // fields.
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETORDER, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.GetOrder.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.GetOrder.listener.onFailure();
                            return;
                        }
                        // dataType
                        if (responseJsonObj.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                            // A COMM_DATA_TYPE_NULL reply is reported through onFailure, so a
                            // caller cannot tell an empty result from a refusal by the callback
                            // alone.
                            DriverOrderLogic.GetOrder.listener.onFailure();
                            return;
                        }
                        // data
                        JSONObject responseDataObj = responseJsonObj.getJSONObject("data");
                        OrderModel orderModel = new OrderModel();
                        orderModel.setCarName(responseDataObj.getString("carName"));
                        orderModel.setClientId(responseDataObj.getString("clientId"));
                        orderModel.setClientTel(responseDataObj.getString("clientTel"));
                        orderModel.setClientType(responseDataObj.getString("clientType"));
                        orderModel.setCreateDate(responseDataObj.getString("createDate"));
                        orderModel.setEndAddrs(responseDataObj.getString("endAddrs"));
                        orderModel.setEndLonLat(responseDataObj.getString("endLonLat"));
                        orderModel.setName(responseDataObj.getString("name"));
                        orderModel.setOrderNum(responseDataObj.getString("orderNum"));
                        // batchOrderNum is required in this reply: a body without it fails here,
                        // although CreateOrder and ReceiveOrder never read that key.
                        orderModel.setBatchOrderNum(responseDataObj.getString("batchOrderNum")); //批单号
                        orderModel.setRemark(responseDataObj.getString("remark"));
                        orderModel.setStartAddrs(responseDataObj.getString("startAddrs"));
                        orderModel.setStartLonLat(responseDataObj.getString("startLonLat"));
                        orderModel.setTel(responseDataObj.getString("tel"));
                        DriverOrderLogic.GetOrder.listener.onSuccess(orderModel);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.GetOrder.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.GetOrder.listener.onFailure();
                }
            });
        }
    }
    /**
     * Fetches one pricing rule for the current order, selected by the order's creation date and
     * the driver's agent id.
     */
    public static class GetChargeRule {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(ChargeRuleModel chargeRule);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(Listener listener) {
            if (listener == null) return;
            GetChargeRule.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data [startTime, agentId]
                JSONObject requestDataObj = new JSONObject();
                // startTime comes from the session's order model and agentId from the driver
                // model, so both must already be stored in SessionShip before this is called.
                requestDataObj.put("startTime", SessionShip.getOrderModel().getCreateDate());
                requestDataObj.put("agentId", SessionShip.getDriverInfoModel().getAgentId());
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETCHARGERULE, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.GetChargeRule.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.GetChargeRule.listener.onFailure();
                            return;
                        }
                        // dataType
                        if (responseJsonObj.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                            DriverOrderLogic.GetChargeRule.listener.onFailure();
                            return;
                        }
                        // data
                        JSONObject responseDataObj = responseJsonObj.getJSONObject("data");
                        ChargeRuleModel chargeRule = new ChargeRuleModel();
                        // All seven values are copied as strings with no numeric parsing, so a
                        // number in the reply is kept in its text form; setFFPrice reads the
                        // all-lowercase key ffprice.
                        chargeRule.setFlagFall(responseDataObj.getString("flagFall"));
                        chargeRule.setFFPrice(responseDataObj.getString("ffprice"));
                        chargeRule.setUnit(responseDataObj.getString("unit"));
                        chargeRule.setUnitPrice(responseDataObj.getString("unitPrice"));
                        chargeRule.setFreeWaitTime(responseDataObj.getString("freeWaitTime"));
                        chargeRule.setWaitTimeMinute(responseDataObj.getString("waitTimeMinute"));
                        chargeRule.setWaitTimePrice(responseDataObj.getString("waitTimePrice"));
                        DriverOrderLogic.GetChargeRule.listener.onSuccess(chargeRule);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.GetChargeRule.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.GetChargeRule.listener.onFailure();
                }
            });
        }
    }
    /**
     * Sends the same startTime and agentId payload as GetChargeRule but to a different endpoint,
     * and expects an array of rules back instead of a single object.
     */
    public static class GetChargeRuleSB {
        /**
         * There is no static listener field here: the handler uses the request parameter it closes
         * over, so overlapping calls each report to their own listener.
         */
        public interface Listener {
            public abstract void onSuccess(ArrayList<ChargeRuleSBModel> chargeRules);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        /**
         * The null check still applies, but the listener is not stored anywhere; the anonymous
         * handler below holds on to it.
         */
        public static void request(Listener listener) {
            if (listener == null) return;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data [startTime, agentId]
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("startTime", SessionShip.getOrderModel().getCreateDate());
                requestDataObj.put("agentId", SessionShip.getDriverInfoModel().getAgentId());
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETCHARGERULESB, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            listener.onFailure();
                            return;
                        }
                        // dataType
                        if (responseJsonObj.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                            listener.onFailure();
                            return;
                        }
                        // data
                        if(!responseJsonObj.isNull("data")) {
                            // isNull is true both for a missing key and for JSON null, and either
                            // case is reported as onFailure, whereas an empty array reaches
                            // onSuccess with an empty list.
                            JSONArray responseDataJson = responseJsonObj.getJSONArray("data");
                            int count = responseDataJson.length();
                            ArrayList<ChargeRuleSBModel> chargeRules = new ArrayList<ChargeRuleSBModel>();
                            // Elements are added in array order; if getJSONObject or the
                            // ChargeRuleSBModel constructor throws for any element, the partial
                            // list is discarded and onFailure is reported.
                            for (int counter = 0;counter < count;counter ++){
                                chargeRules.add(new ChargeRuleSBModel(responseDataJson.getJSONObject(counter)));
                            }
                            listener.onSuccess(chargeRules);
                        }else{
                            // A null data after a Success state counts as failure here, unlike
                            // GetSOrderDriverInfos, which turns the same case into an empty list.
                            listener.onFailure();
                        }
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    listener.onFailure();
                }
            });
        }
    }

    /**
     * Settles an order: sends distance, times, prices, an optional coupon and pay code, the amount
     * paid and the end address, then maps the server's state to one of four failure callbacks or
     * to success.
     */
    public static class CheckOut {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess();
            public abstract void onFailure();
            public abstract void onSSOFailure();
            public abstract void onCouponFailure();
            public abstract void onPaycodeFailure();//无效支付码
            public abstract void onCommissionFailure();
        }
        /**
         * Distance, prices and times arrive already formatted as strings and are sent unchanged;
         * only the coordinates and the two Object arguments are converted in this method.
         */
        public static void request(String orderNum, String clientId, double latitude, double longitude, String distance, String driverprice,
                                   String waitprice, String waittime, String drivertime, Object coupon, Object payqrcode, String pay, String endAddress, Listener listener) {
            if (listener == null) return;
            CheckOut.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                requestDataObj.put("clientId", clientId);
                // Coordinates go out as text via String.valueOf, e.g. 31.2304 becomes "31.2304",
                // unlike EndOrder, which puts them as JSON numbers; as text, NaN is sent as "NaN"
                // instead of making put throw.
                requestDataObj.put("latitude", String.valueOf(latitude));//纬度
                requestDataObj.put("longitude", String.valueOf(longitude));//经度
                requestDataObj.put("distance", distance);
                requestDataObj.put("driverPrice", driverprice);//路程费
                requestDataObj.put("waitPrice", waitprice);//等候费
                requestDataObj.put("waitTime", waittime);//等候时间（分钟）
                requestDataObj.put("driverTime", drivertime);//代驾时间(分钟)
                // coupon and payqrcode may be any object: a non-null one is sent as its
                // String.valueOf text, e.g. Integer 15 as "15", and null becomes an empty string,
                // so both keys are always present.
                if (coupon != null) {
                    requestDataObj.put("coupon", String.valueOf(coupon));//优惠券
                } else {
                    requestDataObj.put("coupon", "");
                }
                if (payqrcode != null) {
                    requestDataObj.put("payqrcode", String.valueOf(payqrcode));//支付码
                } else {
                    requestDataObj.put("payqrcode", "");
                }
                requestDataObj.put("pay", pay);//实际支付
                requestDataObj.put("endAddress", endAddress);//结束地点
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_CHECKOUT, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.CheckOut.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (responseJsonObj.getString("state").equals(HttpResponseState.ORDER_COMMISSION_ERROR)) {
                            // The three specific error states are tested before the general
                            // Success check, so each reaches its own callback; testing Success
                            // first would send all three to plain onFailure.
                            DriverOrderLogic.CheckOut.listener.onCommissionFailure();
                            return;
                        }else if(responseJsonObj.getString("state").equals(HttpResponseState.ORDER_COUPON_ERROR)) {
                            DriverOrderLogic.CheckOut.listener.onCouponFailure();
                            return;
                        }
                        else if(responseJsonObj.getString("state").equals(HttpResponseState.ORDER_QRCODE_ERROR)) {
                            DriverOrderLogic.CheckOut.listener.onPaycodeFailure();
                            return;
                        }
                        // state
                        else if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            // Reached only when the state matched none of the three codes; a
                            // missing state key already threw on the first getString and ended in
                            // onFailure through the catch.
                            DriverOrderLogic.CheckOut.listener.onFailure();
                            return;
                        }

                        DriverOrderLogic.CheckOut.listener.onSuccess();
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.CheckOut.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP failures map to plain onFailure; the coupon, pay-code and commission
                    // callbacks can only come from a 2xx reply whose state matches.
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.CheckOut.listener.onFailure();
                }
            });
        }
    }
    /**
     * Marks an order as ended at an address and position; a successful reply carries nothing the
     * app reads.
     */
    public static class EndOrder {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess();
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(String orderNum, String endAddrs, double lat, double lon, Listener listener) {
            if (listener == null) return;
            EndOrder.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                // endAddrs is sent under the singular key endAddr, and lat and lon are put as JSON
                // numbers, so NaN or infinity fails locally with onFailure.
                requestDataObj.put("endAddr", endAddrs);
                requestDataObj.put("lat", lat);
                requestDataObj.put("lon", lon);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_ENDORDER, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.EndOrder.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.EndOrder.listener.onFailure();
                            return;
                        }

                        // No dataType check is made: a Success state alone is enough, since
                        // nothing is read from the body.
                        DriverOrderLogic.EndOrder.listener.onSuccess();
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.EndOrder.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.EndOrder.listener.onFailure();
                }
            });
        }
    }
    /**
     * Sends only the order number wrapped under "data" and reports plain success or failure from
     * the reply's state.
     */
    public static class StartOrder {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess();
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(String orderNum, Listener listener) {
            if (listener == null) return;
            StartOrder.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_STARTORDER, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.StartOrder.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.StartOrder.listener.onFailure();
                            return;
                        }

                        DriverOrderLogic.StartOrder.listener.onSuccess();
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.StartOrder.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.StartOrder.listener.onFailure();
                }
            });
        }
    }
    /**
     * Same request and reply handling as StartOrder, posted to a different endpoint; each class
     * keeps its own static listener, so a ReadyOrder call does not replace a pending StartOrder
     * listener.
     */
    public static class ReadyOrder {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess();
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(String orderNum, Listener listener) {
            if (listener == null) return;
            ReadyOrder.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_READYORDER, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.ReadyOrder.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.ReadyOrder.listener.onFailure();
                            return;
                        }

                        DriverOrderLogic.ReadyOrder.listener.onSuccess();
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.ReadyOrder.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.ReadyOrder.listener.onFailure();
                }
            });
        }
    }
    /**
     * Looks up a coupon by its number and returns a CouponLogModel that combines usage fields with
     * the coupon's own details and a full icon URL.
     */
    public static class GetCouponInfo {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(CouponLogModel model);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        /**
         * put with a null value removes the key in Android's JSONObject, so a null couponNum
         * results in a request with no data entry at all.
         */
        public static void request(String couponNum, Listener listener) {
            if (listener == null) return;
            GetCouponInfo.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);

                // The bare coupon number is the whole data value, not wrapped in an object.
                requestJsonObj.put("data", couponNum);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETCOUPONINFO, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.GetCouponInfo.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.GetCouponInfo.listener.onFailure();
                            return;
                        }
                        // data
                        if (!responseJsonObj.isNull("data")) {
                            // There is no dataType check in this call; a Success state with
                            // missing or JSON-null data is reported as onFailure instead.
                            JSONObject responseDataJson = responseJsonObj.getJSONObject("data");
                            CouponLogModel model = new CouponLogModel();
                            model.setClientId(responseDataJson.getString("clientId"));
                            model.setCouponId(responseDataJson.getString("couponId"));
                            model.setId(responseDataJson.getString("id"));
                            model.setOrderId(responseDataJson.getString("orderId"));
                            model.setReceiveTime(responseDataJson.getString("receiveTime"));
                            model.setUsed(responseDataJson.getString("used"));
                            model.setUsedTime(responseDataJson.getString("usedTime"));
                            //优惠券任务
                            model.setCouponNum(responseDataJson.getString("couponNum"));
                            model.setType(responseDataJson.getString("type"));
                            model.setTopic(responseDataJson.getString("topic"));
                            model.setAmount(responseDataJson.getString("amount"));
                            model.setAgent_id(responseDataJson.getString("agent_id"));
                            model.setCreate_time(responseDataJson.getString("create_time"));
                            model.setExpire_time(responseDataJson.getString("expire_time"));
                            model.setStatus(responseDataJson.getString("status"));
                            // The stored icon is a full URL: HttpClientEntry.baseURL, then
                            // LogicConstants.WX_COUPON_ICON, then the icon value from the reply,
                            // joined with no separator added.
                            model.setIcon(HttpClientEntry.baseURL + LogicConstants.WX_COUPON_ICON+responseDataJson.getString("icon"));
                            DriverOrderLogic.GetCouponInfo.listener.onSuccess(model);
                        }else {
                            DriverOrderLogic.GetCouponInfo.listener.onFailure();
                        }
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.GetCouponInfo.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.GetCouponInfo.listener.onFailure();
                }
            });
        }
    }
    /**
     * Requests a value for an order and answers only through onSuccess, with the text "-1"
     * standing for every failure, so a real "-1" from the server looks the same as an error.
     */
    public static class GetClientOff {
        private static Listener listener = null;
        /**
         * onSuccess is the listener's only method, which is why every failure path below reports
         * through it.
         */
        public interface Listener {
            public abstract void onSuccess(String clientOff);
        }
        public static void request(String orderNum, Listener listener) {
            if (listener == null) return;
            GetClientOff.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data is the bare order number, not wrapped in an object.
                requestJsonObj.put("data", orderNum);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                DriverOrderLogic.GetCouponInfo.listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETCLIENTOFF, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        // Unlike the other calls, an unconvertible body is not reported as an SSO
                        // failure; it yields "-1" like any other problem.
                        if (responseJsonObj == null) {
                            DriverOrderLogic.GetClientOff.listener.onSuccess("-1");
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.GetClientOff.listener.onSuccess("-1");
                            return;
                        }
                        // data
                        if (!responseJsonObj.isNull("data")) {
                            // getString returns the data value as text and coerces a JSON number,
                            // e.g. 0.9 becomes "0.9".
                            DriverOrderLogic.GetClientOff.listener.onSuccess(responseJsonObj.getString("data"));
                        } else {
                            DriverOrderLogic.GetClientOff.listener.onSuccess("-1");
                        }
                    }
                    catch (JSONException e) {
                        // Only JSONException is caught in this handler, whereas the others catch
                        // Exception; every JSON problem in the reply maps to "-1".
                        DriverOrderLogic.GetClientOff.listener.onSuccess("-1");
                        return;
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    // An HTTP failure still shows the HttpFailure message, but the listener
                    // receives "-1" rather than a failure call.
                    DriverOrderLogic.GetClientOff.listener.onSuccess("-1");
                }
            });
        }
    }
    /**
     * Fetches a customer's balance by client id and returns it as a double.
     */
    public static class GetClientBalance {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(double balance);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(String clientId, Listener listener) {
            if (listener == null) return;
            GetClientBalance.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                JSONObject requestDataJson = new JSONObject();
                requestDataJson.put("clientId",clientId);
                requestJsonObj.put("data", requestDataJson);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETCLIENTBALANCE, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.GetClientBalance.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.GetClientBalance.listener.onFailure();
                            return;
                        }
                        // data
                        double balance = Double.valueOf(responseJsonObj.getString("data"));
                        // data is read as a string and parsed with Double.valueOf, e.g. "12.50"
                        // gives 12.5; non-numeric text throws NumberFormatException, which the
                        // catch below turns into onFailure.
                        DriverOrderLogic.GetClientBalance.listener.onSuccess(balance);
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.GetClientBalance.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.GetClientBalance.listener.onFailure();
                }
            });
        }
    }
    /**
     * Fetches a list of drivers for an order number and an sOrderNum value, each entry mapped into
     * a DriverInformationModel.
     */
    public static class GetSOrderDriverInfos {
        private static Listener listener = null;
        public interface Listener {
            public abstract void onSuccess(ArrayList<DriverInformationModel> infos);
            public abstract void onFailure();
            public abstract void onSSOFailure();
        }
        public static void request(String orderNum,String sOrderNum, Listener listener) {
            if (listener == null) return;
            GetSOrderDriverInfos.listener = listener;
            // Request Json Object
            JSONObject requestJsonObj = new JSONObject();
            try {
                requestJsonObj.put("id", SessionShip.Id);
                requestJsonObj.put("signtick", SessionShip.Signtick);
                // data
                JSONObject requestDataObj = new JSONObject();
                requestDataObj.put("orderNum", orderNum);
                // The second number goes under the key sorderNum, with a lowercase o.
                requestDataObj.put("sorderNum", sOrderNum);
                requestJsonObj.put("data", requestDataObj);
            }
            catch (org.json.JSONException je) {
                Log.e(LOG_TAG, je.getMessage());
                listener.onFailure();
                return;
            }
            // Call logic api by http post method
            HttpClientEntry.post(LogicConstants.WX_DRIVERORDER_GETSORDERDRIVERINFOS, requestJsonObj, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJsonObj = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJsonObj == null){
                            DriverOrderLogic.GetSOrderDriverInfos.listener.onSSOFailure();
                            return;
                        }
                        // state
                        if (!responseJsonObj.getString("state").equals(HttpResponseState.Success)) {
                            DriverOrderLogic.GetSOrderDriverInfos.listener.onFailure();
                            return;
                        }
                        // dataType
                        if (responseJsonObj.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                            // Here a COMM_DATA_TYPE_NULL reply is success with a null list, not
                            // failure, so callers must handle null as well as an empty list.
                            DriverOrderLogic.GetSOrderDriverInfos.listener.onSuccess(null);
                            return;
                        }
                        // data
                        ArrayList<DriverInformationModel> infos = new ArrayList<DriverInformationModel>();
                        DriverInformationModel info = null;
                        // Missing or JSON-null data gives an empty list, an outcome distinct from
                        // the null list above and from a populated one.
                        if(responseJsonObj.isNull("data")){
                            DriverOrderLogic.GetSOrderDriverInfos.listener.onSuccess(infos);
                        }else {
                            JSONArray responseDataJsonArr = responseJsonObj.getJSONArray("data");
                            int count = responseDataJsonArr.length();
                            // Both branches report the same list; with a count of 0 it is simply
                            // empty, so this guard does not change what the listener receives.
                            if (1<=count) {
                                for (int intCount = 0; intCount < count; intCount += 1) {
                                    // All sixteen fields are required; one driver entry missing
                                    // any key throws, and the whole list is abandoned in favour of
                                    // onFailure.
                                    JSONObject responseDataObj = responseDataJsonArr.getJSONObject(intCount);
                                    info = new DriverInformationModel();
                                    info.setId(responseDataObj.getString("id"));
                                    info.setAgentId(responseDataObj.getString("agentId"));
                                    info.setName(responseDataObj.getString("name"));
                                    info.setSex(responseDataObj.getString("sex"));
                                    info.setBirthday(responseDataObj.getString("birthday"));
                                    info.setIdentityId(responseDataObj.getString("identityId"));
                                    info.setContactAddrs(responseDataObj.getString("contactAddrs"));
                                    info.setContactTel(responseDataObj.getString("contactTel"));
                                    info.setRegistTel(responseDataObj.getString("registTel"));
                                    info.setEmail(responseDataObj.getString("email"));
                                    info.setDisplayName(responseDataObj.getString("displayName"));
                                    info.setRemark(responseDataObj.getString("remark"));
                                    info.setDriverBh(responseDataObj.getString("driverBh"));
                                    info.setDaijiaCount(responseDataObj.getString("daijiaCount"));
                                    info.setStatus(responseDataObj.getString("status"));
                                    info.setPhotoid(responseDataObj.getString("photoid"));//驾驶员照片
                                    infos.add(info);
                                }
                                DriverOrderLogic.GetSOrderDriverInfos.listener.onSuccess(infos);
                            }else {
                                DriverOrderLogic.GetSOrderDriverInfos.listener.onSuccess(infos);
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        DriverOrderLogic.GetSOrderDriverInfos.listener.onFailure();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    DriverOrderLogic.GetSOrderDriverInfos.listener.onFailure();
                }
            });
        }
    }
}
