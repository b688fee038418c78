/*
 * Runs the game's flow end to end as a single Robolectric test, from launch through FCM
 * registration, one push, one local alarm, a camera permission grant and generation of the
 * identifier record. It then prints every line logged to Unity and every notification the shadow
 * notification manager holds. All steps share the one application context, so the notifications
 * and the Unity log build up across the steps and are read together at the end.
 */
package jp.co.obraria.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.weltenia.fcm.WelteniaFCMTokenRegister;
import com.weltenia.fcm.WelteniaFCMUtilities;

import jp.co.obraria.TestSupport;
import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;
import jp.co.obraria.cosmosandroidcustomactivity.LocalNotificationManager;
import jp.co.obraria.cosmosfcmextension.CosmosFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: under Robolectric, it plays the game's C# side once. It opens the game from
 * its launch intent, calls the Java entry points as the game does, and prints what reached Unity
 * and each notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without Play services in place, runFCM shows the warning dialogs instead of registering,
        // as PushRegistrationTest shows, so this comes before any FCM call.
        TestSupport.installPlayServices(app);

        // The launch intent resolves to the game's launcher activity, so the game starts as it
        // would from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, so later calls see a
        // running game.
        CosmosCustomActivity game = Robolectric.buildActivity(CosmosCustomActivity.class, launch).setup().get();
        System.out.println("started: " + game.getClass().getSimpleName());

        // This register only prints; runFCM hands it the stored registration ID and a user agent.
        WelteniaFCMUtilities.runFCM(game, new WelteniaFCMTokenRegister() {
            @Override
            public void sendRegistrationInfo(Context context, String registrationId, String userAgent) {
                System.out.println("register: sendRegistrationInfo id=" + registrationId + " userAgent=" + userAgent);
            }

            @Override
            public void sendUnregistrationInfo(Context context, String registrationId, String userAgent) {
                System.out.println("register: sendUnregistrationInfo id=" + registrationId);
            }
        });

        Map<String, String> push = new HashMap<>();
        push.put("msg", "A new event has started!");
        push.put("num", "1");
        push.put("nid", "100");
        // msg, num and nid become the text, the count and the notification ID (PushReceiveTest
        // checks this), so this posts notification 100 with number 1.
        Robolectric.setupService(CosmosFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("game-server", push));

        LocalNotificationManager.NotificationSetting(game, 200, "Stamina", "Your stamina is full.", "Recovery", "",
                "Stamina is full", Calendar.MINUTE, 30);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Robolectric does not fire alarms by itself, so the next scheduled alarm's PendingIntent
        // is sent by hand. The main looper is then idled so that whatever it starts runs before
        // the notifications are read.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Asks for the camera permission, then answers as the system would: request code 0,
        // granted.
        game.permissionRequest(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});

        game.initializeLsRound("example-pass-key", "jp", "gl", "liv");
        // Generator reports its end from a posted main-thread task after a background thread, so
        // the test waits for onEndGenerateIdentify to reach the Unity log before printing it.
        TestSupport.await(() -> TestSupport.log("Unity").stream().anyMatch(line -> line.contains("onEndGenerateIdentify")));

        // Prints every line logged under the Unity tag, in the order it was logged.
        for (String line : TestSupport.log("Unity")) {
            System.out.println("to Unity: " + line);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
