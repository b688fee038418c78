package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Local Notifications制御用クラス
 */
public class LocalNotificationManager {

	private static final String RESOURCE_ICON_DIRECTORY = "drawable";
	/**
	 * The icon is looked up by name at run time. If no such drawable exists, getIdentifier returns
	 * 0 and the receiver shows nothing.
	 */
	private static final String RESOURCE_ICON_FILE_NAME = "local_notification_icon";

	/**
	 * Local Notificationsの登録
	 * @param context			    アプリケーションコンテキスト（UnityPlayerActivity）
	 * @param notificationId	    通知ID
	 * @param title					タイトル
	 * @param text					テキスト
	 * @param subText				サブテキスト
	 * @param info					情報
	 * @param ticker				ティッカー
	 * @param intervalType			通知間隔（Calendar.SECOND/Calendar.MINUTE/Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH...）
	 * @param intervalTime 　　     通知間隔数値
	 */
	public static void NotificationSetting(Context context, int notificationId, String title, String text, String subText, String info, String ticker, int intervalType, int intervalTime) {
		//リソースファイル設定
		int icon = context.getResources().getIdentifier(RESOURCE_ICON_FILE_NAME, RESOURCE_ICON_DIRECTORY, context.getPackageName());

		//Receiverクラスへ渡す引数
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		// 通知個別ID
		intent.putExtra("ID", notificationId);
		// 通知アイコン（無効値：0)
		intent.putExtra("Icon", icon);
		// A null argument stays null, so its field is left empty.
		intent.putExtra("Title", title);

		intent.putExtra("Text", text);
		intent.putExtra("SubText", subText);
		intent.putExtra("Info", info);
		intent.putExtra("Ticker", ticker);

		// notificationId is the request code, so each ID has its own alarm. Setting the same ID
		// again replaces that ID's pending alarm, and FLAG_UPDATE_CURRENT gives it the new texts.
		PendingIntent pending = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


		/// 設定日時を取得
		// 今回用日時インスタンス
		Calendar triggerCalendar = Calendar.getInstance();
		triggerCalendar.setTimeInMillis(System.currentTimeMillis());

		// Calender.SECOND/MINUTE/HOUR_OF_DAY/DATE ...(単位) , x(数値) > x * (単位)を現在の時刻と合算して、次回Notificationトリガに使用する
		triggerCalendar.add(intervalType, intervalTime);
		// For example, intervalType Calendar.MINUTE with intervalTime 30, set at 12:00, fires at
		// 12:30.
		long triggerTimeInMillis = triggerCalendar.getTimeInMillis();

		/// セット
		// 通知をセット
		manager.set(AlarmManager.RTC_WAKEUP, triggerTimeInMillis, pending);

		Log.d("debug", "LocalNotificationManager # NotificationSetting() : " + notificationId + ", " + intervalType + ", " + intervalTime + ", " + text);
	}

	/**
	 * Local Notificationsのキャンセル
	 * @param context				アプリケーションコンテキスト（UnityPlayerActivity）
	 * @param notificationId		通知ID
	 */
	public static void NotificationCancel(Context context, int notificationId) {
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		// Cancelling needs the same component and request code as NotificationSetting to match its
		// PendingIntent; extras take no part in the match.
		PendingIntent pending = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 通知をキャンセル
		manager.cancel(pending);
		// 関連付いているPendingIntentもキャンセル
		pending.cancel();

		Log.d("debug", "LocalNotificationManager # NotificationCancel() : " + notificationId);
	}

}
