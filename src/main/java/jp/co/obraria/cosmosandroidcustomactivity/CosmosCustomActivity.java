/*
 * Hosts the Unity player in a title-less window and bridges native Android features to Unity
 * scripts through UnitySendMessage string messages to the AppManager and CoreManager objects. The
 * back key, runtime permission results and identifier generation results all reach Unity this way.
 * For permissions, Unity calls permissionRequest, the system answers in
 * onRequestPermissionsResult, and Unity can then show the rationale or finish dialog through
 * NativeDialogFragment, whose positive button either asks again or reports AppFinish.
 * initializeLsRound starts generation with this activity registered as the LsidHandler for the
 * start and end callbacks.
 */
package jp.co.obraria.cosmosandroidcustomactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.co.obraria.android.ls.round.Content;
import jp.co.obraria.android.ls.round.id.Encoder;
import jp.co.obraria.android.ls.round.id.Generator;
import jp.co.obraria.android.ls.round.id.LsidHandler;
import jp.co.obraria.android.ls.round.storage.Reader;
import jp.co.obraria.cyunitywebview.CUnityPlayer;

public class CosmosCustomActivity extends UnityPlayerActivity implements LsidHandler {
    private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * The most recently shown dialog: each show call overwrites it. The dialog's listeners use their
	 * own fragment, since a recreated activity restores a new one.
	 */
	private static DialogFragment dialogFragment;
	/**
	 * Read again from getFragmentManager before each dialog is shown, so it belongs to the current
	 * activity instance.
	 */
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// RGBX_8888 is an opaque 32-bit surface format with no alpha channel.
		getWindow().setFormat(PixelFormat.RGBX_8888);

		// Assigns the inherited mUnityPlayer field a CUnityPlayer built on this activity; the
		// content view and the focus request below use this instance.
		mUnityPlayer = new CUnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * Android端末の"戻る"キーの動作を一部分変更する
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, because the method returns true, and is forwarded to
		// AppManager.onBackKeyDown instead of closing the activity; every other key goes to the
		// superclass and returns its result.
		boolean isSuccess = true;
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK: {
				UnityPlayer.UnitySendMessage("AppManager", "onBackKeyDown", "BackKeyDown");
				break;
			}
			default:
				isSuccess = super.onKeyDown(keyCode, event);
		}
		return isSuccess;
	}

	public void onBackkey(){};

	/**
	 * パーミッション許諾リクエスト結果のフック
	 *
	 * @param requestCode      許諾リクエストコード
	 * @param permissions      リクエストしたパーミッション名
	 * @param grantResults     要請結果　許諾されたとき、granted(0) 又は、not granted(-1)
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch( requestCode ){
			// Code 0 is the code permissionRequest always uses; other codes are ignored. An empty
			// result (the request was cancelled) sends PermissionNG. After a denial, a true
			// rationale check sends PermissionNG and a false one sends PermissionDead.
			case 0:
				// 権限許可
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					UnityPlayer.UnitySendMessage( "AppManager",  "permissionRequestResultsCallBack",  "PermissionOK" );
				}
				else {
					// rationaleDialogが表示できるかを確認
					if (permissions.length == 0 || PermissionRationaleCheck(permissions[0])) {
						// 否定ボタンを押したときの処理
						UnityPlayer.UnitySendMessage( "AppManager",  "permissionRequestResultsCallBack",  "PermissionNG" );

					}
					else {
						// never ask　二度と表示するなの常時否定処理
						UnityPlayer.UnitySendMessage( "AppManager",  "permissionRequestResultsCallBack",  "PermissionDead" );

					}
				}
				break;
		}
	}

	/**
	 * 許認可ダイアログ出力処理
	 *
	 * @param permissionName			パーミッション名
	 */
	public void permissionRequest (String permissionName) {
		// Does nothing when the permission is already held or the API level is below 23, so in
		// those cases no permissionRequestResultsCallBack reaches Unity. Request code 0 is the one
		// onRequestPermissionsResult handles.
		if(!hasPermission(permissionName)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				UnityPlayer.currentActivity.requestPermissions(new String[]{permissionName}, 0);
			}
		}
	}

	/**
	 * 権限チェック
	 *
	 * @param permissionName				パーミッション名
	 */
	public boolean hasPermission(String permissionName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Below API 23 permissions are granted at install time, so the method then returns
			// true without checking.
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			int permission = context.checkCallingOrSelfPermission(permissionName);
			return (permission == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	/**
	 * 許認可ダイアログ出力処理 二度と表示するかのチェック
	 *
	 * @param permissionName				パーミッション名
	 */
	public boolean PermissionRationaleCheck(String permissionName) {
		// shouldShowRequestPermissionRationale is false once the user has chosen not to be asked
		// again. Below API 23 this returns true, which onRequestPermissionsResult turns into
		// PermissionNG rather than PermissionDead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return shouldShowRequestPermissionRationale(permissionName);
		}
		return true;
	}

	// 許認可のダイアログが出るようにstaticでクラスを定義
	public static class NativeDialogFragment extends DialogFragment {

		/**
		 * These fields are filled in onCreateDialog from the arguments, not in the constructor, so
		 * a fragment restored through the no-argument constructor gets the same values.
		 */
		private String permissionName;
		private String dialogTitle;
		private String dialogMessage;
		private String dialogButtonName;
		private String dialogNegativeButtonName;


		/**
		 * The framework restores a showing dialog through this constructor when the activity is
		 * recreated; the texts come back from the arguments.
		 */
		public NativeDialogFragment() {}

		/**
		 * Packs the five texts into one array, in the order onCreateDialog reads them back at
		 * indexes 0 to 4. Arguments survive recreation; fields do not.
		 */
		NativeDialogFragment(String _permissionName, String _dialogTitle, String _dialogMessage, String _dialogButtonName, String _dialogNegativeButtonName){
			Bundle arguments = new Bundle();
			arguments.putStringArray("texts", new String[]{_permissionName, _dialogTitle, _dialogMessage, _dialogButtonName, _dialogNegativeButtonName});
			setArguments(arguments);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String[] texts = getArguments().getStringArray("texts");
			permissionName = texts[0];
			dialogTitle = texts[1];
			dialogMessage = texts[2];
			dialogButtonName = texts[3];
			dialogNegativeButtonName = texts[4];
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setTitle(dialogTitle);
			alert.setMessage(dialogMessage);

			// The tag given at show time picks the action. RationaleDialog asks for the permission
			// again and AppFinishDialog reports AppFinish to Unity; with any other tag the button
			// only closes the dialog.
			alert.setPositiveButton(dialogButtonName, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog_, int which) {
					// The cast requires the fragment to be hosted by CosmosCustomActivity.
					CosmosCustomActivity mainActivity = (CosmosCustomActivity) getActivity();

					if("RationaleDialog".equals(getTag())){
						mainActivity.permissionRequest(permissionName);
					}else if("AppFinishDialog".equals(getTag())){
						UnityPlayer.UnitySendMessage( "AppManager",  "permissionRequestResultsCallBack",  "AppFinish" );
					}
				}
			});
			// A null or empty negative label leaves the dialog with a single button.
			if(dialogNegativeButtonName != null && dialogNegativeButtonName.length() > 0) {
				alert.setNegativeButton(dialogNegativeButtonName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog_, int which) {
						//ダイアログを閉じるのみ
						dismiss();
					}
				});
			}

			return alert.create();
		}
	}

	public void showRationaleDialog(String _permissionName, String _dialogTitle, String _dialogMessage) {
		fragmentManager = getFragmentManager();
		// The positive label is fixed to Next and the null negative label gives no second button;
		// the RationaleDialog tag makes Next call permissionRequest with _permissionName.
		dialogFragment = new NativeDialogFragment(_permissionName, _dialogTitle, _dialogMessage, "Next", null);
		dialogFragment.show(fragmentManager, "RationaleDialog");
	}

	public void beforeAppFinishDialog(String _dialogTitle, String _dialogMessage, String _dialogPositiveButtonName, String _dialogNegativeButtonName) {
		fragmentManager = getFragmentManager();
		// The permission name is empty because the AppFinishDialog path never reads it. The
		// negative button appears only if Unity passes a non-empty label.
		dialogFragment = new NativeDialogFragment("", _dialogTitle, _dialogMessage, _dialogPositiveButtonName, _dialogNegativeButtonName);
		dialogFragment.show(fragmentManager, "AppFinishDialog");
	}

	/**
	 * 換言ID取得
	 *
	 * @param cipherKey               暗号化パスキー
	 * @param cipherCountryCode       暗号化の国のコード
	 * @param cipherContentGenre      暗号化のジャンルのコード
	 * @param cipherContentCode       暗号化のコンテンツのコード
	 */
	public void initializeLsRound(String cipherKey, String cipherCountryCode, String cipherContentGenre, String cipherContentCode){
		// The activity is passed twice: as the context and as the LsidHandler that receives
		// onStartGenerateIdentify and onEndGenerateIdentify.
		Generator.generate(
				this,                       // CosmosCustomActivity
				new Encoder(cipherKey),  // ID暗号化のキー
				new Content( cipherCountryCode,		// 暗号化の国のコード
						cipherContentGenre,			// 暗号化のジャンルのコード
						cipherContentCode),		 	// 暗号化のコンテンツのコード
				this);
	}

	@Override
    public void onStartGenerateIdentify(Context context) {
        UnityPlayer.UnitySendMessage("CoreManager", "onStartGenerateIdentify", "");
    }

    @Override
    public void onEndGenerateIdentify(int responseCode) {
		// A non-zero response code reaches Unity as its decimal text, e.g. 3 becomes "3". Only
		// code 0 is replaced by the stored identifier that is read back after success.
		String ret = Integer.toString(responseCode);

		//処理に成功した場合は識別IDを読み込む
		if(responseCode == 0) {
			ret = Reader.getLsIdentifyV2(this).toString();
		}

		//広告ID情報をUnityへ送信
		String ret_AdIdInfo = Reader.getAdIdInfo(this).toString();
		// The ad-ID info is sent before onEndGenerateIdentify whatever the response code, so it
		// goes out even when generation failed.
		UnityPlayer.UnitySendMessage( "CoreManager", "onGetAdIdInfo", ret_AdIdInfo);

        UnityPlayer.UnitySendMessage("CoreManager", "onEndGenerateIdentify", ret);
    }

    /**
	 * アプリの強制終了処理
	 */
	public void finishApplication(){
		// finish alone would only close the activity; killProcess then ends the whole process, the
		// Unity runtime included.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
