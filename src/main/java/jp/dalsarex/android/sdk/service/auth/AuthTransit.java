/*
 * Opens the Dalsarex app's authentication screen for a result and passes the consumer key and
 * secret as extras. The caller's onActivityResult then receives REQUEST_CODE with the app's
 * answer, which CertificationStore.update reads.
 */
package jp.dalsarex.android.sdk.service.auth;

import android.app.Activity;
import android.content.Intent;

/**
 * Dalsarexアプリの認証画面への遷移。
 */
public class AuthTransit {

	/**
	 * 認証画面を持つDalsarexアプリのパッケージ名。
	 */
	public static final String DALSAREX_APP_PACKAGE = "jp.dalsarex.android.app";

	/**
	 * 認証画面を開くアクション。
	 */
	public static final String ACTION_AUTH = DALSAREX_APP_PACKAGE + ".AUTH";

	/**
	 * 認証画面を開く際のリクエストコード。
	 */
	public static final int REQUEST_CODE = 112;

	private final Activity activity;

	private AuthTransit(Activity activity) {
		this.activity = activity;
	}

	public static AuthTransit from(Activity activity) {
		return new AuthTransit(activity);
	}

	/**
	 * 認証画面を開きます。結果は呼び出し元ActivityのonActivityResultに届きます。
	 * Dalsarexアプリがインストールされていない場合はActivityNotFoundExceptionが発生します。
	 */
	public void startActivity(String consumerKey, String consumerSecret) {
		Intent intent = new Intent(ACTION_AUTH);
		// Setting the package means no other app that declares the same action can answer.
		intent.setPackage(DALSAREX_APP_PACKAGE);
		intent.putExtra("consumer_key", consumerKey);
		intent.putExtra("consumer_secret", consumerSecret);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
