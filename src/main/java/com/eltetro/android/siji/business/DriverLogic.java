/*
 * Wraps each driver-side server call in a static nested class whose request method builds a JSON
 * envelope, posts it through HttpClientEntry and turns the reply into models or strings for that
 * class's Listener. Every envelope carries SessionShip.Id and SessionShip.Signtick at the top
 * level, with the call's own arguments under data. Most handlers send a null parse from
 * byteArray2JSONObject to onSSOFailure and a state other than HttpResponseState.Success to
 * onFailure. Transport errors go through HttpFailure.showFailureMessage before the listener is
 * told. Most classes keep the listener in a private static field that is read when the reply
 * arrives, so overlapping calls of one class all answer the latest listener.
 */
package com.eltetro.android.siji.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.model.BalanceDetailModel;
import com.eltetro.android.siji.model.BalanceModel;
import com.eltetro.android.siji.model.CommentModel;
import com.eltetro.android.siji.model.DriverInfoModel;
import com.eltetro.android.siji.model.InstitutionModel;
import com.eltetro.android.siji.model.NoticeModel;
import com.eltetro.android.siji.model.PointDetailModel;
import com.eltetro.android.siji.model.PointModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer class is abstract and holds only static members, so it cannot be instantiated with
 * new. Callers go straight to a nested class, for example DriverLogic.GetDriver.request(listener).
 * Each nested class owns one endpoint constant from LogicConstants and one Listener interface.
 */
public abstract class DriverLogic {
    /**
     * The same tag is used by every Log.e call and passed to every HttpFailure.showFailureMessage
     * call in all nested classes. Failures from any endpoint therefore show up under the simple
     * name "DriverLogic", and the log entry does not tell you which nested class produced it.
     */
    private static final String LOG_TAG = DriverLogic.class.getSimpleName();

    /**
     * Sends the old and new password of the logged-in driver. Unlike most of its siblings it keeps
     * no static listener field. The handler uses the listener passed with the call, so two
     * overlapping password changes each report to their own caller.
     */
    public
    static class ChangePassword {
        /**
         * Does nothing when listener is null: no envelope is built, nothing is posted and no
         * callback follows. The arguments come in the order new, then old, while the JSON is
         * written old first. For example request("b", "a", l) sends data
         * {"opassword":"a","npassword":"b"}.
         */
        public
        static void request(String newPassword, String oldPassword, Listener listener) {
            if (listener != null) {
                JSONObject jObjRequest = new JSONObject();
                try {
                    // The session values are read when request runs, not when the reply arrives. A
                    // request made before SessionShip is filled sends whatever those static fields
                    // hold at that moment.
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    jObjRequestData.put("opassword", oldPassword);
                    jObjRequestData.put("npassword", newPassword);

                    // Here data is a nested object. Some sibling classes put a bare string under
                    // the same key instead, so the shape has to follow the endpoint each class
                    // posts to.
                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    // A failure while building the envelope is only logged. The method returns
                    // without posting and without calling the listener, so the caller must not
                    // wait for a callback that never comes.
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                // The anonymous handler refers to the listener parameter directly. Java allows
                // this because the parameter is never reassigned. post returns at once, and the
                // outcome arrives later through one of the two handler methods.
                HttpClientEntry.post(LogicConstants.WX_DRIVER_CHANGEPASSWORD, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            // A null result from byteArray2JSONObject is the only case that goes
                            // to onSSOFailure. Every other outcome is decided from the state
                            // string inside the parsed reply.
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                listener.onSSOFailure();
                            } else if (jObjResponse.getString("state").equals("FFFB")) {
                                // This specific state is tested before the general success
                                // comparison. If the two branches were swapped, this state would
                                // fall into the non-success branch and reach onFailure instead of
                                // onPasswordFailure. getString throws when state is absent, which
                                // lands in the catch below.
                                listener.onPasswordFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                // Any other state that is not HttpResponseState.Success ends here
                                // with the generic failure callback. The server's state value is
                                // not passed on to the listener.
                                listener.onFailure();
                            } else {
                                listener.onSuccess();
                            }
                        } catch (Exception e) {
                            // This catch covers a missing state key and any exception thrown
                            // inside a listener callback. In the second case a listener that
                            // already got onSuccess can be called again through onFailure.
                            Log.e(LOG_TAG, e.getMessage());
                            listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Every transport-level failure goes to HttpFailure, which shows nothing,
                        // and then tells the listener.
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        listener.onFailure();
                    }
                });
            }
        }

        /**
         * Each parsed reply ends in one of these four callbacks. A failed envelope build ends in
         * none. onPasswordFailure is the only outcome specific to this endpoint.
         */
        public
        interface Listener {
            public void onSuccess();

            public void onPasswordFailure();

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches the driver's balance and its detail rows into a BalanceModel. The listener is kept
     * in the static field below and is shared by all overlapping GetBalance calls.
     */
    public
    static class GetBalance {
        /**
         * Every request with a non-null listener overwrites this field. The handler reads the
         * field, not the parameter, when the reply arrives. If a second request starts before the
         * first reply, both replies go to the second caller's listener. The field stays null until
         * the first such request.
         */
        private static Listener listener = null;

        /**
         * Posts only the session envelope, with no data key. It returns silently, without posting
         * or calling back, when listener is null or the envelope cannot be built.
         */
        public
        static void request(Listener listener) {
            if (listener != null) {
                // The field is assigned before the envelope is built. A build failure therefore
                // still replaces the previous caller's listener, even though nothing is posted for
                // this call.
                GetBalance.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                // HttpClientEntry.post is asynchronous. request returns before any reply, and the
                // result reaches the stored listener later through onSuccess or onFailure of this
                // handler.
                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETBALANCE, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            // The checks run in order. An unparsable reply gives onSSOFailure. A
                            // non-success state gives onFailure. A dataType equal to
                            // COMM_DATA_TYPE_NULL also gives onFailure, so a successful but empty
                            // reply counts as a failure for this call. Only after all three pass
                            // is data read.
                            if (jObjResponse == null) {
                                GetBalance.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetBalance.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                GetBalance.listener.onFailure();
                            } else {
                                // data must be a JSON object that holds a balance key. A missing
                                // key, or a data value that is not an object, throws and ends in
                                // onFailure through the catch.
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                BalanceModel balanceModel = new BalanceModel();
                                balanceModel.setBalance(jObjResponseData.getString("balance"));
                                // isNull is true both when detail is absent and when it is JSON
                                // null. In either case setDetail is never called, and the model
                                // reaches onSuccess with only the balance filled in. What its
                                // detail then holds depends on BalanceModel's own default.
                                if (!jObjResponseData.isNull("detail")) {
                                    JSONArray jAryDetail = jObjResponseData.getJSONArray("detail");
                                    ArrayList<BalanceDetailModel> balanceDetailModels = new ArrayList<BalanceDetailModel>();
                                    int length = jAryDetail.length();
                                    // Each row must carry all eleven keys read below. One missing
                                    // key in any row throws, stops the loop and turns the whole
                                    // reply into onFailure. No partial list is ever delivered.
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryDetail.getJSONObject(intCount);
                                        BalanceDetailModel balanceDetailModel = new BalanceDetailModel();
                                        balanceDetailModel.setAccountId(obj.getString("accountId"));
                                        balanceDetailModel.setAccountType(obj.getString("accountType"));
                                        balanceDetailModel.setActionType(obj.getString("actionType"));
                                        balanceDetailModel.setAgentId(obj.getString("agentId"));
                                        balanceDetailModel.setBalance(obj.getString("balance"));
                                        balanceDetailModel.setExpenses(obj.getString("expenses"));
                                        balanceDetailModel.setId(obj.getString("id"));
                                        balanceDetailModel.setIncome(obj.getString("income"));
                                        balanceDetailModel.setOperateTime(obj.getString("operateTime"));
                                        balanceDetailModel.setOrderId(obj.getString("orderId"));
                                        balanceDetailModel.setRemark(obj.getString("remark"));
                                        balanceDetailModels.add(balanceDetailModel);
                                    }
                                    // The list is attached only after every row parsed. The model
                                    // handed to onSuccess therefore holds either all rows of the
                                    // reply or none of them.
                                    balanceModel.setDetail(balanceDetailModels);
                                    GetBalance.listener.onSuccess(balanceModel);
                                } else {
                                    GetBalance.listener.onSuccess(balanceModel);
                                }
                            }
                        } catch (Exception e) {
                            // The message is logged only when the exception has one. The listener
                            // is told about the failure in either case.
                            if (e.getMessage() != null)
                                Log.e(LOG_TAG, e.getMessage());
                            GetBalance.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Only statusCode is handed on for the failure message. errorResponse and
                        // the throwable are not looked at, so the listener learns that the call
                        // failed but not why.
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetBalance.listener.onFailure();
                    }
                });
            }
        }

        /**
         * onSuccess receives a new BalanceModel for each reply. onSSOFailure is used only when the
         * reply bytes parsed to null. onFailure covers transport errors, non-success states, empty
         * data and parse exceptions.
         */
        public
        interface Listener {
            public void onSuccess(BalanceModel balanceModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Reply handling is the same as in GetBalance, with the same three checks and the same eleven
     * required detail keys. Only the endpoint and the data object sent differ.
     */
    public
    static class GetBalanceNext {
        /**
         * This field is separate from GetBalance.listener, so a GetBalance call and a
         * GetBalanceNext call can overlap without taking each other's callbacks. Two overlapping
         * GetBalanceNext calls both report to the later listener.
         */
        private static Listener listener = null;

        /**
         * Id goes into data.id and is a different value from the top-level id, which is always
         * SessionShip.Id. For example, Id "42" with operateTime t sends data
         * {"id":"42","operateTime":t}. Neither argument is checked before sending.
         */
        public
        static void request(String Id, String operateTime, Listener listener) {
            if (listener != null) {
                GetBalanceNext.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    jObjRequestData.put("id", Id);
                    jObjRequestData.put("operateTime", operateTime);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETBALANCENEXT, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetBalanceNext.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetBalanceNext.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                // As in GetBalance, a success state whose dataType is
                                // COMM_DATA_TYPE_NULL is reported as a failure, not as an empty
                                // BalanceModel.
                                GetBalanceNext.listener.onFailure();
                            } else {
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                BalanceModel balanceModel = new BalanceModel();
                                balanceModel.setBalance(jObjResponseData.getString("balance"));
                                if (!jObjResponseData.isNull("detail")) {
                                    JSONArray jAryDetail = jObjResponseData.getJSONArray("detail");
                                    ArrayList<BalanceDetailModel> balanceDetailModels = new ArrayList<BalanceDetailModel>();
                                    int length = jAryDetail.length();
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryDetail.getJSONObject(intCount);
                                        BalanceDetailModel balanceDetailModel = new BalanceDetailModel();
                                        balanceDetailModel.setAccountId(obj.getString("accountId"));
                                        balanceDetailModel.setAccountType(obj.getString("accountType"));
                                        balanceDetailModel.setActionType(obj.getString("actionType"));
                                        balanceDetailModel.setAgentId(obj.getString("agentId"));
                                        balanceDetailModel.setBalance(obj.getString("balance"));
                                        balanceDetailModel.setExpenses(obj.getString("expenses"));
                                        balanceDetailModel.setId(obj.getString("id"));
                                        balanceDetailModel.setIncome(obj.getString("income"));
                                        balanceDetailModel.setOperateTime(obj.getString("operateTime"));
                                        balanceDetailModel.setOrderId(obj.getString("orderId"));
                                        balanceDetailModel.setRemark(obj.getString("remark"));
                                        balanceDetailModels.add(balanceDetailModel);
                                    }
                                    balanceModel.setDetail(balanceDetailModels);
                                    GetBalanceNext.listener.onSuccess(balanceModel);
                                } else {
                                    GetBalanceNext.listener.onSuccess(balanceModel);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetBalanceNext.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetBalanceNext.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(BalanceModel balanceModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Requests the balance for one date, sent under data.date. The reply goes through the same
     * parsing as GetBalance, including the eleven keys required in every detail row.
     */
    public
    static class GetBalanceByDate {
        /**
         * Shared by all overlapping GetBalanceByDate calls in the same way as GetBalance.listener.
         * The later call's listener receives every reply that arrives after it was stored.
         */
        private static Listener listener = null;

        /**
         * date is sent exactly as the caller passes it. It is neither checked nor formatted here,
         * so the caller must supply the text the endpoint accepts.
         */
        public
        static void request(String date, Listener listener) {
            if (listener != null) {
                GetBalanceByDate.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    jObjRequestData.put("date", date);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETBALANCEBYDATE, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetBalanceByDate.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetBalanceByDate.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                GetBalanceByDate.listener.onFailure();
                            } else {
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                BalanceModel balanceModel = new BalanceModel();
                                balanceModel.setBalance(jObjResponseData.getString("balance"));
                                if (!jObjResponseData.isNull("detail")) {
                                    JSONArray jAryDetail = jObjResponseData.getJSONArray("detail");
                                    ArrayList<BalanceDetailModel> balanceDetailModels = new ArrayList<BalanceDetailModel>();
                                    int length = jAryDetail.length();
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryDetail.getJSONObject(intCount);
                                        BalanceDetailModel balanceDetailModel = new BalanceDetailModel();
                                        balanceDetailModel.setAccountId(obj.getString("accountId"));
                                        balanceDetailModel.setAccountType(obj.getString("accountType"));
                                        balanceDetailModel.setActionType(obj.getString("actionType"));
                                        balanceDetailModel.setAgentId(obj.getString("agentId"));
                                        balanceDetailModel.setBalance(obj.getString("balance"));
                                        balanceDetailModel.setExpenses(obj.getString("expenses"));
                                        balanceDetailModel.setId(obj.getString("id"));
                                        balanceDetailModel.setIncome(obj.getString("income"));
                                        balanceDetailModel.setOperateTime(obj.getString("operateTime"));
                                        balanceDetailModel.setOrderId(obj.getString("orderId"));
                                        balanceDetailModel.setRemark(obj.getString("remark"));
                                        balanceDetailModels.add(balanceDetailModel);
                                    }
                                    balanceModel.setDetail(balanceDetailModels);
                                    GetBalanceByDate.listener.onSuccess(balanceModel);
                                } else {
                                    GetBalanceByDate.listener.onSuccess(balanceModel);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetBalanceByDate.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetBalanceByDate.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(BalanceModel balanceModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Combines the two previous variants: data carries the caller's entry id together with a date.
     * The reply becomes a BalanceModel through the same checks and the same detail parsing.
     */
    public
    static class GetBalanceNextByDate {
        private static Listener listener = null;

        /**
         * Example: Id "7" and date d send data {"id":"7","date":d}, next to the top-level session
         * id and signtick. A null listener means nothing is sent.
         */
        public
        static void request(String Id, String date, Listener listener) {
            if (listener != null) {
                GetBalanceNextByDate.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    jObjRequestData.put("id", Id);
                    jObjRequestData.put("date", date);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETBALANCENEXTBYDATE, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetBalanceNextByDate.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetBalanceNextByDate.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                GetBalanceNextByDate.listener.onFailure();
                            } else {
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                BalanceModel balanceModel = new BalanceModel();
                                balanceModel.setBalance(jObjResponseData.getString("balance"));
                                if (!jObjResponseData.isNull("detail")) {
                                    JSONArray jAryDetail = jObjResponseData.getJSONArray("detail");
                                    ArrayList<BalanceDetailModel> balanceDetailModels = new ArrayList<BalanceDetailModel>();
                                    int length = jAryDetail.length();
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryDetail.getJSONObject(intCount);
                                        BalanceDetailModel balanceDetailModel = new BalanceDetailModel();
                                        balanceDetailModel.setAccountId(obj.getString("accountId"));
                                        balanceDetailModel.setAccountType(obj.getString("accountType"));
                                        balanceDetailModel.setActionType(obj.getString("actionType"));
                                        balanceDetailModel.setAgentId(obj.getString("agentId"));
                                        balanceDetailModel.setBalance(obj.getString("balance"));
                                        balanceDetailModel.setExpenses(obj.getString("expenses"));
                                        balanceDetailModel.setId(obj.getString("id"));
                                        balanceDetailModel.setIncome(obj.getString("income"));
                                        balanceDetailModel.setOperateTime(obj.getString("operateTime"));
                                        balanceDetailModel.setOrderId(obj.getString("orderId"));
                                        balanceDetailModel.setRemark(obj.getString("remark"));
                                        balanceDetailModels.add(balanceDetailModel);
                                    }
                                    balanceModel.setDetail(balanceDetailModels);
                                    GetBalanceNextByDate.listener.onSuccess(balanceModel);
                                } else {
                                    GetBalanceNextByDate.listener.onSuccess(balanceModel);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetBalanceNextByDate.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetBalanceNextByDate.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(BalanceModel balanceModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches the driver's comments as a list of CommentModel. It handles empty replies more
     * leniently than most siblings: an empty dataType and a null data both give a successful empty
     * list.
     */
    public
    static class GetComments {
        /**
         * Like the other static listener fields, this one is overwritten by each request and read
         * when the reply arrives.
         */
        private static Listener listener = null;

        public
        static void request(Listener listener) {
            if (listener != null) {
                GetComments.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETCOMMENTS, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetComments.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetComments.listener.onFailure();
                            } else {
                                // The list is created before the dataType test. Both empty
                                // outcomes below can then hand the listener the same non-null,
                                // empty list instead of null.
                                ArrayList<CommentModel> commentModels = new ArrayList<CommentModel>();
                                // Here a reply whose dataType is COMM_DATA_TYPE_NULL counts as
                                // success with no comments. GetCommentsNext treats the same
                                // dataType as onFailure, so the two callers must handle emptiness
                                // differently.
                                if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                    GetComments.listener.onSuccess(commentModels);
                                } else {
                                    // When data is absent or JSON null, onSuccess still receives
                                    // the empty list, so this listener is never handed null.
                                    if (!jObjResponse.isNull("data")) {
                                        JSONArray jAryResponseData = jObjResponse.getJSONArray("data");
                                        int length = jAryResponseData.length();
                                        // Every row must have content, createTime, id, orderId,
                                        // score and srcPersion. A missing key anywhere discards
                                        // the whole list and reports onFailure through the catch.
                                        for (int intCount = 0; intCount < length; intCount++) {
                                            JSONObject obj = jAryResponseData.getJSONObject(intCount);
                                            CommentModel commentModel = new CommentModel();
                                            commentModel.setContent(obj.getString("content"));
                                            commentModel.setCreateTime(obj.getString("createTime"));
                                            commentModel.setId(obj.getString("id"));
                                            commentModel.setOrderId(obj.getString("orderId"));
                                            commentModel.setScore(obj.getString("score"));
                                            commentModel.setSrcPersion(obj.getString("srcPersion"));
                                            commentModels.add(commentModel);
                                        }
                                        GetComments.listener.onSuccess(commentModels);
                                    } else {
                                        GetComments.listener.onSuccess(commentModels);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetComments.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetComments.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(ArrayList<CommentModel> commentModels);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * A follow-up comment request keyed by the caller's id in data.id. Rows are parsed with the
     * same six required keys as in GetComments.
     */
    public
    static class GetCommentsNext {
        private static Listener listener = null;

        /**
         * Id becomes data.id and is separate from the envelope's own id, which is always
         * SessionShip.Id. Nothing is sent when listener is null.
         */
        public
        static void request(String Id, Listener listener) {
            if (listener != null) {
                GetCommentsNext.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    jObjRequestData.put("id", Id);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETCOMMENTSNEXT, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetCommentsNext.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetCommentsNext.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                // Unlike GetComments, an empty dataType is a failure here. A
                                // caller that treats "no more comments" as normal has to accept
                                // onFailure for that case.
                                GetCommentsNext.listener.onFailure();
                            } else {
                                ArrayList<CommentModel> commentModels = new ArrayList<CommentModel>();
                                if (!jObjResponse.isNull("data")) {
                                    JSONArray jAryResponseData = jObjResponse.getJSONArray("data");
                                    int length = jAryResponseData.length();
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryResponseData.getJSONObject(intCount);
                                        CommentModel commentModel = new CommentModel();
                                        commentModel.setContent(obj.getString("content"));
                                        commentModel.setCreateTime(obj.getString("createTime"));
                                        commentModel.setId(obj.getString("id"));
                                        commentModel.setOrderId(obj.getString("orderId"));
                                        commentModel.setScore(obj.getString("score"));
                                        commentModel.setSrcPersion(obj.getString("srcPersion"));
                                        commentModels.add(commentModel);
                                    }
                                    GetCommentsNext.listener.onSuccess(commentModels);
                                } else {
                                    GetCommentsNext.listener.onSuccess(commentModels);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetCommentsNext.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetCommentsNext.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(ArrayList<CommentModel> commentModels);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Looks up a client name by phone number. Only success is ever reported: on a bad state, null
     * data, a parse error or a network error the listener is never called. Each reply goes to the
     * listener passed with its own request.
     */
    public
    static class GetClientNameByPhone {
        /**
         * data is the bare phone string, not a nested object. For example, phone p sends
         * {"id":SessionShip.Id,"signtick":SessionShip.Signtick,"data":p}. Nothing is posted when
         * listener is null.
         */
        public
        static void request(String clientPhone, Listener listener) {
            if (listener != null) {
                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                    jObjRequest.put("data", clientPhone);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETCLIENTNAMEBYPHONE, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            // All three conditions must hold before onSuccess. The short-circuit
                            // order matters: the null test has to come first, because calling
                            // getString on a null reply would throw before any rejection could
                            // happen.
                            if (jObjResponse != null && jObjResponse.getString("state").equals(HttpResponseState.Success) && !jObjResponse.isNull("data")) {
                                listener.onSuccess(jObjResponse.getString("data"));
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged. The listener has no failure method, so
                            // there is nothing else to call.
                            Log.e(LOG_TAG, e.getMessage());
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // HttpFailure still receives the status code, but no listener call
                        // follows. A transport error therefore looks the same to the caller as a
                        // lookup that found nothing.
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                    }
                });
            }
        }

        /**
         * A single-method interface. A lookup that fails in any way can be noticed only because
         * this method is never called.
         */
        public
        interface Listener {
            public void onSuccess(String name);
        }
    }

    /**
     * Fetches the logged-in driver's profile, saves it into SessionShip and then hands the same
     * model to the listener.
     */
    public
    static class GetDriver {
        private static Listener listener = null;

        /**
         * Sends only the session envelope. A null listener means no post, and a build failure is
         * logged without any callback.
         */
        public
        static void request(Listener listener) {
            if (listener != null) {
                GetDriver.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETDRIVER, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetDriver.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetDriver.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                GetDriver.listener.onFailure();
                            } else {
                                // All 23 keys below are required. One missing key throws before
                                // SessionShip is touched, so the session keeps its previous
                                // DriverInfoModel and the listener gets onFailure. Every value is
                                // read as a string, and no field is converted to a number here.
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                DriverInfoModel driverInfoModel = new DriverInfoModel();
                                driverInfoModel.setId(jObjResponseData.getString("id"));
                                driverInfoModel.setAgentId(jObjResponseData.getString("agentId"));
                                driverInfoModel.setBalance(jObjResponseData.getString("balance"));
                                driverInfoModel.setBh(jObjResponseData.getString("bh"));
                                driverInfoModel.setBirthday(jObjResponseData.getString("birthday"));
                                driverInfoModel.setDaijiaCN(jObjResponseData.getString("daijiaCN"));
                                driverInfoModel.setGroupId(jObjResponseData.getString("groupId"));
                                driverInfoModel.setJobType(jObjResponseData.getString("jobType"));
                                driverInfoModel.setLevel(jObjResponseData.getString("level"));
                                driverInfoModel.setLicense(jObjResponseData.getString("license"));
                                driverInfoModel.setName(jObjResponseData.getString("name"));
                                driverInfoModel.setPortrait(jObjResponseData.getString("portrait"));
                                driverInfoModel.setSex(jObjResponseData.getString("sex"));
                                driverInfoModel.setStatus(jObjResponseData.getString("status"));
                                driverInfoModel.setTel(jObjResponseData.getString("tel"));
                                driverInfoModel.setScore(jObjResponseData.getString("score"));
                                driverInfoModel.setIsReturn(jObjResponseData.getString("isReturn"));
                                driverInfoModel.setIsOrdering(jObjResponseData.getString("isOrdering"));
                                driverInfoModel.setHasNotices(jObjResponseData.getString("hasNotices"));
                                driverInfoModel.setDayBalance(jObjResponseData.getString("dayBalance"));
                                driverInfoModel.setMonBalance(jObjResponseData.getString("monBalance"));
                                driverInfoModel.setPoint(jObjResponseData.getString("point"));
                                driverInfoModel.setCrown(jObjResponseData.getString("crown"));
                                // The session is updated before the listener runs. Listener code
                                // that reads the driver model through SessionShip therefore
                                // already sees this reply's values.
                                SessionShip.setDriverInfoModel(driverInfoModel);
                                GetDriver.listener.onSuccess(driverInfoModel);
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetDriver.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetDriver.listener.onFailure();
                    }
                });
            }
        }

        /**
         * onSuccess receives the model that was also just stored in SessionShip. onSSOFailure is
         * used only for replies that parsed to null.
         */
        public
        interface Listener {
            public void onSuccess(DriverInfoModel driverInfoModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches notices as NoticeModel rows. A reply whose dataType is COMM_DATA_TYPE_NULL is a
     * failure, but a success whose data is null yields an empty list.
     */
    public
    static class GetNotice {
        private static Listener listener = null;

        public
        static void request(Listener listener) {
            if (listener != null) {
                GetNotice.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETNOTICE, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetNotice.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetNotice.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                // This differs from GetComments, where the same empty dataType
                                // counts as success. Here the listener gets onFailure when there
                                // are no notices of that kind.
                                GetNotice.listener.onFailure();
                            } else {
                                ArrayList<NoticeModel> noticeModels = new ArrayList<NoticeModel>();
                                // Absent or JSON-null data still reaches onSuccess, with the empty
                                // list created just above.
                                if (!jObjResponse.isNull("data")) {
                                    JSONArray jAryResponseData = jObjResponse.getJSONArray("data");
                                    int length = jAryResponseData.length();
                                    // Each row needs ten keys: agentId, createTime, id, noticeId,
                                    // pushTime, readCount, remark, status, title and type. One
                                    // missing key fails the whole reply.
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryResponseData.getJSONObject(intCount);
                                        NoticeModel noticeModel = new NoticeModel();
                                        noticeModel.setAgentId(obj.getString("agentId"));
                                        noticeModel.setCreateTime(obj.getString("createTime"));
                                        noticeModel.setId(obj.getString("id"));
                                        noticeModel.setNoticeId(obj.getString("noticeId"));
                                        noticeModel.setPushTime(obj.getString("pushTime"));
                                        noticeModel.setReadCount(obj.getString("readCount"));
                                        noticeModel.setRemark(obj.getString("remark"));
                                        noticeModel.setStatus(obj.getString("status"));
                                        noticeModel.setTitle(obj.getString("title"));
                                        noticeModel.setType(obj.getString("type"));
                                        noticeModels.add(noticeModel);
                                    }
                                    GetNotice.listener.onSuccess(noticeModels);
                                } else {
                                    GetNotice.listener.onSuccess(noticeModels);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetNotice.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetNotice.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(ArrayList<NoticeModel> noticeModels);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * A follow-up notice request keyed by the caller's id. Replies are parsed exactly as in
     * GetNotice, and the result goes to this class's own static listener.
     */
    public
    static class GetNoticeNext {
        private static Listener listener = null;

        public
        static void request(String Id, Listener listener) {
            if (listener != null) {
                GetNoticeNext.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    // The caller's Id sits under data.id, separate from the top-level id taken
                    // from SessionShip.
                    jObjRequestData.put("id", Id);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETNOTICENEXT, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetNoticeNext.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetNoticeNext.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                GetNoticeNext.listener.onFailure();
                            } else {
                                ArrayList<NoticeModel> noticeModels = new ArrayList<NoticeModel>();
                                if (!jObjResponse.isNull("data")) {
                                    JSONArray jAryResponseData = jObjResponse.getJSONArray("data");
                                    int length = jAryResponseData.length();
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryResponseData.getJSONObject(intCount);
                                        NoticeModel noticeModel = new NoticeModel();
                                        noticeModel.setAgentId(obj.getString("agentId"));
                                        noticeModel.setCreateTime(obj.getString("createTime"));
                                        noticeModel.setId(obj.getString("id"));
                                        noticeModel.setNoticeId(obj.getString("noticeId"));
                                        noticeModel.setPushTime(obj.getString("pushTime"));
                                        noticeModel.setReadCount(obj.getString("readCount"));
                                        noticeModel.setRemark(obj.getString("remark"));
                                        noticeModel.setStatus(obj.getString("status"));
                                        noticeModel.setTitle(obj.getString("title"));
                                        noticeModel.setType(obj.getString("type"));
                                        noticeModels.add(noticeModel);
                                    }
                                    GetNoticeNext.listener.onSuccess(noticeModels);
                                } else {
                                    GetNoticeNext.listener.onSuccess(noticeModels);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetNoticeNext.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetNoticeNext.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(ArrayList<NoticeModel> noticeModels);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches only the number of unread notices and returns it to the listener as a string.
     */
    public
    static class GetNoticeUnreadCount {
        private static Listener listener = null;

        public
        static void request(Listener listener) {
            if (listener != null) {
                GetNoticeUnreadCount.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETNOTICECOUNT, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetNoticeUnreadCount.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetNoticeUnreadCount.listener.onFailure();
                            } else if (!jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_CLASS)) {
                                // This check is a positive test: dataType must equal
                                // COMM_DATA_TYPE_CLASS, instead of only differing from
                                // COMM_DATA_TYPE_NULL as in the other readers. Any other dataType,
                                // including the empty one, gives onFailure.
                                GetNoticeUnreadCount.listener.onFailure();
                            } else {
                                // data must be an object holding count. The value stays text, so a
                                // caller that needs a number must parse it, and a parse failure
                                // there is not caught here.
                                String count = jObjResponse.getJSONObject("data").getString("count");
                                GetNoticeUnreadCount.listener.onSuccess(count);
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetNoticeUnreadCount.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetNoticeUnreadCount.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            /**
             * count arrives exactly as read from data.count. onFailure also covers a reply with
             * the wrong dataType.
             */
            public void onSuccess(String count);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches SMS text for the given smsType. Like GetClientNameByPhone it reports only success,
     * but it hands the result through a static listener field instead of the captured parameter.
     */
    public
    static class GetSMSContent {
        /**
         * The field is static even though only onSuccess exists. The latest caller's listener
         * receives the text of any reply that arrives after it was stored.
         */
        private static Listener listener = null;

        public
        static void request(String smsType, Listener listener) {
            if (listener != null) {
                GetSMSContent.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                    // smsType is sent as the bare data string, with no nested object around it.
                    jObjRequest.put("data", smsType);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETSMSCONTENT, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            // There is no SSO or failure callback here. A null reply, a
                            // non-success state, null data and a thrown exception all end without
                            // any listener call.
                            if (jObjResponse != null && jObjResponse.getString("state").equals(HttpResponseState.Success) && !jObjResponse.isNull("data")) {
                                GetSMSContent.listener.onSuccess(jObjResponse.getString("data"));
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // A transport failure reaches HttpFailure only, and the listener is not
                        // informed.
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(String content);
        }
    }

    /**
     * Fetches all institution entries. Numeric timestamps are turned into year-month-day text, and
     * each row's count is turned into a string.
     */
    public
    static class GetInstitutionList {
        private static Listener listener = null;

        public
        static void request(Listener listener) {
            if (listener != null) {
                GetInstitutionList.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETINSTITUTIONLIST, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetInstitutionList.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetInstitutionList.listener.onFailure();
                            } else if (!jObjResponse.isNull("data")) {
                                // This reader checks data for null and does not look at dataType.
                                // A success state with null data falls to the final else and is
                                // reported as onFailure.
                                ArrayList<InstitutionModel> institutionModels = new ArrayList<InstitutionModel>();
                                JSONArray jAryResponseData = jObjResponse.getJSONArray("data");
                                int length = jAryResponseData.length();
                                // One formatter is made per reply and reused for every row. It
                                // renders milliseconds since the epoch in the device's default
                                // time zone. For example, 86400000 formats as 1970-01-02 when that
                                // zone is UTC, and the time of day is dropped.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                for (int counter = 0; counter < length; counter++) {
                                    InstitutionModel model = new InstitutionModel();
                                    JSONObject obj = jAryResponseData.getJSONObject(counter);
                                    model.setId(obj.getString("id"));
                                    model.setInsTitle(obj.getString("insTitle"));
                                    model.setInsContent(obj.getString("insContent"));
                                    model.setInsCompanyId(obj.getString("insCompanyId"));
                                    model.setInsDepartmentId(obj.getString("insDepartmentId"));
                                    model.setInsWorkgroupId(obj.getString("insWorkgroupId"));
                                    model.setCreateUserId(obj.getString("createUserId"));
                                    // createTime and updateTime are read with getLong. A null or
                                    // non-numeric value in any row throws and turns the whole list
                                    // into onFailure. There is no fallback like the one
                                    // GetInstitutionDetail applies.
                                    model.setCreateTime(simpleDateFormat.format (new Date(obj.getLong("createTime"))));
                                    model.setUpdateUserId(obj.getString("updateUserId"));
                                    model.setUpdateTime(simpleDateFormat.format (new Date(obj.getLong("updateTime"))));
                                    // count is read as an int and stored as text, so a server
                                    // value of 7 becomes "7" in the model.
                                    model.setCount(String.valueOf(obj.getInt("count")));
                                    institutionModels.add(model);
                                }
                                GetInstitutionList.listener.onSuccess(institutionModels);
                            } else {
                                // Reached when the state is success but data is absent or null.
                                GetInstitutionList.listener.onFailure();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetInstitutionList.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetInstitutionList.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(ArrayList<InstitutionModel> institutionModels);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches one institution entry by id and builds a single InstitutionModel. Missing update
     * fields are replaced with the creation fields instead of failing.
     */
    public
    static class GetInstitutionDetail {
        private static Listener listener = null;

        public
        static void request(String Id, Listener listener) {
            if (listener != null) {
                GetInstitutionDetail.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                    // The entry id is the bare data value here, not a nested object, so the
                    // top-level id remains SessionShip.Id.
                    jObjRequest.put("data", Id);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETINSTITUTIONDETAIL, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetInstitutionDetail.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetInstitutionDetail.listener.onFailure();
                            } else if (!jObjResponse.isNull("data")) {
                                InstitutionModel model = new InstitutionModel();
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                // The formatter matches the list reader's yyyy-MM-dd pattern, so
                                // dates from both calls look alike, for example 1970-01-02 for
                                // 86400000 in UTC.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                model.setId(jObjResponseData.getString("id"));
                                model.setInsTitle(jObjResponseData.getString("insTitle"));
                                model.setInsContent(jObjResponseData.getString("insContent"));
                                model.setInsCompanyId(jObjResponseData.getString("insCompanyId"));
                                model.setInsDepartmentId(jObjResponseData.getString("insDepartmentId"));
                                model.setInsWorkgroupId(jObjResponseData.getString("insWorkgroupId"));
                                model.setCreateUserId(jObjResponseData.getString("createUserId"));
                                // createTime has no fallback. If it is null or not a number, the
                                // reply becomes onFailure before the update fields are looked at.
                                model.setCreateTime(simpleDateFormat.format (new Date(jObjResponseData.getLong("createTime"))));
                                // Fall back to the creation data when the entry was never updated
                                if (!jObjResponseData.isNull("updateUserId")) {
                                    model.setUpdateUserId(jObjResponseData.getString("updateUserId"));
                                } else {
                                    model.setUpdateUserId(jObjResponseData.getString("createUserId"));
                                }
                                if (!jObjResponseData.isNull("updateTime")) {
                                    model.setUpdateTime(simpleDateFormat.format (new Date(jObjResponseData.getLong("updateTime"))));
                                } else {
                                    model.setUpdateTime(simpleDateFormat.format (new Date(jObjResponseData.getLong("createTime"))));
                                }
                                // The detail reply is not read for a count. Every model from this
                                // call carries the literal "-1", whereas models from
                                // GetInstitutionList carry the server's count.
                                model.setCount("-1");
                                GetInstitutionDetail.listener.onSuccess(model);
                            } else {
                                GetInstitutionDetail.listener.onFailure();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            GetInstitutionDetail.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetInstitutionDetail.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(InstitutionModel institutionModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Fetches the driver's point total and its detail rows into a PointModel, using the same check
     * order as GetBalance.
     */
    public
    static class GetPoints {
        private static Listener listener = null;

        public
        static void request(Listener listener) {
            if (listener != null) {
                GetPoints.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_GETPOINTS, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                GetPoints.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                GetPoints.listener.onFailure();
                            } else if (jObjResponse.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
                                GetPoints.listener.onFailure();
                            } else {
                                JSONObject jObjResponseData = jObjResponse.getJSONObject("data");
                                PointModel pointModel = new PointModel();
                                pointModel.setPoint(jObjResponseData.getString("point"));
                                // Absent or null detail leaves setDetail uncalled, and only the
                                // point total reaches onSuccess.
                                if (!jObjResponseData.isNull("detail")) {
                                    JSONArray jAryDetail = jObjResponseData.getJSONArray("detail");
                                    ArrayList<PointDetailModel> pointDetailModels = new ArrayList<PointDetailModel>();
                                    int length = jAryDetail.length();
                                    // Each row needs id, pointID, type, value, orderNum and
                                    // dateTime. One missing key discards all rows and reports
                                    // onFailure.
                                    for (int intCount = 0; intCount < length; intCount++) {
                                        JSONObject obj = jAryDetail.getJSONObject(intCount);
                                        PointDetailModel pointDetailModel = new PointDetailModel();
                                        pointDetailModel.setId(obj.getString("id"));
                                        pointDetailModel.setPointID(obj.getString("pointID"));
                                        pointDetailModel.setType(obj.getString("type"));
                                        pointDetailModel.setValue(obj.getString("value"));
                                        pointDetailModel.setOrderNum(obj.getString("orderNum"));
                                        pointDetailModel.setDateTime(obj.getString("dateTime"));
                                        pointDetailModels.add(pointDetailModel);
                                    }
                                    pointModel.setDetail(pointDetailModels);
                                    GetPoints.listener.onSuccess(pointModel);
                                } else {
                                    GetPoints.listener.onSuccess(pointModel);
                                }
                            }
                        } catch (Exception e) {
                            // The message is logged only when the exception has one, and the
                            // listener is told of the failure either way.
                            if (e.getMessage() != null)
                                Log.e(LOG_TAG, e.getMessage());
                            GetPoints.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        GetPoints.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess(PointModel pointModel);

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Sends the isReturn value and reports only whether the server accepted it. Any data in the
     * reply is ignored.
     */
    public
    static class UpdateDriverReturn {
        private static Listener listener = null;

        public
        static void request(String isReturn, Listener listener) {
            if (listener != null) {
                UpdateDriverReturn.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    // isReturn is sent as the caller's string without checking it, so the caller
                    // decides what text stands for each choice.
                    jObjRequestData.put("isReturn", isReturn);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_UPDATEDRIVERRETURN, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                UpdateDriverReturn.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                UpdateDriverReturn.listener.onFailure();
                            } else {
                                // A success state is enough here. dataType and data are not
                                // inspected.
                                UpdateDriverReturn.listener.onSuccess();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            UpdateDriverReturn.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        UpdateDriverReturn.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess();

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Sends a phone number and an isComming string to the server. There is no listener, and the
     * caller cannot learn the outcome.
     */
    public
    static class UpdateDriverCall {

        // Fire-and-forget: the response is ignored
        public
        static void request(String tel, String isComming) {
            JSONObject jObjRequest = new JSONObject();
            try {
                jObjRequest.put("id", SessionShip.Id);
                jObjRequest.put("signtick", SessionShip.Signtick);

                JSONObject jObjRequestData = new JSONObject();
                jObjRequestData.put("tel", tel);
                jObjRequestData.put("isComming", isComming);

                jObjRequest.put("data", jObjRequestData);
            } catch (JSONException je) {
                // A build failure is swallowed without logging, and nothing is posted.
                return;
            }

            // Both handler methods are empty. Even transport errors skip HttpFailure, unlike every
            // other class in this file.
            HttpClientEntry.post(LogicConstants.WX_DRIVER_UPDATEDRIVERCALL, jObjRequest, new AsyncHttpResponseHandler() {
                @Override
                public
                void onSuccess(int statusCode, Header[] headers, byte[] response) {
                }

                @Override
                public
                void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                }
            });
        }
    }

    /**
     * Sends one notice id under data.id and reports whether the server accepted it.
     */
    public
    static class UpdateNoticeRead {
        private static Listener listener = null;

        public
        static void request(String Id, Listener listener) {
            if (listener != null) {
                UpdateNoticeRead.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);

                    JSONObject jObjRequestData = new JSONObject();
                    // The caller's Id becomes data.id. The envelope's own id is SessionShip.Id, as
                    // in every class here.
                    jObjRequestData.put("id", Id);

                    jObjRequest.put("data", jObjRequestData);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_UPDATENOTICEREAD, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                UpdateNoticeRead.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                UpdateNoticeRead.listener.onFailure();
                            } else {
                                UpdateNoticeRead.listener.onSuccess();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            UpdateNoticeRead.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        UpdateNoticeRead.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess();

            public void onFailure();

            public void onSSOFailure();
        }
    }

    /**
     * Posts the bare session envelope to the crown endpoint. Besides the usual callbacks it can
     * pass server-supplied text to onFailure(String).
     */
    public
    static class LightenCrown {
        private static Listener listener = null;

        public
        static void request(Listener listener) {
            if (listener != null) {
                LightenCrown.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    // Unlike most siblings, a build failure is reported to the listener. The
                    // static field was set just above, so the callback reaches this caller.
                    LightenCrown.listener.onFailure();
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_LIGHTENCROWN, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                LightenCrown.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                LightenCrown.listener.onFailure();
                            } else if (!jObjResponse.isNull("data")){
                                // A data payload on success state carries a failure message
                                LightenCrown.listener.onFailure(jObjResponse.getString("data"));
                            } else {
                                // Success is reported only when the state is success and data is
                                // absent or null.
                                LightenCrown.listener.onSuccess();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            LightenCrown.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        LightenCrown.listener.onFailure();
                    }
                });
            }
        }

        public
        interface Listener {
            public void onSuccess();

            public void onFailure();

            /**
             * Receives the data text of a success-state reply that carried data. The no-argument
             * onFailure covers every other failure.
             */
            public void onFailure(String message);

            public void onSSOFailure();
        }
    }

    /**
     * Sends value as the bare data string and reports acceptance. As in LightenCrown, a build
     * failure also calls onFailure.
     */
    public
    static class Recharge {
        private static Listener listener = null;

        public
        static void request(String value, Listener listener) {
            if (listener != null) {
                Recharge.listener = listener;

                JSONObject jObjRequest = new JSONObject();
                try {
                    jObjRequest.put("id", SessionShip.Id);
                    jObjRequest.put("signtick", SessionShip.Signtick);
                    // value is sent unchanged. It is not checked as a number or an amount before
                    // posting.
                    jObjRequest.put("data", value);
                } catch (JSONException je) {
                    Log.e(LOG_TAG, je.getMessage());
                    // The field was assigned just above, so this failure reaches the listener of
                    // this call even though nothing is posted.
                    Recharge.listener.onFailure();
                    return;
                }

                HttpClientEntry.post(LogicConstants.WX_DRIVER_RECHARGE, jObjRequest, new AsyncHttpResponseHandler() {
                    @Override
                    public
                    void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {
                            JSONObject jObjResponse = HttpClientEntry.byteArray2JSONObject(response);
                            if (jObjResponse == null) {
                                Recharge.listener.onSSOFailure();
                            } else if (!jObjResponse.getString("state").equals(HttpResponseState.Success)) {
                                Recharge.listener.onFailure();
                            } else {
                                Recharge.listener.onSuccess();
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage());
                            Recharge.listener.onFailure();
                        }
                    }

                    @Override
                    public
                    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        HttpFailure.showFailureMessage (UILApplication.getAppContext(), statusCode, LOG_TAG);
                        Recharge.listener.onFailure();
                    }
                });
            }
        }

        /**
         * onSuccess is called only for a success state. Reply data is never read, so the listener
         * gets no new balance from this call.
         */
        public
        interface Listener {
            public void onSuccess();

            public void onFailure();

            public void onSSOFailure();
        }
    }
}
