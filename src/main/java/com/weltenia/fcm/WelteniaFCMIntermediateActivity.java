package com.weltenia.fcm;

import android.app.Activity;
import android.os.Bundle;

import com.weltenia.commons.log.WelteniaDLog;

public class WelteniaFCMIntermediateActivity extends Activity {

    private static final String TAG = WelteniaFCMIntermediateActivity.class.getSimpleName();

    /**
     * No layout is set; creation only logs and hands this activity to WelteniaFCMTransfer.action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        WelteniaDLog.d("COM.WELTENIA.FCM", TAG + " onCreate()");

        WelteniaFCMTransfer.action(WelteniaFCMIntermediateActivity.this);
    }
}
