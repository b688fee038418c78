/*
 * Posts a local notification when the alarm broadcast scheduled by LocalNotificationManager
 * arrives. The ID, icon and texts come from the intent extras. The notification opens
 * CosmosCustomActivity when tapped and is posted under the same ID, so a later alarm with that ID
 * replaces it. On Android 8.0 and later a "local" channel is registered first; earlier versions
 * use the default sound, vibration and lights instead.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ID defaults to 0. The same ID serves as the request code of the tap intent and
        // as the notify ID.
        int notificationId = intent.getIntExtra("ID", 0);
        // Icon 0 means a missing extra or a drawable that getIdentifier could not resolve. In that
        // case nothing is posted, since a notification needs a small icon.
        int iconRes = intent.getIntExtra("Icon", 0);


        // 通知をタップした時のインテントを設定
        Intent notificationPendingIntent = new Intent(context, CosmosCustomActivity.class);
        // With notificationId as the request code, each ID has its own tap intent. The intent
        // carries no extras and only opens the activity.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, notificationPendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //通知表示設定
        if (iconRes != 0) {
            Notification notification;

            // 8.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is created again on every alarm. Creating an existing channel ID
                // updates its name and description but keeps the user's own settings for it.
                String channelId = "local";
                String channelName = "体力回復";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);

                //ロック画面での表示設定
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                //バイブを許可
                channel.enableVibration(true);
                //ライトをONに
                channel.enableLights(true);
                //バッヂ表示は許可
                channel.setShowBadge(true);
                //Descriptionにテキストを設定
                channel.setDescription(intent.getStringExtra("Text"));

                //設定した通知チャンネルを設定
                manager.createNotificationChannel(channel);

                //Builderに通知チャンネルIDを追加
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(iconRes)
                        .setContentTitle(intent.getStringExtra("Title"))
                        .setContentText(intent.getStringExtra("Text"))
                        .setSubText(intent.getStringExtra("SubText"))
                        .setContentInfo(intent.getStringExtra("Info"))
                        .setTicker(intent.getStringExtra("Ticker"))
                        .setContentIntent(pending)
                        .setAutoCancel(true);

                // ビルド実行
                notification = builder.build();
            } else {
                //DefaultValueを使って通知
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(iconRes)
                        .setContentTitle(intent.getStringExtra("Title"))
                        .setContentText(intent.getStringExtra("Text"))
                        .setSubText(intent.getStringExtra("SubText"))
                        .setContentInfo(intent.getStringExtra("Info"))
                        .setTicker(intent.getStringExtra("Ticker"))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pending)
                        .setAutoCancel(true);

                // Both paths set auto-cancel, so tapping removes the notification. This path has
                // no channel, so DEFAULT_ALL supplies the sound, vibration and lights that the
                // channel gives on newer versions.
                notification = builder.build();
            }

            // Notifying with an ID that is still shown replaces that notification instead of
            // adding a second one.
            manager.notify(notificationId, notification);
        }
    }
}
