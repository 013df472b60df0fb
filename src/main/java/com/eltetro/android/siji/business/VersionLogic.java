/*
 * Wraps three Version-group requests: fetching the latest driver app version, uploading an error
 * log, and reading the server's date and time. GetVersion and GetServerDateTime each store the
 * caller's listener in a static field, and their response handlers report through that field. Both
 * also show a message through HttpFailure when the HTTP request itself fails. UploadErrorLog posts
 * and ignores any reply.
 */
package com.eltetro.android.siji.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.model.VersionModel;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionLogic {
	private static final String LOG_TAG = VersionLogic.class.getSimpleName();
	
	public static class GetVersion {
		public interface Listener {
			void onSuccess(VersionModel versionModel);
            void onFailure();
		}
		
		/**
		 * Set by each call to request and read by the response handlers instead of the listener
		 * parameter.
		 */
		private static Listener listener = null;
		
		public static void request(final Listener listener) {
			if (listener != null) {
				GetVersion.listener = listener;
				
				JSONObject requestJson = new JSONObject();
				try {
					// The body carries fixed inter_id and inter_pw values and nothing from
					// SessionShip.
					requestJson.put("inter_id", "INTERFACE_ID");
					requestJson.put("inter_pw", "INTERFACE_PASSWORD"); // Interface Password - 接口密碼
				} catch (JSONException je) {
					Log.e(LOG_TAG, je.getMessage());
					return;
				}				
				
				HttpClientEntry.post(LogicConstants.WX_VERSION_ANDROID, requestJson, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
							// Acceptance takes the same three steps as login: the reply parses to
							// JSON, its state equals HttpResponseState.Success, and its dataType
							// is not COMM_DATA_TYPE_NULL.
							if (responseJson == null) { // response data is error
								GetVersion.listener.onFailure();
							} else {
								if (!responseJson.getString("state").equals(HttpResponseState.Success)) {
									GetVersion.listener.onFailure();
								} else {
									if (responseJson.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
										GetVersion.listener.onFailure();
									} else {
										JSONObject responseDataJson = responseJson.getJSONObject("data");
										
										VersionModel versionModel = new VersionModel(); 
										// All four keys are required; a missing one throws
										// JSONException, which the catch below reports as
										// onFailure. The necessary value is kept as a string and
										// not interpreted here.
										versionModel.setVersion(responseDataJson.getString("version"));
										versionModel.setMessage(responseDataJson.getString("message"));
										versionModel.setNecessary(responseDataJson.getString("necessary"));
										versionModel.setUrl(responseDataJson.getString("url"));
										
										Log.i(LOG_TAG, " response data => version : " + versionModel.getVersion());
										Log.i(LOG_TAG, " response data => message : " + versionModel.getMessage());
										Log.i(LOG_TAG, " response data => necessary : " + versionModel.getNecessary());
										Log.i(LOG_TAG, " response data => url : " + versionModel.getUrl());
										
										GetVersion.listener.onSuccess(versionModel);
									}
								}
							}
						} catch (Exception e) {
							Log.e(LOG_TAG, e.getMessage());
							GetVersion.listener.onFailure();
						}
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Unlike Login, an HTTP failure here also shows a message through
						// HttpFailure, using the application context and the status code, before
						// the listener hears of it.
						HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
						GetVersion.listener.onFailure();
					}
				});
			}
		}
	}
	
	public static class UploadErrorLog {
		public static void request(String message) {
			JSONObject requestJson = new JSONObject();
			try {
				// Before login SessionShip.Id is null, so an empty string is sent as the id
				// instead. isClient is sent as the fixed string "0".
				requestJson.put("id", SessionShip.Id == null ? "" : SessionShip.Id);
				requestJson.put("isClient", "0");
				requestJson.put("log", message);
			} catch (JSONException je) {
				// If the body cannot be built, the log is dropped silently, without even writing
				// to Log.
				return;
			}
			
			// Both callbacks are empty, so a failed upload is neither retried nor reported.
			HttpClientEntry.post(LogicConstants.WX_VERSION_UPLOADERRORLOG, requestJson, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { }

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { }
			});
		}
	}
	
	public static class GetServerDateTime {
		public interface Listener {
			void onSuccess(String dateTime);
            void onFailure();
		}
		
		private static Listener listener = null;
		
		public static void request(final Listener listener) {
			if (listener != null) {
				GetServerDateTime.listener = listener;
				
				JSONObject requestJson = new JSONObject();
				
				HttpClientEntry.post(LogicConstants.WX_VERSION_GETSERVERDATETIME, requestJson, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
							// Unlike GetVersion, this reply is not checked for state or dataType;
							// any JSON object with a non-null dateTime counts as success. isNull
							// is true both when the key is absent and when it holds JSON null, and
							// the value is passed on as a string without being parsed.
							if (responseJson != null) {
								if (!responseJson.isNull("dateTime")) {
									GetServerDateTime.listener.onSuccess(responseJson.getString("dateTime"));
								} else {
									GetServerDateTime.listener.onFailure();
								}
							} else {
								GetServerDateTime.listener.onFailure();
							}
						} catch (Exception e) {
							Log.e(LOG_TAG, e.getMessage());
							GetServerDateTime.listener.onFailure();
						}
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// An HTTP failure shows the HttpFailure message before onFailure, in the
						// same way as GetVersion.
						HttpFailure.showFailureMessage(UILApplication.getAppContext(), statusCode, LOG_TAG);
						GetServerDateTime.listener.onFailure();
					}
				});
			}
		}
	}
}
