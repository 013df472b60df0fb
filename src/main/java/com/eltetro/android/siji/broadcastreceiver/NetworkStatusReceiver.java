package com.eltetro.android.siji.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.SessionShip;
import com.eltetro.android.siji.UILApplication;
import com.eltetro.android.siji.phonereceiver.PhoneBroadcastReceiver;

/**
 * Plays a looping alert while no network is active, but only for a signed-in driver who is not on
 * a call and has 断网提醒 on; any other broadcast silences it.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Shared across receiver instances so a later broadcast, or Stop(), can silence the player an
     * earlier one started.
     */
    private static MediaPlayer mediaPlayer = null;

    public static NETWORK_STATUS network = NETWORK_STATUS.NETWORK_OFF;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() == null) {
            if (SessionShip.getDriverInfoModel() != null && !PhoneBroadcastReceiver.IsCalling && SessionShip.getSettingNetwork()) {
                network = NETWORK_STATUS.NETWORK_OFF;
                // setLooping(true) keeps the alert going until some path calls stop(); a stopped
                // player cannot start again, so it is released and a new one is made unless one is
                // playing.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    try {
                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = MediaPlayer.create(UILApplication.getAppContext(), R.raw.networkoff);
                        mediaPlayer.setLooping(true);
                    }
                    catch (Exception ex) {

                    }
                }
                // If creation threw, mediaPlayer is still null here and start() throws outside any
                // catch.
                mediaPlayer.start();
            }
            else {
                // Throws a NullPointerException when no player was ever created; the empty catch
                // absorbs it.
                try {
                    mediaPlayer.stop();
                }
                catch (Exception ex) {

                }
            }
        }
        else {
            network = NETWORK_STATUS.NETWORK_ON;
            try {
                mediaPlayer.stop();
            }
            catch (Exception ex) {

            }
        }
    }

    /**
     * Static so code outside the receiver can silence the alert; a no-op when no player exists.
     */
    public static void Stop() {
        try {
            mediaPlayer.stop();
        }
        catch (Exception ex) {

        }
    }

    public enum NETWORK_STATUS {
        NETWORK_ON, NETWORK_OFF
    }
}
