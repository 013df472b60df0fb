/*
 * Sends driver feedback to the server and fetches the list of feedback already sent, mapping
 * replies to FeedbackModel objects. Each request builds a JSON envelope with SessionShip.Id and
 * Signtick, posts it through HttpClientEntry, and reports through a listener from the asynchronous
 * handler. Each nested class stores its listener in a static field before posting, and its handler
 * reads that field when the reply arrives. As a result, the listener from the most recent call to
 * that class receives the result.
 */
package com.eltetro.android.siji.business;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.model.FeedbackModel;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackLogic {
    private static final String LOG_TAG = "FeedbackLogic";

    public static class PublishFeedback {
        /**
         * Set on every request that has a non-null listener, and never cleared. The handlers call
         * it without a null check, which works because request refuses a null listener.
         */
        private static Listener listener = null;

        public interface Listener {
            public abstract void onSuccess();

            public abstract void onSSOFailure();

            public abstract void onFailure();
        }

        /**
         * The contact value is sent as the tel field. The driver name comes from
         * SessionShip.getDriverInfoModel(), so a driver info model must be present, and only
         * JSONException is caught while the request is built.
         */
        public static void request(String contact, String content, Listener _listener) {
            if (_listener == null)
                return;

            // The listener is stored before the JSON is built, so even a call that fails to build
            // its request has already replaced the listener for any pending reply.
            listener = _listener;

            JSONObject requestJson = new JSONObject();

            try {
                requestJson.put("id", SessionShip.Id);
                requestJson.put("signtick", SessionShip.Signtick);

                JSONObject requestDataJson = new JSONObject();
                requestDataJson.put("tel", contact);
                requestDataJson.put("name", SessionShip.getDriverInfoModel().getName());
                requestDataJson.put("content", content);

                requestJson.put("data", requestDataJson);
            } catch (JSONException je) {
                // A failure to build the request is only printed, and the listener is not called.
                je.printStackTrace();

                return;
            }

            HttpClientEntry.post(LogicConstants.WX_FEEDBACK_PUBLISHFEEDBACK, requestJson, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
                        // A null result from byteArray2JSONObject is reported as onSSOFailure.
                        if (responseJson == null)
                            listener.onSSOFailure();
                        else {
                            // Any state other than Success gives onFailure, and so does a missing
                            // state key, since getString then throws into the catch.
                            if (HttpResponseState.Success.equals(responseJson.getString("state")))
                                listener.onSuccess();
                            else
                                listener.onFailure();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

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

    public static class GetFeedbackList {
        private static Listener listener = null;

        public interface Listener {
            public abstract void onSuccess(ArrayList<FeedbackModel> feedbackModels);

            public abstract void onSSOFailure();

            public abstract void onFailure();
        }

        /**
         * Follows the same pattern as PublishFeedback: a null listener stops the call, and the
         * latest listener is kept in the static field for the handler.
         */
        public static void request(Listener _listener) {
            if (_listener == null)
                return;

            listener = _listener;

            JSONObject requestJson = new JSONObject();

            try {
                requestJson.put("id", SessionShip.Id);
                requestJson.put("signtick", SessionShip.Signtick);
            } catch (JSONException je) {
                je.printStackTrace();

                return;
            }

            HttpClientEntry.post(LogicConstants.WX_FEEDBACK_GETFEEDBACKLIST, requestJson, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
                        if (responseJson == null)
                            listener.onSSOFailure();
                        else {
                            if (!HttpResponseState.Success.equals(responseJson.getString("state")))
                                listener.onFailure();
                            else {
                                // A dataType of COMM_DATA_TYPE_NULL gives onSuccess(null). A JSON
                                // null data and an empty data array both give an empty list, so
                                // callers must handle both null and empty.
                                if (responseJson.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL))
                                    listener.onSuccess(null);
                                else {
                                    ArrayList<FeedbackModel> feedbackModels = new ArrayList<>();


                                    if (responseJson.isNull("data"))
                                        listener.onSuccess(feedbackModels);
                                    else {
                                        JSONArray responseDataJson = responseJson.getJSONArray("data");
                                        int length = responseDataJson.length();
                                        if (1 <= length) {
                                            for (int intCount = 0; intCount < length; intCount++) {
                                                JSONObject responseDataItem = responseDataJson.getJSONObject(intCount);
                                                FeedbackModel feedbackModel = new FeedbackModel();
                                                // Each of the six keys is read with getString. An
                                                // item that lacks one throws, and the whole reply
                                                // becomes onFailure with no partial list.
                                                feedbackModel.setAuditStatus(responseDataItem.getString("auditStatus"));
                                                feedbackModel.setAuditTime(responseDataItem.getString("auditTime"));
                                                feedbackModel.setContent(responseDataItem.getString("content"));
                                                feedbackModel.setCreateTime(responseDataItem.getString("createTime"));
                                                feedbackModel.setId(responseDataItem.getString("id"));
                                                feedbackModel.setRemark(responseDataItem.getString("remark"));

                                                feedbackModels.add(feedbackModel);
                                            }
                                            listener.onSuccess(feedbackModels);
                                        } else {
                                            listener.onSuccess(feedbackModels);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Also reached when the listener's own onSuccess throws, and onFailure is
                        // then called.
                        ex.printStackTrace();

                        listener.onFailure();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP-level failures go through the shared HttpFailure hook with this class's
                    // tag before onFailure is called.
                    HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
                    listener.onFailure();
                }
            });
        }
    }
}
