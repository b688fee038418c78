/*
 * Handles each incoming FCM message by copying its data payload into a HashMap and a Bundle,
 * logging it, and reading the "lib_fcm_willSendNotification" flag from the "lib_fcm" preferences.
 * With the flag on, a message carrying a "customDialog" key that arrives while the screen is off
 * opens WelteniaCustomDialogActivity. Any other message is passed as a Bundle to
 * WelteniaFCMUtilities.addNotification. With the flag off, the app unregisters from FCM instead of
 * showing anything. A notification payload is only logged here.
 */
package com.weltenia.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;

import com.weltenia.commons.log.WelteniaDLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * FCMのメッセージ受信時のイベント処理クラスです。
 *
 */
public class WelteniaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = WelteniaFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A HashMap copy is Serializable, so it can travel as an intent extra and be kept in
        // WelteniaFCMUtilities; an empty data payload gives an empty map and Bundle.
        HashMap<String, String> notification_param = new HashMap<>();
        notification_param.putAll(remoteMessage.getData());
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry: notification_param.entrySet()) {
            // Every data value is put as a String, so receivers of the Bundle read them with
            // getString.
            bundle.putString(entry.getKey(), entry.getValue());
        }

        WelteniaDLog.d("COM.WELTENIA.FCM",TAG + ": From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            WelteniaDLog.d("COM.WELTENIA.FCM",TAG + ": Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            WelteniaDLog.d("COM.WELTENIA.FCM",
                    TAG + ": Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        SharedPreferences sharedPref =this.getApplicationContext().getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        // A missing flag defaults to true, so notifications are shown until the flag is stored as
        // false.
        boolean bResultSchedulePush = sharedPref.getBoolean("lib_fcm_willSendNotification", true);

        if (bResultSchedulePush) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Both conditions are needed: with the screen on, a customDialog message still goes to
            // the ordinary notification path.
            if (notification_param.containsKey("customDialog") && !pm.isScreenOn()) {
                // The payload is also kept in static fields of WelteniaFCMUtilities, alongside the
                // intent extras.
                WelteniaFCMUtilities.IS_CUSTOM_PUSH = true;
                WelteniaFCMUtilities.NOTIFICATION_PARAM = notification_param;
                Intent intent = new Intent(getApplicationContext(), WelteniaCustomDialogActivity.class);
                // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("packageName", getApplicationContext().getPackageName());
                // If the payload has no "dialogUrl" key, this extra is null.
                intent.putExtra("dialogUrl", notification_param.get("dialogUrl"));
                intent.putExtra("notificationParam", notification_param);
                startActivity(intent);

            } else {
                WelteniaFCMUtilities.addNotification(getApplicationContext(), bundle);
            }
        } else  {
            try {
            	// Only an IOException is caught; it is printed and the message is dropped.
            	WelteniaFCMUtilities.unregisterFCM(getApplicationContext());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

}
