/*
 * Receives push broadcasts and acts on custom messages according to a flag carried in their
 * extras. A new-order flag schedules a delayed task that records and acknowledges the order,
 * alerts the driver and updates the order tab. A cancel flag removes the order and clears the
 * ordering state, and a checkout flag passes the order id to the main activity. Any other flag
 * becomes a local notification. The alert timestamps and the media player are static, so every
 * instance shares them.
 */
package com.eltetro.android.siji.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.eltetro.android.siji.DateTimeUtility;
import com.eltetro.android.siji.MyActivityManager;
import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.business.DriverOrderLogic;
import com.eltetro.android.siji.main.TabOrderFragment;
import com.eltetro.android.siji.model.OrderListModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = JPushBroadcastReceiver.class.getSimpleName();

    /**
     * Times in milliseconds of the last vibration and the last sound. They start at zero, so the
     * first new order triggers both.
     */
    private static long vibrateTimestamp = 0;
    private static long soundTimstamp = 0;
    private static MediaPlayer mediaPlayer = null;
    private static Context context = null;

    private static final String JPUSH_FLAG_SEND_ORDER = "0001";
    private static final String JPUSH_FLAG_CANCEL_ORDER = "0002";
    private static final String JPUSH_FLAG_CHECKOUT_ORDER = "0010";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept static because the new-order task runs after onReceive returns and reads the
        // context then.
        JPushBroadcastReceiver.context = context;

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        JSONObject extrasJSONObj = null;
        String extrasFlag = "";
        try {
            if (extras != null && !extras.isEmpty()) {
                JSONObject jsonObject = new JSONObject(extras);
                // The jpushflag field holds a JSON string that is parsed a second time. When it is
                // absent, the "{}" default gives an empty object and an empty flag.
                extrasJSONObj = new JSONObject(jsonObject.optString("jpushflag", "{}"));
                extrasFlag = extrasJSONObj.optString("flag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed extras drop the whole broadcast, whatever its action.
            return;
        }

        Log.d(TAG, "[JPushBroadcastReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            if(extrasFlag.equals(JPUSH_FLAG_SEND_ORDER)) {
                processNewOrder(extrasJSONObj);
            }
            else if(extrasFlag.equals(JPUSH_FLAG_CANCEL_ORDER)) {
                processCancelOrder(extrasJSONObj);
            }
            else if(extrasFlag.equals(JPUSH_FLAG_CHECKOUT_ORDER)) {
                processCheckoutOrder(extrasJSONObj);
            }
            else {
                // Unknown or empty flags become a local notification whose id is the current time
                // in milliseconds, repeating the pushed title, message and extras.
                JPushLocalNotification ln = new JPushLocalNotification();
                ln.setNotificationId(DateTimeUtility.now().getTime());
                ln.setContent(message);
                ln.setTitle(title);
                ln.setExtras(extras);
                JPushInterface.addLocalNotification(context, ln);
                Log.d(TAG, "[JPushBroadcastReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            processOpened(context, extrasJSONObj);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {

        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {

        }

    }

    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {

            // Notification ids are read as int and connection-change values as boolean. Every
            // other key is read as a string.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }


    private class ProcessNewOrderRun implements Runnable {

        public String OrderNum = "";
        public String Address = "";
        public Date DateTime = null;

        @Override
        public void run() {
            SessionShip.addSendedOrderList(OrderNum, Address, DateTime);
            DriverOrderLogic.ReceivedSendOrderJPush.request(OrderNum);

            long timestamp = new Date().getTime();
            // Vibration restarts at most once per 5500 ms. That equals the pattern's full length,
            // 1000+500+1000+500+1000+500+1000, so a new pattern starts only after the previous one
            // has run out.
            if (timestamp - vibrateTimestamp > 5500) {
                Vibrator vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {1000, 500, 1000, 500, 1000, 500, 1000}; // OFF/ON/OFF/ON...
                vibrator.vibrate(pattern, -1); // -1不重复，非-1为从pattern的指定下标开始重复

                vibrateTimestamp = timestamp;
            }

            // The sound plays at most once per 55000 ms. The old player is released before a new
            // one is created, so only one player is held.
            if (timestamp - soundTimstamp > 55000) {
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(context, R.raw.neworder);
                mediaPlayer.start();
                soundTimstamp = timestamp;
            }

            // Any exception while bringing the main activity forward is ignored, so the steps
            // below still run.
            try {
                MyActivityManager.getInstance().robackMainActivity();
                UILApplication.getMainActivity().setRadioTab(R.id.tab_order);
            } catch (Exception e) {

            }

            // With the order tab open, the order is added to its list directly. Otherwise the main
            // activity, if present, is only marked as having an untreated order.
            if (TabOrderFragment.isOpenning) {
                OrderListModel model = new OrderListModel();
                model.setAddress(Address);
                model.setOrderNum(OrderNum);
                model.setTimer(DateTime);
                TabOrderFragment.getInstance().addNewOrder(model);
            } else {
                if(UILApplication.getMainActivity()!=null)
                    UILApplication.getMainActivity().setOrderUntreat(true);
            }
        }
    }

    private void processNewOrder(JSONObject extras) {

        // New-order pushes are ignored while SessionShip reports an order in progress.
        if (!SessionShip.isOrdering()) {

            ProcessNewOrderRun run = new ProcessNewOrderRun();
            Integer jpushdelay;
            try {
                run.OrderNum = extras.getString("order_id");
                run.Address = extras.getString("address");
                // The timer is parsed as yyyy-MM-dd HH:mm:ss in the device locale. A missing
                // field, a bad date or a non-integer delay returns without scheduling anything.
                run.DateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(extras.getString("timer"));
                jpushdelay = Integer.valueOf(extras.getString("delay"));
            } catch (Exception e) {
                return;
            }

            Handler h = new Handler();
            // The Handler binds to the thread running onReceive. The delay is in seconds, so "3"
            // posts the task after 3000 ms.
            h.postDelayed(run, jpushdelay * 1000);
        }
    }

    private void processCancelOrder(JSONObject extras) {
        String orderid = "";
        try {
            orderid = extras.getString("order_id");
        } catch (Exception e) {
            return;
        }

        if (TabOrderFragment.isOpenning)
            TabOrderFragment.getInstance().cancelOrder(orderid);

        SessionShip.removeSendedOrderList(orderid);
        // Clearing the ordering flag lets the next new-order push be processed again.
        SessionShip.setOrdering(false);
    }

    private void processCheckoutOrder(JSONObject extras) {
        String orderid;
        try {
            orderid = extras.getString("order_id");
        } catch (Exception e) {
            return;
        }
        if(UILApplication.getMainActivity()!=null){
            UILApplication.getMainActivity().PlatformCheckoutOrder(orderid);
        }
    }

    private void processOpened(Context context, JSONObject extras) {

    }

    /**
     * Stops any playing alert sound and zeroes soundTimstamp, so the next new order plays its
     * sound at once instead of waiting out the 55000 ms window. The empty catch covers the case
     * where no player exists.
     */
    public static void stopSound() {
        try {
            mediaPlayer.stop();
        } catch (Exception e) {
        }
        soundTimstamp = 0;
    }
}
