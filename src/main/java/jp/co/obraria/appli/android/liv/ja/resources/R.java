package jp.co.obraria.appli.android.liv.ja.resources;

public final class R {
    public static final class xml {
        public static final int lib_fcm_prefs = 0x7f040001;
    }
    public static final class style {
        public static final int fcm_AppBaseTheme = 0x7f07000b;
        public static final int fcm_AppTheme = 0x7f07000c;
        public static final int gcm_Translucent = 0x7f07000d;
        public static final int weltenia_AppTheme = 0x7f070008;
        public static final int weltenia_Translucent = 0x7f070000;
    }
    public static final class string {
        public static final int LIB_FCM_DIALOG_AGREE = 0x7f050012;
        public static final int LIB_FCM_DIALOG_DECLINE = 0x7f050013;
        public static final int LIB_FCM_DIALOG_TITLE = 0x7f050014;
        public static final int LIB_FCM_DIALOG_WARNING_BODY = 0x7f050015;
        public static final int LIB_FCM_DIALOG_WARNING_INSTALL = 0x7f050016;
        public static final int LIB_FCM_DIALOG_WARNING_PENDING = 0x7f050017;
        public static final int LIB_FCM_DIALOG_WARNING_REJECT = 0x7f050018;
        public static final int LIB_FCM_DIALOG_WARNING_TITLE = 0x7f050019;
        public static final int LIB_FCM_GOOGLE_ACCOUNT_MISSING_INFO = 0x7f05001a;
        public static final int LIB_FCM_PREF_CATEGORY1_TITLE = 0x7f05001b;
        public static final int LIB_FCM_PREF_CATEGORY2_TITLE = 0x7f05001c;
        public static final int LIB_FCM_PREF_CATEGORY3_TITLE = 0x7f05001d;
        public static final int LIB_FCM_PREF_KEY_CUSTOMIZEd = 0x7f050032;
        public static final int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX = 0x7f05001e;
        public static final int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX_SUMMARY_FALSE = 0x7f05001f;
        public static final int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX_SUMMARY_TURE = 0x7f050020;
        public static final int LIB_FCM_PREF_KEY_DOES_INCLUDE_SANDBOX_TITLE = 0x7f050021;
        public static final int LIB_FCM_PREF_KEY_IS_NORMAL = 0x7f050022;
        public static final int LIB_FCM_PREF_KEY_IS_NORMAL_SUMMARY_FALSE = 0x7f050023;
        public static final int LIB_FCM_PREF_KEY_IS_NORMAL_SUMMARY_TURE = 0x7f050024;
        public static final int LIB_FCM_PREF_KEY_IS_NORMAL_TITLE = 0x7f050025;
        public static final int LIB_FCM_PREF_KEY_IS_TESTING = 0x7f050026;
        public static final int LIB_FCM_PREF_KEY_IS_TESTING_SUMMARY_FALSE = 0x7f050027;
        public static final int LIB_FCM_PREF_KEY_IS_TESTING_SUMMARY_TURE = 0x7f050028;
        public static final int LIB_FCM_PREF_KEY_IS_TESTING_TITLE = 0x7f050029;
        public static final int LIB_FCM_PREF_KEY_WILLPLAYSOUND = 0x7f05002a;
        public static final int LIB_FCM_PREF_KEY_WILLPLAYSOUND_SUMMARY = 0x7f05002b;
        public static final int LIB_FCM_PREF_KEY_WILLPLAYSOUND_TITLE = 0x7f05002c;
        public static final int LIB_FCM_PREF_KEY_WILLSENDNOTIFICATION = 0x7f05002d;
        public static final int LIB_FCM_PREF_KEY_WILLSENDNOTIFICATION_TITLE = 0x7f05002e;
        public static final int LIB_FCM_PREF_KEY_WILLVIBRATE = 0x7f05002f;
        public static final int LIB_FCM_PREF_KEY_WILLVIBRATE_SUMMARY = 0x7f050030;
        public static final int LIB_FCM_PREF_KEY_WILLVIBRATE_TITLE = 0x7f050031;
        public static final int LIB_GCM_SENDERID = 0x7f050033;
    }
    public static final class layout {
        public static final int lib_fcm_agreement_dialog = 0x7f030000;
        public static final int lib_fcm_custom_push_dialog = 0x7f030001;
    }
    public static final class id {
        public static final int lib_gcm_agreement_agree_button = 0x7f0a0017;
        public static final int lib_gcm_agreement_decline_button = 0x7f0a0016;
        public static final int lib_gcm_agreement_progress = 0x7f0a0015;
        public static final int lib_gcm_agreement_webview_agreement = 0x7f0a0014;
        public static final int lib_gcm_agreement_webview_frame = 0x7f0a0013;
        public static final int webView1 = 0x7f0a0018;
    }
    public static final class drawable {
        public static final int bg_color = 0x7f020023;
        public static final int local_notification_icon = 0x7f020017;
        public static final int small_icon = 0x7f020022;
    }
    public static final class bool {
        public static final int LIB_FCM_IS_UNITY = 0x7f060000;
    }
}
