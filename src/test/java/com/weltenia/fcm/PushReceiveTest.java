/*
 * Tests what happens after an FCM data message arrives. receive turns key/value pairs into a
 * RemoteMessage and passes it to a newly set-up messaging service, and each test checks one
 * outcome through Robolectric shadows. The outcomes are the posted notification and its channel,
 * resource lookups by name, unregistering when notifications are off, a tapped notification
 * reopening the game through the proxy activity, and a custom push opening a dialog page while the
 * screen is off.
 */
package com.weltenia.fcm;

import static jp.co.obraria.TestSupport.await;
import static jp.co.obraria.TestSupport.installPlayServices;
import static jp.co.obraria.TestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import jp.co.obraria.TestSupport;
import jp.co.obraria.appli.android.liv.ja.resources.R;
import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;
import jp.co.obraria.cosmosfcmextension.CosmosFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
    /**
     * JUnit makes a new instance for each test, so these belong to that test's Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Takes keys and values in turn. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps its last value.
     */
    static void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(CosmosFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data));
    }

    @Test
    public void aDataMessagePostsTheNotification() {
        // Sound is switched on in lib_fcm before the message, so the log line checked below reads
        // true.
        app.getSharedPreferences("lib_fcm", 0).edit().putBoolean("lib_fcm_willPlaySound", true).commit();
        // This posts notification 7 with number 3, since nid gives the ID and num the count.
        receive("msg", "Hello", "num", "3", "nid", "7");
        Notification n = shadowOf(manager).getNotification(7);
        // The message carries no title, so the title comes from the app.
        assertEquals("Cosmos", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.number);
        assertEquals(R.drawable.small_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        // On API 26+ NotificationCompat leaves sound and vibration to the channel, so the chosen
        // defaults are read from the library's log.
        assertTrue(log("COM.WELTENIA.FCM").contains("willPlaySound == true"));
        assertEquals("fcm_channel_id", n.getChannelId());
        assertEquals("お知らせ", manager.getNotificationChannel("fcm_channel_id").getName().toString());

        // A num that is not an integer throws out of onMessageReceived before anything is posted,
        // so ID 8 stays empty.
        assertThrows(NumberFormatException.class, () -> receive("msg", "Bad", "num", "x", "nid", "8"));
        assertNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void resourcesAreReadByNameAndMissingOnesGiveDefaults() {
        assertTrue(WelteniaFCMUtilities.isUnity(app));
        assertEquals(app.getString(R.string.LIB_FCM_DIALOG_WARNING_TITLE),
                WelteniaParameterLoader.getString("LIB_FCM_DIALOG_WARNING_TITLE", app));
        // A name with no resource gives the default and throws nothing.
        assertEquals("", WelteniaParameterLoader.getString("NO_SUCH_STRING", app));
        assertFalse(WelteniaParameterLoader.getBool("NO_SUCH_BOOL", app));
    }

    @Test
    public void withNotificationsOffAMessageUnregisters() throws Exception {
        Activity activity = Robolectric.buildActivity(CosmosCustomActivity.class).setup().get();
        installPlayServices(activity);
        TestSupport.Register register = new TestSupport.Register();
        WelteniaFCMUtilities.runFCM(activity, register);
        // Notifications are switched off after registering, so the next message unregisters
        // instead of posting. The test checks this by the register's count and an empty manager.
        app.getSharedPreferences("lib_fcm", 0).edit().putBoolean("lib_fcm_willSendNotification", false).commit();

        receive("msg", "Hello", "nid", "9");
        // The unregister call does not happen at once, so the test waits for it.
        await(() -> register.unregistered.size() == 1);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tappingTheNotificationOpensTheGameWithThePayload() throws Exception {
        // The two messages have different IDs, and the second's extra is read back to show each
        // notification keeps its own payload.
        receive("msg", "Hello", "nid", "7", "extra", "x");
        receive("msg", "Later", "nid", "8", "extra", "y");
        // getSavedIntent gives the intent inside the notification's PendingIntent, which is what a
        // tap would start.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals("y", shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent().getStringExtra("extra"));
        assertEquals(WelteniaFCMUnityProxyActivity.class.getName(), tapped.getComponent().getClassName());

        // Cleared first so the check below proves the proxy set it.
        WelteniaFCMUtilities.PUSH_BAR_PUSHED = false;
        // Setting up the proxy runs its hand-off: it starts the game with the payload plus
        // push=true, then finishes itself.
        Activity proxy = Robolectric.buildActivity(WelteniaFCMUnityProxyActivity.class, tapped).setup().get();
        Intent game = shadowOf(proxy).getNextStartedActivity();
        assertTrue(proxy.isFinishing());
        assertTrue(WelteniaFCMUtilities.PUSH_BAR_PUSHED);
        assertEquals(CosmosCustomActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("x", game.getStringExtra("extra"));
        assertTrue(game.getBooleanExtra("push", false));

        Activity launched = Robolectric.buildActivity(CosmosCustomActivity.class, game).setup().get();
        installPlayServices(launched);
        TestSupport.Register register = new TestSupport.Register();
        WelteniaFCMUtilities.runFCM(launched, register);
        // A game opened from a push does not register again, so the register gets no call.
        assertTrue(register.registered.isEmpty());

        Intent withData = new Intent().putExtra("push", true).setData(Uri.parse("app://open/a=1&b=2"));
        assertEquals("a=1&b=2", WelteniaFCMUtilities.parseParametersString(withData));
        withData.putExtra("push", false);
        assertEquals("", WelteniaFCMUtilities.parseParametersString(withData));
    }

    @Test
    public void aCustomPushWhileTheScreenIsOffShowsTheDialogPage() {
        // With the screen off, a customDialog message starts the dialog activity and posts no
        // notification.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        receive("customDialog", "1", "dialogUrl", "https://example.com/d.html", "extra", "x");
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(WelteniaCustomDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        assertEquals(0, shadowOf(manager).size());

        Activity dialog = Robolectric.buildActivity(WelteniaCustomDialogActivity.class, dialogIntent).setup().get();
        WebView webView = dialog.findViewById(R.id.webView1);
        assertEquals("https://example.com/d.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(WelteniaFCMUtilities.CUSTOM_PUSH_VIEWED);
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/more"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "app://start/x=1"));
        assertTrue(dialog.isFinishing());
        assertTrue(WelteniaFCMUtilities.START_BUTTON_PUSHED);
        Intent game = shadowOf(dialog).getNextStartedActivity();
        assertEquals(CosmosCustomActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("x", game.getStringExtra("extra"));
        assertEquals("x=1", WelteniaFCMUtilities.parseParametersString(game));

        // A second dialog is built from the same intent, because the first one has finished.
        Activity closing = Robolectric.buildActivity(WelteniaCustomDialogActivity.class, dialogIntent).setup().get();
        WebView closingView = closing.findViewById(R.id.webView1);
        assertTrue(shadowOf(closingView).getWebViewClient().shouldOverrideUrlLoading(closingView, "app://close"));
        assertTrue(closing.isFinishing());
        assertTrue(WelteniaFCMUtilities.CLOSE_BUTTON_PUSHED);
        // Closing finishes the dialog without starting the game.
        assertNull(shadowOf(closing).getNextStartedActivity());
    }
}
