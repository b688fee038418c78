/*
 * Handles each incoming Firebase push message by first setting notification icons and a default
 * channel through the Weltenia utilities, then handing the message to the base service so it is
 * processed after those settings are applied.
 */
package jp.co.obraria.cosmosfcmextension;

import android.content.res.Resources;

import com.weltenia.fcm.WelteniaFCMUtilities;
import com.weltenia.fcm.WelteniaFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CosmosFirebaseMessagingService extends WelteniaFirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // アイコンの設定
        Resources res = getApplicationContext().getResources();
        // Icons are looked up by drawable name at runtime, and getIdentifier returns 0 when no
        // such resource exists.
        WelteniaFCMUtilities.setLargeIcon(getApplicationContext(), res.getIdentifier("app_icon", "drawable", getApplicationContext().getPackageName()));
        WelteniaFCMUtilities.setSmallIcon(getApplicationContext(), res.getIdentifier("small_icon", "drawable", getApplicationContext().getPackageName()));

        
        // プッシュ通知のデフォルトのカテゴリ設定
        String chName = "お知らせ";
        WelteniaFCMUtilities.setDefaultChannel(this, chName);

        // 基準クラスの呼び出し
        super.onMessageReceived(remoteMessage);
    }
}
