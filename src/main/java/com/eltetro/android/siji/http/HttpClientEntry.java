/*
 * Sends JSON POST requests through one shared asynchronous client and turns response bytes back
 * into JSON objects. init must run first: it stores the context that post hands to the client and
 * sets the JSON content-type header. When offline, post shows a dialog that can open system
 * settings and reports failure to the handler instead of sending.
 */
package com.eltetro.android.siji.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.eltetro.android.siji.MyActivityManager;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientEntry {

    /**
     * Read once, when the class loads, from the system property siji.baseURL, with a built-in
     * default. Each post URL is this value with the relative path appended directly.
     */
    public static final String baseURL = System.getProperty("siji.baseURL", "http://203.0.113.10:8088/");

    private static final AsyncHttpClient httpClient = new AsyncHttpClient();

    private static Context context = null;

    /**
     * Must be called before post, which passes the stored context to the client.
     */
    public static void init(Context appContext) {
        context=appContext;
        httpClient.addHeader("Content-Type", "application/json; charset=UTF-8");
    }

    private static StringEntity JSONObject2StringEntity (JSONObject json) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        return entity;
    }

    public static void post(String url,  JSONObject json, ResponseHandlerInterface handler) {

        try {
            Activity activity = MyActivityManager.getInstance().getCurActivity();
            if (activity!=null ) {
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network means there is no connection. Connecting states count as
                // online, so a request is not blocked while the link comes up.
                if( activeNetInfo == null || !activeNetInfo.isConnectedOrConnecting() )
                {
                    AlertDialog.Builder notifyDialog = new AlertDialog.Builder(activity);
                    notifyDialog.setMessage("\n无网络连接\n").setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            MyActivityManager.getInstance().getCurActivity().startActivity(intent);
                        }
                    }).show();

                    ((AsyncHttpResponseHandler) handler).onFailure(-1, null, null, null);

                    // Returning here means no request is sent. The handler has already received
                    // onFailure with status -1 and null headers, body and error.
                    return;
                }
            }

            httpClient.post(context, baseURL+url, JSONObject2StringEntity(json),"application/json; charset=UTF-8", handler);
        }
        catch (Exception e) {
           // Any exception is only logged, so in that case the handler gets no callback at all.
           Log.e("HttpClientEntry", e.toString());
        }
    }

    /**
     * Decodes the bytes with the platform default charset. Returns null when the text is not valid
     * JSON, so callers must check for null.
     */
    public static JSONObject byteArray2JSONObject (byte[] bytes) {

        String responseData = new String(bytes);
        JSONObject result = null;

        try {
            result = new JSONObject(responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
