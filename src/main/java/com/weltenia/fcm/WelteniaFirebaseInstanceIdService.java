/*
 * Reacts to a new or refreshed FCM token: it reads the token from FirebaseInstanceId, stores it in
 * the "lib_fcm" SharedPreferences, then asks WelteniaFCMUtilities to send registration info. The
 * previous token is kept Base64-encoded after WelteniaAES encryption. Storing decodes that stored
 * value, compares it with the new token, and writes only when the two differ. The checked crypto
 * failures of saving and every exception from sending are logged, not thrown, so sending still
 * runs after a logged save failure.
 */
package com.weltenia.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.crypto.aes.WelteniaAES;
import com.weltenia.crypto.aes.WelteniaAESUtility;
import com.weltenia.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * FireBase FCMに関する端末情報が発行・更新された時的イベント処理クラスです。
 * 端末の現在のFCMの情報をテーブルに保存します。
 *
 */
public class WelteniaFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = WelteniaFirebaseInstanceIdService.class.getSimpleName();

    /**
     * 端末のFCM情報が発行・更新された時のイベントです。
     *
     */
    @Override
    public void onTokenRefresh() {

        // FCM Refresh the token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        WelteniaDLog.d("COM.WELTENIA.FCM",TAG + ":onTokenRefresh: Refreshed token: " + refreshedToken);
        // Saved first, so the stored value is already current by the time sendRegistrationToServer
        // runs.
        saveRegistrationID(refreshedToken);

        // サーバーに登録する
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        try{
            // Catches every exception and only logs it, so a failed send never escapes
            // onTokenRefresh and no retry is made here.
            WelteniaFCMUtilities.sendRegistrationInfo(this,
                    WelteniaFCMUtilities.getAllowCustomizationEveryLaunch());
        }catch(Exception e){
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":sendRegistrationToServer: " + e.toString());
        }
    }

    private void saveRegistrationID(String regId) {

        try {

            // The stored value is Base64 text of encrypted bytes; an empty string means nothing
            // has been stored yet and skips decryption.
            String prevRegId = WelteniaFCMUtilities.getLocalRegistrationID(this.getApplicationContext());

            if("".equals(prevRegId) == false) {
                // Reverses the write below: Base64 decode, decrypt, then turn the bytes into UTF-8
                // text. The two Utils.c arguments must stay identical to those used in the encrypt
                // call below.
                prevRegId = WelteniaAESUtility.encodeToStringByUTF8(WelteniaAES.decrypt(WelteniaAESUtility.decodeToByteByBase64(prevRegId), Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC")));
            }

            // Comparison is exact and case-sensitive; an unchanged token leaves preferences
            // untouched, so repeated refreshes with the same value cause no write.
            if(prevRegId.equals(regId) == false) {
                // The token's UTF-8 bytes are encrypted, then Base64-encoded so the result can be
                // stored as a preference string.
                String encodeRegId = WelteniaAESUtility.encodeToStringByBase64(WelteniaAES.encrypt(WelteniaAESUtility.decodeToByteByUTF8(regId), Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC")));

                SharedPreferences sharedPref = this.getApplicationContext().getSharedPreferences("lib_fcm", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPref.edit();
                edit.putString("lib_fcm_registration_ID", encodeRegId);
                // commit writes synchronously on this thread; its boolean result is not checked.
                edit.commit();
            }

        } catch (InvalidKeyException e) {
            // Each crypto failure is only logged; nothing is written, so any previously stored
            // value remains.
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":saveRegistrationID: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":saveRegistrationID: " + e.toString());
        } catch (NoSuchPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":saveRegistrationID: " + e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":saveRegistrationID: " + e.toString());
        } catch (IllegalBlockSizeException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":saveRegistrationID: " + e.toString());
        } catch (BadPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",TAG + ":saveRegistrationID: " + e.toString());
        }
    }
}
