/*
 * Sends driver login and logout requests and keeps SessionShip in step with them. Login.request
 * posts the account together with the MD5Util.MD5 result for the password. On an accepted reply it
 * stores the server's id and signtick, builds a DriverInfoModel from the reply's data, saves it in
 * SessionShip and passes it to the listener. Logout.request sends the stored id and signtick and
 * clears them and the login flag at once. After any server answer it drops the driver model, posts
 * an UpdateDriverReturn of "0" and stops NetworkStatusReceiver.
 */
package com.eltetro.android.siji.business;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.eltetro.android.siji.MD5Util;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.broadcastreceiver.NetworkStatusReceiver;
import com.eltetro.android.siji.constants.HttpResponseState;
import com.eltetro.android.siji.http.HttpClientEntry;
import com.eltetro.android.siji.model.DriverInfoModel;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginLogic {
	private static final String LOG_TAG = LoginLogic.class.getSimpleName();
	
	public static class Login {
		/**
		 * onSuccess receives the model after it has been saved in SessionShip; every rejected,
		 * malformed or failed reply ends in the argument-less onFailure.
		 */
		public interface Listener {
			void onSuccess(DriverInfoModel driverInfoModel);
            void onFailure();
		}
		
		public static void request(String account, String password, final Listener listener) {
			if (listener != null) {
				JSONObject requestJson = new JSONObject();
				try {
					requestJson.put("uid", account);
					requestJson.put("password", MD5Util.MD5(password));
				} catch (JSONException je) {
					Log.e(LOG_TAG, je.getMessage());
					// If the request body cannot be built, the error is only logged, nothing is
					// posted and the listener is never called.
					return;
				}
				
				HttpClientEntry.post(LogicConstants.WX_LOGIN_LOGIN, requestJson, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// A reply is accepted only if it parses to JSON, its state equals
							// HttpResponseState.Success and its dataType is not
							// COMM_DATA_TYPE_NULL; each of the three checks below calls onFailure
							// on its own.
							JSONObject responseJson = HttpClientEntry.byteArray2JSONObject(responseBody);
							if (responseJson == null) { // response data is error
								listener.onFailure();
							} else {
								if (!responseJson.getString("state").equals(HttpResponseState.Success)) {
									listener.onFailure();
								} else {
									if (responseJson.getString("dataType").equals(HttpResponseState.COMM_DATA_TYPE_NULL)) {
										listener.onFailure();
									} else {
										// 當返回成功, 將Id和Signtick存儲到SessionShip
										SessionShip.Id = responseJson.getString("id"); // Id由服務器產生
										SessionShip.Signtick = responseJson.getString("signtick"); // Signtick由服務器產生
										
										DriverInfoModel driverInfoModel = new DriverInfoModel();
										
										// Every field below is read with getString, which throws
										// JSONException when the key is missing. The catch below
										// turns that into onFailure, so the data object must carry
										// all twenty-five keys.
										JSONObject responseDataJson = responseJson.getJSONObject("data");
										
										driverInfoModel.setId(responseDataJson.getString("id"));
										driverInfoModel.setAgentId(responseDataJson.getString("agentId"));
										driverInfoModel.setBalance(responseDataJson.getString("balance"));
										driverInfoModel.setBh(responseDataJson.getString("bh"));
										driverInfoModel.setBirthday(responseDataJson.getString("birthday"));
										driverInfoModel.setDaijiaCN(responseDataJson.getString("daijiaCN"));
										driverInfoModel.setGroupId(responseDataJson.getString("groupId"));
										driverInfoModel.setJobType(responseDataJson.getString("jobType"));
										driverInfoModel.setLevel(responseDataJson.getString("level"));
										driverInfoModel.setLicense(responseDataJson.getString("license"));
										driverInfoModel.setName(responseDataJson.getString("name"));
										driverInfoModel.setPortrait(responseDataJson.getString("portrait"));
										driverInfoModel.setSex(responseDataJson.getString("sex"));
										driverInfoModel.setStatus(responseDataJson.getString("status"));
										driverInfoModel.setTel(responseDataJson.getString("tel"));
										driverInfoModel.setScore(responseDataJson.getString("score"));
										driverInfoModel.setIsReturn(responseDataJson.getString("isReturn"));
										driverInfoModel.setIsOrdering(responseDataJson.getString("isOrdering"));
										driverInfoModel.setHasNotices(responseDataJson.getString("hasNotices"));
										driverInfoModel.setDayBalance(responseDataJson.getString("dayBalance"));
										driverInfoModel.setMonBalance(responseDataJson.getString("monBalance"));
										driverInfoModel.setPoint(responseDataJson.getString("point"));
										driverInfoModel.setCrown(responseDataJson.getString("crown"));
										driverInfoModel.setAccountLimit(responseDataJson.getString("accountLimit"));
										driverInfoModel.setAccountDisable(responseDataJson.getString("accountDisable"));
										
										SessionShip.setDriverInfoModel(driverInfoModel);
										
										listener.onSuccess(driverInfoModel);
									}
								}
							}
						} catch (Exception e) {
							// The try also wraps listener.onSuccess, so an exception thrown by the
							// caller's onSuccess leads to onFailure being called as well.
							Log.e(LOG_TAG, e.getMessage());
							listener.onFailure();
						}
					}
		
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Transport errors and non-success HTTP statuses reach the caller the same
						// way as a rejected login, with no status code passed on.
						listener.onFailure();
					}
				});
			}
		}		
	}
	
	public static class Logout {
		public static void request() {
			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put("id", SessionShip.Id);
				requestJson.put("signtick", SessionShip.Signtick);
			} catch (JSONException je) {
				Log.e(LOG_TAG, je.getMessage());
				return;
			}
			
			// The local session ends before the logout reaches the server, so the client counts as
			// logged out even if the post fails. The id and signtick were already copied into
			// requestJson above.
			SessionShip.Id = null;
			SessionShip.Signtick = null;
			SessionShip.setLogin(false);
			
			HttpClientEntry.post(LogicConstants.WX_LOGIN_LOGOUT, requestJson, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					SessionShip.setDriverInfoModel(null);
					// Both callbacks do the same clean-up. The "0" return status is posted with
					// updateDriverReturnListener, whose three callbacks are empty, so the outcome
					// is reported nowhere.
					DriverLogic.UpdateDriverReturn.request("0", updateDriverReturnListener);
					NetworkStatusReceiver.Stop();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					SessionShip.setDriverInfoModel(null);
					DriverLogic.UpdateDriverReturn.request("0", updateDriverReturnListener);
					NetworkStatusReceiver.Stop();
				}
			});
		}
		
		/**
		 * 自訂內部的Listener
		 */
		private static DriverLogic.UpdateDriverReturn.Listener updateDriverReturnListener = new DriverLogic.UpdateDriverReturn.Listener() {
			@Override
			public void onSuccess() { }

			@Override
			public void onFailure() { }

			@Override
			public void onSSOFailure() { }
		};
	}
}
