/*
 * Robolectric tests of CosmosCustomActivity as host of the Unity player. The UnityPlayer stub logs
 * each UnitySendMessage under "Unity", so each test judges what reached the game by those lines,
 * with unityLast giving the newest. The tests cover the content view, the back key, how permission
 * results become messages, the rationale and quit dialogs (one of them kept across recreation),
 * and local notifications scheduled through AlarmManager.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import static jp.co.obraria.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import jp.co.obraria.appli.android.liv.ja.resources.R;
import jp.co.obraria.cyunitywebview.CUnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built from the launcher intent, as when the app is opened from the home screen.
     */
    private final CosmosCustomActivity activity = Robolectric.buildActivity(CosmosCustomActivity.class,
            app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

    private static String unityLast() {
        // Throws when nothing has reached Unity yet, so call it only after a message is expected.
        return log("Unity").get(log("Unity").size() - 1);
    }

    @Test
    public void itStartsWithACUnityPlayerAsContent() {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof CUnityPlayer);
        // The stub player is made focusable, and its constructor sets currentActivity to the
        // activity it is built with.
        assertTrue(content.isFocused());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void theBackKeyGoesToUnity() {
        // Back is consumed (true), forwarded to Unity once and does not finish the activity;
        // another key, here A, is not consumed (false) and sends nothing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Arrays.asList("AppManager.onBackKeyDown: BackKeyDown"), log("Unity"));
        assertFalse(activity.isFinishing());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(1, log("Unity").size());

        // finishApplication, not the back key, is what finishes the activity.
        activity.finishApplication();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedAndTheirResultsSentToUnity() {
        ShadowActivity shadow = shadowOf(activity);
        // CAMERA is not granted, so a request goes out with request code 0; READ_CONTACTS is
        // granted first, so asking for it sends no request and the last one stays CAMERA.
        activity.permissionRequest(CAMERA);
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        assertEquals(CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.permissionRequest(Manifest.permission.READ_CONTACTS);
        assertEquals(CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);

        String[] asked = {CAMERA};
        // Results for code 0 become messages: granted gives PermissionOK; denied with a rationale
        // to show gives PermissionNG; denied with no rationale, the case where the user chose not
        // to be asked again, gives PermissionDead; empty arrays, as Android gives when the request
        // is interrupted, give PermissionNG.
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("AppManager.permissionRequestResultsCallBack: PermissionOK", unityLast());
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        activity.onRequestPermissionsResult(0, asked, denied);
        assertEquals("AppManager.permissionRequestResultsCallBack: PermissionNG", unityLast());
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        activity.onRequestPermissionsResult(0, asked, denied);
        assertEquals("AppManager.permissionRequestResultsCallBack: PermissionDead", unityLast());
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("AppManager.permissionRequestResultsCallBack: PermissionNG", unityLast());
        // A result for request code 1 is ignored, so the count stays at four.
        activity.onRequestPermissionsResult(1, asked, denied);
        assertEquals(4, log("Unity").size());
    }

    private static AlertDialog shownDialog() {
        // Dialogs may be shown through a posted task, so the main looper is idled before taking
        // the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theDialogsAskAgainOrFinish() {
        // The rationale dialog requests nothing until Next is tapped; the tap then requests the
        // camera permission.
        activity.showRationaleDialog(CAMERA, "Camera", "Needed to scan");
        AlertDialog rationale = shownDialog();
        assertEquals("Camera", shadowOf(rationale).getTitle().toString());
        assertEquals("Next", rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.beforeAppFinishDialog("Quit", "Quit the game?", "OK", "Cancel");
        AlertDialog finish = shownDialog();
        // Cancel closes the quit dialog and sends nothing; shownDialog here only idles the looper
        // so the dismissal is processed.
        finish.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shownDialog();
        assertFalse(finish.isShowing());
        assertTrue(log("Unity").isEmpty());

        activity.beforeAppFinishDialog("Quit", "Quit the game?", "OK", "Cancel");
        // OK reports AppFinish to Unity through the permissionRequestResultsCallBack method.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AppManager.permissionRequestResultsCallBack: AppFinish"), log("Unity"));
    }

    @Test
    public void aDialogShownWhenTheActivityIsRecreatedComesBackAndWorks() {
        // A controller of its own is needed to call recreate; the dialog shown before recreation
        // is shown again with its title, and its Cancel still works and sends nothing.
        ActivityController<CosmosCustomActivity> controller = Robolectric.buildActivity(CosmosCustomActivity.class).setup();
        controller.get().beforeAppFinishDialog("Quit", "Quit the game?", "OK", "Cancel");
        shownDialog();
        controller.recreate();
        AlertDialog restored = shownDialog();
        assertEquals("Quit", shadowOf(restored).getTitle().toString());
        restored.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(restored.isShowing());
        assertTrue(log("Unity").isEmpty());
    }

    @Test
    public void aLocalNotificationIsPostedWhenItsAlarmFires() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // Two settings with the same id 5: the second replaces the first, leaving one alarm of
        // type RTC_WAKEUP, due 30 minutes on (1,800,000 ms), checked within a minute.
        LocalNotificationManager.NotificationSetting(activity, 5, "Old", "Old text", "Sub", "Info", "Tick", Calendar.MINUTE, 10);
        LocalNotificationManager.NotificationSetting(activity, 5, "Stamina", "Full again", "Sub", "Info", "Tick", Calendar.MINUTE, 30);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 30 * 60 * 1000) < 60 * 1000);

        // Firing the alarm's PendingIntent and idling the looper posts notification 5 with the
        // second call's title, text, subtext and ticker, the app's icon, channel "local", and a
        // tap intent that opens CosmosCustomActivity.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(manager).getNotification(5);
        assertEquals("Stamina", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sub", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("Tick", n.tickerText.toString());
        assertEquals(R.drawable.local_notification_icon, n.getSmallIcon().getResId());
        assertEquals("local", n.getChannelId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CosmosCustomActivity.class.getName(), tap.getComponent().getClassName());

        // An alarm set for id 6 and then cancelled by the same id leaves no alarm scheduled.
        LocalNotificationManager.NotificationSetting(activity, 6, "T", "X", "S", "I", "K", Calendar.MINUTE, 30);
        LocalNotificationManager.NotificationCancel(activity, 6);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
