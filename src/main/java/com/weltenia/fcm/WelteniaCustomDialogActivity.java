package com.weltenia.fcm;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltenia.commons.log.WelteniaDLog;

import java.util.Map;

import jp.co.obraria.appli.android.liv.ja.resources.R;

/**
 * Shows a custom push's page (the "dialogUrl" extra) over the lock screen. The page's app:// links
 * drive it: app://close... closes it, any other app:// link opens the game with that URL as data.
 */
public class WelteniaCustomDialogActivity extends Activity {

    private static final String TAG = WelteniaCustomDialogActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.lib_fcm_custom_push_dialog);
        WelteniaFCMUtilities.CUSTOM_PUSH_VIEWED = true;

        WebView webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleLink(url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("dialogUrl"));
    }

    private boolean handleLink(String url) {
        WelteniaDLog.d("COM.WELTENIA.FCM", TAG + " link: " + url);
        if (url.startsWith("app://close")) {
            WelteniaFCMUtilities.CLOSE_BUTTON_PUSHED = true;
            finish();
            return true;
        }
        if (url.startsWith("app://")) {
            WelteniaFCMUtilities.START_BUTTON_PUSHED = true;
            // The game opens as from a tapped notification: the payload and "push"=true.
            Bundle extras = new Bundle();
            @SuppressWarnings("unchecked")
            Map<String, String> param = (Map<String, String>) getIntent().getSerializableExtra("notificationParam");
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    extras.putString(entry.getKey(), entry.getValue());
                }
            }
            extras.putBoolean("push", true);
            WelteniaFCMTransfer.openGame(this, extras, Uri.parse(url));
            return true;
        }
        return false;
    }
}
