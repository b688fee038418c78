/*
 * Builds and posts push notifications from incoming message extras, registers and unregisters this
 * device's Firebase token, and keeps the related settings in the "lib_fcm" SharedPreferences file.
 * runFCM stores the preferences handle, token register and user agent in static fields, then calls
 * initFCM, which checks Google Play services and either saves and reports the current token or
 * walks the user through the Play services error and warning dialogs. addNotification marks its
 * launch intent with a "push" extra; initFCM skips registration and parseParametersString reads
 * the URI when that extra is set. Sound, vibration and notification switches share one preferences
 * file with the stored encrypted token and Play status.
 */
package com.weltenia.fcm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Patterns;
import android.webkit.WebView;
import android.widget.Toast;

import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.crypto.aes.WelteniaAES;
import com.weltenia.crypto.aes.WelteniaAESUtility;
import com.weltenia.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.co.obraria.appli.android.liv.ja.resources.R;

public class WelteniaFCMUtilities {
    /**
     * Channel ID used for every notification on Android O and later; the channel must exist,
     * through setDefaultChannel, before addNotification posts to it.
     */
    public static String DEFAULT_FCM_CHANNEL_ID = "fcm_channel_id";
    public static String DEFAULT_FCM_CHANNEL_NAME = "デフォルトチャンネル";
    public static boolean IS_CUSTOM_PUSH = false;
    public static boolean CUSTOM_PUSH_VIEWED = false;
    public static boolean START_BUTTON_PUSHED = false;
    public static boolean CLOSE_BUTTON_PUSHED = false;
    public static boolean PUSH_BAR_PUSHED = false;
    public static Map<String, String> NOTIFICATION_PARAM = null;

    /**
     * Creates the default channel at default importance under the current
     * DEFAULT_FCM_CHANNEL_NAME; below Android O channels do not exist, so the call does nothing.
     */
    public static void setDefaultChannel(Context appContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel defaultChannel = new NotificationChannel(DEFAULT_FCM_CHANNEL_ID, DEFAULT_FCM_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(defaultChannel);
        }
    }
    /**
     * Same as the one-argument form but first replaces the shared channel name; calling it again
     * with the same ID lets the system update the existing channel's name. Below Android O the
     * name is not stored either.
     */
    public static void setDefaultChannel(Context appContext, String defaultChannelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DEFAULT_FCM_CHANNEL_NAME = defaultChannelName;
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel defaultChannel = new NotificationChannel(DEFAULT_FCM_CHANNEL_ID, DEFAULT_FCM_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(defaultChannel);
        }
    }

    /**
     * Stored in preferences by ordinal, so reordering these constants would change the meaning of
     * values already saved under "lib_fcm_google_play_status".
     */
    private static enum  GooglePlayStatus {
        UNKNOWN, USER_REJECTED
    };

    /**
     * Set by runFCM; when null, registration and unregistration skip the server call but still run
     * the matching runnable.
     */
    private static WelteniaFCMTokenRegister mWelteniaFCMTokenRegister;
    private static String mUserAgent;
    private static Runnable mRegistrationRunnable;
    public static final String CYLIB_FCM_PARAM_DATA = "cylib_fcm_data";
    public static final String CYLIB_FCM_PARAM_ISPUSH = "cylib_fcm_ispush";
    /**
     * Receives settings changes forwarded by handleCustomizedSettingsChange; ignored while null.
     */
    private static WelteniaPrefsActivity.CustomizedSettingsHandler mCustomizedSettingsHandler;
    private static SharedPreferences mPrefs;
    /**
     * Passed by initFCM as doesAllowCustomization, so it gates mRegistrationRunnable after a
     * successful token fetch.
     */
    private static boolean allowCustomizationEveryLaunch = false;
    private static Runnable mUnregistrationRunnable;
    /**
     * Zero means "not set": addNotification then falls back to the app icon, no large icon, or no
     * accent colour respectively, so a fully transparent black colour (ARGB 0) cannot be chosen.
     */
    private static int mSmallIconId = 0;
    private static int mLargeIconId = 0;
    private static int mIconBgColor = 0;

    /**
     * Only records the resource ID; the bitmap is decoded on each addNotification call.
     */
    public static void setLargeIcon(Context context, int resid){
        mLargeIconId = resid;
    }

    /**
     * Turns a push payload into a system notification: "msg" becomes ticker and body, the app
     * label the title, "num" the badge number, "nid" the notification ID, and "snd" a raw sound
     * resource name. Missing keys keep the defaults set below, while a present but non-numeric
     * "num" or "nid" makes Integer.parseInt throw NumberFormatException before anything is posted.
     */
    public static void addNotification(final Context appContext, Bundle extras) {
        WelteniaDLog.d("COM.WELTENIA.FCM", "addNotification");
        String message = "";
        String snd = "";
        String fcm_channel_id = DEFAULT_FCM_CHANNEL_ID;
        // Default ID from the clock, reduced modulo Integer.MAX_VALUE so it fits a non-negative
        // int; pushes without "nid" thus get distinct IDs, while equal "nid" values replace each
        // other.
        int nid =  (int)(System.currentTimeMillis() % Integer.MAX_VALUE);
        WelteniaDLog.d("COM.WELTENIA.FCM", "Init nid:" + nid);

        int number = 0;
        if (extras.containsKey("msg")) {
            message = extras.getString("msg");
        }
        if (extras.containsKey("num")) {
            number = Integer.parseInt(extras.getString("num"));
        }
        if (extras.containsKey("nid")) {
            nid = Integer.parseInt(extras.getString("nid"));
        }
        if (extras.containsKey("snd")) {
            snd = extras.getString("snd");
        }

        // 通知バーに表示されるテキスト (現在は、通知バーと通知欄は同じテキストを使用)
        String notificationTitleOnNotificationbar = message;
        // 通知欄に表示されるタイトル (アプリ名)
        String notificationTitle = getApplicationName(appContext);
        // 通知欄に表示される本文のテキスト (現在は、通知バーと通知欄は同じテキストを使用)
        String notificationContents = message;
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The application's manifest icon, used as the small icon when setSmallIcon has not been
        // called.
        int icon_ID = appContext.getApplicationContext().getApplicationInfo().icon;
        Intent intent;
        boolean isActionValid = true;

        // Unityの場合はUnity用のプロキシActivityを経由して起動する
        if (isUnity(appContext)) {
            WelteniaDLog.d("COM.WELTENIA.FCM", "FCMProxyActivity");
            intent = new Intent(appContext, WelteniaFCMUnityProxyActivity.class);
        } else {
            WelteniaDLog.d("COM.WELTENIA.FCM", "WelteniaFCMIntermediateActivity");
            intent = new Intent(appContext, WelteniaFCMIntermediateActivity.class);
        }

        // The whole payload travels to the tapped activity; the "push" flag is what initFCM and
        // parseParametersString check to recognise a launch from a notification.
        intent.putExtras(extras);
        intent.putExtra("push", true);

        if (isActionValid) {
            // The notification ID is the request code, so each notification keeps its own payload;
            // a repeated nid replaces its notification and, with FLAG_UPDATE_CURRENT, the extras.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext.getApplicationContext(), nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a notification needs a channel ID; the older constructor is used
                // below that level.
                builder = new NotificationCompat.Builder(appContext, fcm_channel_id);
            }
            else {

                builder = new NotificationCompat.Builder(appContext);
            }
            builder.setTicker(notificationTitleOnNotificationbar);
            builder.setNumber(number);
            builder.setContentIntent(contentIntent);
            if (mSmallIconId != 0) {
                builder.setSmallIcon(mSmallIconId);
            }
            else {
                builder.setSmallIcon(icon_ID);
            }

            if (mLargeIconId != 0){
                Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), mLargeIconId);
                builder.setLargeIcon(largeIcon);
            }

            if(mIconBgColor != 0){
                builder.setColor(mIconBgColor);
            }

            builder.setContentTitle(notificationTitle);
            builder.setContentText(notificationContents);

            // 通知が実行された時間を通知時間に設定
            builder.setWhen(System.currentTimeMillis());

            // 自動キャンセル
            builder.setAutoCancel(true);
            // Read through appContext rather than mPrefs, so the sound and vibration choices apply
            // even when runFCM has not run in this process.
            SharedPreferences prefs = appContext.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
            boolean willPlaySound = prefs.getBoolean("lib_fcm_willPlaySound",false);
            boolean willVibrate = prefs.getBoolean("lib_fcm_willVibrate",false);

            // Picks the system default sound and/or vibration; when both switches are off
            // setDefaults is never called and the notification is silent apart from any channel
            // settings.
            if(willVibrate && willPlaySound){

                WelteniaDLog.d("COM.WELTENIA.FCM", "willVibrate == true && willPlaySound == true");
                // sound & vibrate
                builder.setDefaults(  Notification.DEFAULT_SOUND
                        | Notification.DEFAULT_VIBRATE);

            }
            else if(willVibrate){
                // vibrate
                WelteniaDLog.d("COM.WELTENIA.FCM", "willVibrate == true");
                builder.setDefaults(  Notification.DEFAULT_VIBRATE);
            }
            else if(willPlaySound){
                // sound
                WelteniaDLog.d("COM.WELTENIA.FCM", "willPlaySound == true");
                builder.setDefaults( Notification.DEFAULT_SOUND);
            }

            // A custom sound needs both the sound switch and a non-empty "snd"; getIdentifier
            // returns 0 when no raw resource has that name, in which case the default sound chosen
            // above stays.
            if(willPlaySound && !"".equals(snd)){
                WelteniaDLog.e("COM.WELTENIA.FCM", "sound uri is  android.resource://"
                        +  appContext.getPackageName()
                        +  "/raw/" + snd);
                int doesSoundExist = appContext.getResources()
                        .getIdentifier(snd,"raw", appContext.getPackageName());
                WelteniaDLog.e("COM.WELTENIA.FCM", "doesSoundExist is " + doesSoundExist);
                if(doesSoundExist != 0) {
                    builder.setSound(Uri.parse("android.resource://"
                            + appContext.getPackageName() + "/raw/" + snd));
                }
            }

            Notification n = builder.build();
            // Posting with an ID already shown replaces that notification instead of adding
            // another.
            nm.notify(nid, n);
        }

    }
    /**
     * Forwards a settings toggle to the registered handler; nothing happens when none is set.
     */
    public static void handleCustomizedSettingsChange(boolean b){
        if(mCustomizedSettingsHandler != null){
            mCustomizedSettingsHandler.handleSettingsChange(b);
        }
    }

    /**
     * Below Android M the preferences screen opens only if some device account name matches the
     * e-mail pattern, and a toast from the parameter loader is shown otherwise; from M on it opens
     * directly. The loop stops at the first matching account, so at most one activity is started.
     */
    public static void launchPerfActivity(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            String possibleEmail = "";
            for (Account account : accounts) {
                if(emailPattern.matcher(account.name).matches()){
                    possibleEmail = account.name;
                    WelteniaDLog.d("COM.WELTENIA.FCM", possibleEmail);
                    Intent intent = new Intent(context, WelteniaPrefsActivity.class);
                    context.startActivity(intent);
                    break;
                }
            }
            if("".equals(possibleEmail)){
                String R_LIB_FCM_GOOGLE_ACCOUNT_MISSING_INFO = WelteniaParameterLoader.getString("LIB_FCM_GOOGLE_ACCOUNT_MISSING_INFO", context);
                Toast.makeText(context, R_LIB_FCM_GOOGLE_ACCOUNT_MISSING_INFO, Toast.LENGTH_LONG).show();
            }
        }
        else{
            Intent intent = new Intent(context, WelteniaPrefsActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Only UnsupportedOperationException from initFCM is caught and logged; I/O and crypto
     * exceptions reach the caller. The context must be an Activity, as initFCM casts it.
     */
    public static void registerFCM(Context context) throws  IOException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException{
        try { initFCM(context); } catch(UnsupportedOperationException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "registerFCM init Error :" + e.toString());
        }
    }

    /**
     * Runs on a new thread because deleteInstanceId does blocking network work. Order matters:
     * sendUnregistrationInfo reads the stored ID, so it has to run before
     * deleteLocalRegistrationID clears it. Any exception stops the remaining steps and is only
     * printed; the caller never sees it.
     */
    public static void unregisterFCM(final Context context) throws IOException{
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    sendUnregistrationInfo(context);
                    deleteLocalRegistrationID(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static String parseParametersString(Intent intent){
        String parametersString = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            boolean isFromPush = extras.getBoolean("push",false);
            WelteniaDLog.e("COM.WELTENIA.FCM", String.valueOf(isFromPush));

            if(isFromPush) {
                WelteniaDLog.e("COM.WELTENIA.FCM", "Get parameters from bundle");
                if(intent.getData() != null){
                    try {

                        String uriWithParametersString = intent.getData().toString();
                        if (uriWithParametersString == null) {
                            uriWithParametersString = "";
                        }

                        if (uriWithParametersString.startsWith("app://")) {
                            int j = uriWithParametersString.indexOf("/", 6);
                            if (j > 5) {
                                parametersString = uriWithParametersString.substring(j + 1);
                                WelteniaDLog.e("COM.WELTENIA.FCM", "Parameters  is " + parametersString);
                            }
                        }
                        WelteniaDLog.e("COM.WELTENIA.FCM", "Parameters String is " + uriWithParametersString);
                    } catch (IndexOutOfBoundsException exception) {
                        WelteniaDLog.e("COM.WELTENIA.FCM", "ERROR.");
                    }


                }
            }
        }
        return parametersString;
    }

    /**
     * Entry point: stores the preferences handle and token register, then, unless the user has
     * switched notifications off (default on), fixes the user agent and runs initFCM. I/O errors
     * are printed and UnsupportedOperationException is dropped, while crypto exceptions propagate.
     */
    public static void runFCM(Context c, WelteniaFCMTokenRegister register) throws
        NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
        IllegalBlockSizeException, BadPaddingException, InvalidKeyException {

        mPrefs = c.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        mWelteniaFCMTokenRegister = register;
        boolean willSendNotif = mPrefs.getBoolean("lib_fcm_willSendNotification",true);
        if(willSendNotif){
            //try to get UserAgent
            try{
                // Takes the WebView user agent; if building a WebView throws, the http.agent
                // system property is used, and "FCM lib" when that is null too.
                setUserAgent(new WebView(c).getSettings().getUserAgentString());

            } catch(Exception e){
                String defaultUseragent  = System.getProperty("http.agent");
                if (defaultUseragent == null) {
                    defaultUseragent = "FCM lib"; // If the user agent is null, use some default.
                }
                setUserAgent(defaultUseragent);
            }

            try{
                initFCM(c);
            } catch(UnsupportedOperationException e){
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as the two-argument runFCM, except the caller supplies the user agent instead of
     * one being read from a WebView.
     */
    public static void runFCM(Context c, WelteniaFCMTokenRegister register, String userAgent) throws
            NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException {

        mPrefs = c.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        mWelteniaFCMTokenRegister = register;
        boolean willSendNotif = mPrefs.getBoolean("lib_fcm_willSendNotification",true);
        if(willSendNotif) {
            //try to get UserAgent
            try {
                setUserAgent(userAgent);
            } catch (Exception e) {
                String defaultUseragent = System.getProperty("http.agent");
                if (defaultUseragent == null) {
                    defaultUseragent = "FCM lib"; // If the user agent is null, use some default.
                }
                setUserAgent(defaultUseragent);
            }

            try {
                initFCM(c);
            } catch (UnsupportedOperationException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the stored ID, which saveRegistrationID keeps AES-encrypted and Base64-encoded,
     * together with the user agent. The registration runnable starts on its own thread only when
     * an ID is stored and customization is allowed.
     */
    public static void sendRegistrationInfo(Context context,boolean doesAllowCustomization)
            throws NoSuchPaddingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, UnsupportedEncodingException{
        String registrationId = getLocalRegistrationID(context);
        if (mWelteniaFCMTokenRegister != null) {
            mWelteniaFCMTokenRegister.sendRegistrationInfo(context, registrationId,mUserAgent);
        }
        if(!"".equals(registrationId) && mRegistrationRunnable != null && doesAllowCustomization){
            Thread myThread = new Thread(mRegistrationRunnable);
            myThread.start();
        }
    }

    /**
     * Like sendRegistrationInfo but the unregistration runnable, if set, starts whether or not an
     * ID is stored.
     */
    public static void sendUnregistrationInfo(Context context)
            throws NoSuchPaddingException, InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, UnsupportedEncodingException{
        String registrationId = getLocalRegistrationID(context);
        if (mWelteniaFCMTokenRegister != null) {
            mWelteniaFCMTokenRegister.sendUnregistrationInfo(context,registrationId,mUserAgent);
        }
        if(mUnregistrationRunnable != null){
            Thread myThread = new Thread(mUnregistrationRunnable);
            myThread.start();
        }
    }

    /**
     * Returns the raw stored string, the Base64 ciphertext written by saveRegistrationID, or ""
     * when nothing is stored.
     */
    public static String getLocalRegistrationID(Context c) {
        SharedPreferences settings = c.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        return settings.getString("lib_fcm_registration_ID", "");
    }

    /**
     * Uses commit, so the removal is written synchronously and the result tells whether it
     * succeeded.
     */
    public static boolean deleteLocalRegistrationID(Context context) {
        SharedPreferences settings = context.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        return settings.edit().remove("lib_fcm_registration_ID").commit();
    }

    public static String getUserAgent(Context context){

        // Falls back to "FCM lib" while runFCM or setUserAgent has not supplied a value; the
        // context is not read.
        return mUserAgent == null ? "FCM lib" : mUserAgent;

    }

    public static void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public static boolean isUnity(Context context){
        return WelteniaParameterLoader.getBool("LIB_FCM_IS_UNITY", context);
    }

    public static void setWillSendNotification(boolean willSendNotification){
        if(mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("lib_fcm_willSendNotification", willSendNotification).commit();
        }
    }

    /**
     * Returns false before runFCM has set mPrefs, although the stored default is true.
     */
    public static boolean willSendNotification(){
        if(mPrefs == null) {
            return false;
        }
        return mPrefs.getBoolean("lib_fcm_willSendNotification", true);
    }

    public static void setWillPlaySound(boolean willPlaySound){
        if(mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("lib_fcm_willPlaySound", willPlaySound).commit();
        }
    }

    public static boolean willPlaySound(){
        return mPrefs != null ? mPrefs.getBoolean("lib_fcm_willPlaySound", false) : false;
    }

    public static void setWillVibrate(boolean willVibrate){
        if(mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("lib_fcm_willVibrate", willVibrate).commit();
        }
    }

    public static boolean willVibrate(){
        return mPrefs != null ? mPrefs.getBoolean("lib_fcm_willVibrate", false) : false;
    }

    public static void allowCustomizationEveryLaunch(){
        allowCustomizationEveryLaunch = true;
    }

    public static boolean getAllowCustomizationEveryLaunch(){
        return allowCustomizationEveryLaunch;
    }

    public static String getInstanceID() {
        // Can return null while Firebase has not yet generated a token; initFCM then skips saving
        // and reporting.
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * The context must be an Activity, since its launch intent is inspected and dialogs need it. A
     * launch from a notification (push=true) returns before any registration; any error reading
     * the intent is ignored and registration proceeds.
     */
    private static void initFCM(final Context context) throws IOException, NoSuchPaddingException,
            InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, InvalidAlgorithmParameterException {
        Activity a = (Activity) context;
        try{
            Intent i = a.getIntent();
            Bundle b = i.getExtras();
            if (b!= null) {
                boolean flag = b.getBoolean("push", false);
                if(flag) return;
            }
        }catch(Exception e){}

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int playServiceStatus = googleApiAvailability.isGooglePlayServicesAvailable(context);

        // Only with Play services available is the token saved and reported; a resolvable problem
        // shows the error dialog unless the user earlier chose reject, and an unresolvable one
        // does nothing.
        if(playServiceStatus == ConnectionResult.SUCCESS ) {
            WelteniaDLog.d("COM.WELTENIA.FCM", "initFCM() :ConnectionResult.SUCCESS");

            String instanceID = getInstanceID();
            if(instanceID != null){
                saveRegistrationID(context, instanceID);
                sendRegistrationInfo(context,getAllowCustomizationEveryLaunch());
            }

        } else if (googleApiAvailability.isUserResolvableError(playServiceStatus)) {
            SharedPreferences settings = context.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
            int isUserRejected = settings.getInt("lib_fcm_google_play_status", GooglePlayStatus.UNKNOWN.ordinal());
            if(GooglePlayStatus.USER_REJECTED.ordinal() != isUserRejected ){
                getGooglePlayServiceDialog(playServiceStatus, a, context).show();
            }
        }
    }

    /**
     * Play services error dialog with request code 1; cancelling it opens the warning dialog,
     * whose install button reopens this one, so the user cycles between them until they fix the
     * problem, postpone, or reject.
     */
    public static Dialog getGooglePlayServiceDialog(final int retCode, final Activity activity, final Context context){
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, retCode, 1,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                promptWarningDialog(retCode,activity, context).show();
            }
        });
        return dialog;
    }
    /**
     * Not cancellable, so the user must choose: install reopens the Play services dialog, reject
     * stores USER_REJECTED so initFCM stops prompting, and the pending button just closes, leaving
     * the prompt to reappear on the next initFCM.
     */
    private static AlertDialog.Builder promptWarningDialog(final int retCode, final Activity activity, final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.LIB_FCM_DIALOG_WARNING_TITLE));
        builder.setMessage(R.string.LIB_FCM_DIALOG_WARNING_BODY);

        // Add the buttons
        builder.setPositiveButton(R.string.LIB_FCM_DIALOG_WARNING_INSTALL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getGooglePlayServiceDialog(retCode,activity, context).show();
            }
        });
        builder.setNegativeButton(R.string.LIB_FCM_DIALOG_WARNING_REJECT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences settings = context.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("lib_fcm_google_play_status", GooglePlayStatus.USER_REJECTED.ordinal());
                editor.commit();
            }
        });
        builder.setNeutralButton(R.string.LIB_FCM_DIALOG_WARNING_PENDING, new DialogInterface.OnClickListener() {
            // 何もせずダイアログを閉じる
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(false);
        return builder;
    }

    /**
     * Clears an earlier rejection so the next initFCM can show the Play services dialog again.
     */
    public static void resetGooglePlayServicePrompt(Context context){
        SharedPreferences settings = context.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lib_fcm_google_play_status", GooglePlayStatus.UNKNOWN.ordinal());
        editor.commit();
    }

    /**
     * Returns the label of the application named by the context's package name, or "(unknown)"
     * when the package manager cannot find it.
     */
    public static String getApplicationName(final Context appContext) {
        final PackageManager pm = appContext.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( appContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String default_application_name= "(unknown)";
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : default_application_name);
        return applicationName;
    }

    public static void setSmallIcon(final Context context, int resid) {
        mSmallIconId = resid;
    }

    public static void setIconBgColor(final Context context, int argb) { mIconBgColor = argb;}

    /**
     * Stores the bitmap as Base64 PNG text under "large_icon_bitmap"; PNG is lossless, so the
     * quality value 100 has no effect. apply writes asynchronously.
     */
    static void saveLargeIcon(Context context, Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String bitmapStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        SharedPreferences pref = context.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("large_icon_bitmap", bitmapStr);
        editor.apply();
    }

    /**
     * Returns null when nothing was saved; otherwise decodes the Base64 PNG and returns a mutable
     * ARGB_8888 copy.
     */
    static Bitmap loadLargeIcon(Context context){
        SharedPreferences pref = context.getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
        String s = pref.getString("large_icon_bitmap", "");
        Bitmap bitmap;
        if(!s.equals("")){
            byte[] bytecode = Base64.decode(s, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytecode, 0, bytecode.length).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Decrypts the stored ID and compares it with the new token, writing the newly encrypted token
     * only when they differ, so repeated launches with the same token leave storage untouched. Any
     * crypto exception is logged and nothing is written.
     */
    private static void saveRegistrationID(Context c, String regId) {
        try {
            String savedRegistrationId = getLocalRegistrationID(c.getApplicationContext());
            if (!"".equals(savedRegistrationId)) {
                savedRegistrationId = WelteniaAESUtility.encodeToStringByUTF8(WelteniaAES.decrypt(
                        WelteniaAESUtility.decodeToByteByBase64(savedRegistrationId),
                        Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC")));
            }
            if (!savedRegistrationId.equals(regId)) {
                String encRegId = WelteniaAESUtility.encodeToStringByBase64(WelteniaAES.encrypt(
                        WelteniaAESUtility.decodeToByteByUTF8(regId), Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"),
                        Utils.c("Cc@^Y!7x\\MW|xyuC")));
                SharedPreferences prefs = c.getApplicationContext()
                        .getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lib_fcm_registration_ID", encRegId);
                editor.commit();
            }
        } catch (InvalidKeyException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "WelteniaFCMUtilities:saveRegistrationID: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "WelteniaFCMUtilities:saveRegistrationID: " + e.toString());
        } catch (NoSuchPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "WelteniaFCMUtilities:saveRegistrationID: " + e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "WelteniaFCMUtilities:saveRegistrationID: " + e.toString());
        } catch (IllegalBlockSizeException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "WelteniaFCMUtilities:saveRegistrationID: " + e.toString());
        } catch (BadPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM", "WelteniaFCMUtilities:saveRegistrationID: " + e.toString());
        }
    }
}
