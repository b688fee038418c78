/*
 * Tests FCM registration through WelteniaFCMUtilities. runFCM stores the token encrypted and
 * passes the stored ID with a user agent to the register. Without Play services, warning dialogs
 * repeat until the player rejects them. Token refresh, unregister and the delete-token service
 * each change the stored ID. Each test gets its own activity and a TestSupport.Register, whose
 * records split on "|" into the stored ID and the user agent.
 */
package com.weltenia.fcm;

import static jp.co.obraria.TestSupport.await;
import static jp.co.obraria.TestSupport.decryptStoredId;
import static jp.co.obraria.TestSupport.installPlayServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.co.obraria.TestSupport;
import jp.co.obraria.appli.android.liv.ja.resources.R;
import jp.co.obraria.cosmosandroidcustomactivity.CosmosCustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final Activity activity = Robolectric.buildActivity(CosmosCustomActivity.class).setup().get();
    private final TestSupport.Register register = new TestSupport.Register();

    /**
     * The encrypted text as stored; the unregister test waits for it to become "".
     */
    private String stored() {
        return WelteniaFCMUtilities.getLocalRegistrationID(activity);
    }

    @Test
    public void runFCMStoresTheTokenEncryptedAndHandsTheStoredIdOn() throws Exception {
        installPlayServices(activity);
        WelteniaFCMUtilities.runFCM(activity, register);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The stored value differs from the token but decrypts back to it, so it is the token in
        // encrypted form.
        assertNotEquals(token, stored());
        assertEquals(token, decryptStoredId(stored()));
        String webViewAgent = new WebView(activity).getSettings().getUserAgentString();
        // With no user agent given, the WebView's default agent is sent.
        assertEquals(stored() + "|" + webViewAgent, register.registered.get(0));

        // runFCM with an agent and registerFCM each send once more, both with UA/1, so registerFCM
        // reuses the last agent given.
        WelteniaFCMUtilities.runFCM(activity, register, "UA/1");
        WelteniaFCMUtilities.registerFCM(activity);
        assertEquals(stored() + "|UA/1", register.registered.get(1));
        assertEquals(stored() + "|UA/1", register.registered.get(2));

        // With notifications off, runFCM sends nothing, so the count stays at 3.
        WelteniaFCMUtilities.setWillSendNotification(false);
        WelteniaFCMUtilities.runFCM(activity, register, "UA/2");
        assertEquals(3, register.registered.size());
    }

    @Test
    public void withoutPlayServicesTheWarningRepeatsUntilRejected() throws Exception {
        // No Play services were installed, so runFCM shows an error dialog. Cancelling it brings
        // up the warning with neutral, positive and negative buttons.
        WelteniaFCMUtilities.runFCM(activity, register);
        AlertDialog errorDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(errorDialog.isShowing());
        errorDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.LIB_FCM_DIALOG_WARNING_TITLE), shadowOf(warning).getTitle().toString());
        assertEquals(activity.getString(R.string.LIB_FCM_DIALOG_WARNING_BODY), shadowOf(warning).getMessage().toString());
        assertEquals(activity.getString(R.string.LIB_FCM_DIALOG_WARNING_PENDING),
                warning.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // The positive button brings up a new warning, not the same one. Cancelling that leads to
        // a later dialog, whose negative button rejects.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(warning, again);
        again.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After rejection, runFCM shows nothing until resetGooglePlayServicePrompt clears the
        // choice. Nothing is registered at any point.
        ShadowAlertDialog.reset();
        WelteniaFCMUtilities.runFCM(activity, register);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WelteniaFCMUtilities.resetGooglePlayServicePrompt(activity);
        WelteniaFCMUtilities.runFCM(activity, register);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(register.registered.isEmpty());
    }

    @Test
    public void tokenRefreshStoresTheNewTokenAndSendsIt() throws Exception {
        installPlayServices(activity);
        WelteniaFCMUtilities.runFCM(activity, register);
        String oldToken = FirebaseInstanceId.getInstance().getToken();
        // After the instance ID is deleted, getToken gives a new token, which onTokenRefresh
        // stores and sends as the second registration.
        FirebaseInstanceId.getInstance().deleteInstanceId();

        Robolectric.setupService(WelteniaFirebaseInstanceIdService.class).onTokenRefresh();
        String newToken = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, decryptStoredId(stored()));
        assertEquals(stored(), register.registered.get(1).split("\\|")[0]);
    }

    @Test
    public void unregisterTellsTheRegisterThenDeletesTheStoredId() throws Exception {
        installPlayServices(activity);
        WelteniaFCMUtilities.runFCM(activity, register);
        String before = stored();
        String oldToken = FirebaseInstanceId.getInstance().getToken();

        // The register is told the ID stored before, then the stored ID is emptied and the token
        // replaced.
        WelteniaFCMUtilities.unregisterFCM(activity);
        await(() -> "".equals(stored()));
        assertEquals(before, register.unregistered.get(0).split("\\|")[0]);
        assertNotEquals(oldToken, FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void deleteTokenServiceStoresANewToken() throws Exception {
        installPlayServices(activity);
        WelteniaFCMUtilities.runFCM(activity, register);
        String before = stored();

        Intent intent = new Intent(activity, DeleteTokenService.class);
        // startCommand runs the service with flags 0 and start ID 1, as a started service would
        // run.
        Robolectric.buildService(DeleteTokenService.class, intent).create().startCommand(0, 1);
        // The same key and IV encrypt the same token to the same text, so a new text is a new token.
        await(() -> !"".equals(stored()) && !before.equals(stored()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), decryptStoredId(stored()));
    }
}
