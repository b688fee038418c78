/*
 * Runs on an IntentService worker thread to replace this install's Firebase instance ID and push
 * token, then stores the new token in the "lib_fcm" preferences in AES-encrypted, Base64 form.
 * onHandleIntent logs the stored ID, deletes the Firebase instance ID and the local copy, fetches
 * a token and passes it to saveRegistrationID. Deleting before getToken makes the fetched token
 * belong to a fresh instance ID.
 */
package com.weltenia.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.crypto.aes.WelteniaAES;
import com.weltenia.crypto.aes.WelteniaAESUtility;
import com.weltenia.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeleteTokenService extends IntentService {

    /**
     * Creates an instance of DeleteTokenService.
     * @param name Used to name the worker thread, important only for debugging.
     */
    public DeleteTokenService(String name) {
        super(name);
    }

    /**
     * The constructor Android calls to start the service.
     */
    public DeleteTokenService() {
        // Android creates services through this no-argument constructor, so TAG becomes the worker
        // thread's name.
        this(TAG);
    }

    public static final String TAG = DeleteTokenService.class.getSimpleName();

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IOException from deleteInstanceId skips every later step, leaving the stored ID
        // untouched.
        try {

            String token = WelteniaFCMUtilities.getLocalRegistrationID(DeleteTokenService.this);
            WelteniaDLog.d("COM.WELTENIA.FCM","Token before deletion: " + token);

            FirebaseInstanceId.getInstance().deleteInstanceId();

            WelteniaFCMUtilities.deleteLocalRegistrationID(DeleteTokenService.this);

            token = FirebaseInstanceId.getInstance().getToken();

            WelteniaDLog.d("COM.WELTENIA.FCM", "Getting new token = " + token);

            saveRegistrationID(token);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveRegistrationID(String regId) {

        WelteniaDLog.d("COM.WELTENIA.FCM", "GsaveRegistrationID token = " + regId);

        try {
            String old_RegId = WelteniaFCMUtilities.getLocalRegistrationID(getApplicationContext());

            // Only a non-empty stored value is decrypted; an empty one is compared as it is, so
            // any non-empty token is then written.
            if(!"".equals(old_RegId)) {
                // Reverses the stored format: Base64-decode, AES-decrypt with the same two Utils.c
                // values used for encryption below, then read the bytes as UTF-8.
                old_RegId = WelteniaAESUtility.encodeToStringByUTF8(WelteniaAES.decrypt(WelteniaAESUtility.decodeToByteByBase64(old_RegId), Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC")));
            }

            // Writes only when the token differs from the stored one, avoiding a needless commit.
            if(!old_RegId.equals(regId)) {

                String enc_regId = WelteniaAESUtility.encodeToStringByBase64(WelteniaAES.encrypt(WelteniaAESUtility.decodeToByteByUTF8(regId), Utils.c("jdaY@`S4S$0v71`0Tw6Cv^)Wp>wx\\2>l"), Utils.c("Cc@^Y!7x\\MW|xyuC")));

                SharedPreferences prefs = getApplicationContext().getSharedPreferences("lib_fcm", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("lib_fcm_registration_ID", enc_regId);
                // commit writes synchronously, which is acceptable here because this runs off the
                // main thread.
                editor.commit();
            }

        } catch (InvalidKeyException e) {
            // Any crypto failure is logged and nothing is stored.
            WelteniaDLog.e("COM.WELTENIA.FCM",  TAG + ": " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",  TAG + ": " +  e.toString());
        } catch (NoSuchPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",  TAG + ": " +  e.toString());
        } catch (InvalidAlgorithmParameterException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",  TAG + ": " +  e.toString());
        } catch (IllegalBlockSizeException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",  TAG + ": " +  e.toString());
        } catch (BadPaddingException e) {
            WelteniaDLog.e("COM.WELTENIA.FCM",  TAG + ": " +  e.toString());
        }
    }
}
