/*
 * Keeps the Dalsarex access token in a private SharedPreferences file. update takes the Intent the
 * authentication screen returns and saves its token only when the result code is AUTHENTICATED.
 * getDefaultCertification reads the token back and stays absent until one has been saved, and
 * DalsarexApi.getClient relies on that absence to refuse to build a client.
 */
package jp.dalsarex.android.sdk.service.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.common.base.Optional;

import jp.dalsarex.android.sdk.service.api.ApiCertification;

/**
 * 認証結果(アクセストークン)の保存先。
 */
public class CertificationStore {

	/**
	 * 認証画面の結果コード。
	 */
	public static final String EXTRA_RESULT_CODE = "sp_auth_result_code";

	/**
	 * 認証画面が返すアクセストークン。
	 */
	public static final String EXTRA_ACCESS_TOKEN = "sp_auth_result_token";

	private static final String PREFERENCES_NAME = "jp.dalsarex.android.sdk.certification";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	private final SharedPreferences preferences;

	private CertificationStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static CertificationStore create(Context context) {
		return new CertificationStore(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
	}

	/**
	 * 認証画面の結果を保存します。認証された場合のみアクセストークンを保存します。
	 * @param data onActivityResultで受け取ったIntent(キャンセルされた場合はnull)
	 */
	public void update(Intent data) {
		// A cancelled screen gives null data. Any other result code leaves an earlier token as it
		// was.
		if (data == null || !"AUTHENTICATED".equals(data.getStringExtra(EXTRA_RESULT_CODE))) {
			return;
		}
		// apply() writes to disk in the background, but getDefaultCertification sees the new value
		// at once.
		preferences.edit().putString(KEY_ACCESS_TOKEN, data.getStringExtra(EXTRA_ACCESS_TOKEN)).apply();
	}

	/**
	 * 保存されている認証情報。
	 */
	public Optional<ApiCertification> getDefaultCertification() {
		final String accessToken = preferences.getString(KEY_ACCESS_TOKEN, null);
		if (accessToken == null) {
			return Optional.absent();
		}
		return Optional.<ApiCertification>of(new ApiCertification() {
			@Override
			public String getAccessToken() {
				return accessToken;
			}
		});
	}
}
