/*
 * Sends requests to the Dalsarex API over HttpURLConnection and signs each one with the access
 * token CertificationStore saved after authentication. getClient reads that token once and throws
 * AccessTokenNotFound when none is stored, so every client it returns holds a token. send appends
 * the request's path to the base URL, writes the JSON body as UTF-8 when there is one, and returns
 * the status code and the response text as an ApiResponse.
 */
package jp.dalsarex.android.sdk.service.api;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import jp.dalsarex.android.sdk.internal.api.ApiResponse;
import jp.dalsarex.android.sdk.service.auth.AccessTokenNotFound;
import jp.dalsarex.android.sdk.service.auth.CertificationStore;

/**
 * Dalsarex APIのクライアント。
 */
public class DalsarexApi {

	/**
	 * APIの接続先を指定するシステムプロパティ。
	 */
	public static final String BASE_URL_PROPERTY = "dalsarex.api.baseUrl";

	/**
	 * Used when the system property is unset. send reads the property on each call, so the target
	 * can change between requests.
	 */
	private static final String DEFAULT_BASE_URL = "https://api.dalsarex.jp";

	private final ApiCertification certification;

	private DalsarexApi(ApiCertification certification) {
		this.certification = certification;
	}

	/**
	 * 保存されている認証情報で通信するクライアントを返します。
	 * 認証が行われていない場合はAccessTokenNotFoundが発生します。
	 */
	public static DalsarexApi getClient(Context context) {
		Optional<ApiCertification> certification = CertificationStore.create(context).getDefaultCertification();
		if (!certification.isPresent()) {
			throw new AccessTokenNotFound();
		}
		return new DalsarexApi(certification.get());
	}

	/**
	 * リクエストを送信し、そのレスポンスを返します。
	 */
	public ApiResponse send(ApiRequest request) {
		try {
			// The path is appended as it stands, for example the base URL followed by
			// /v1/study_records, so the base URL must not end in a slash.
			URL url = new URL(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + request.getPath());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(request.getMethod().name());
			connection.setRequestProperty("Authorization", "OAuth " + certification.getAccessToken());
			Optional<JSONObject> body = request.getRequestBody();
			if (body.isPresent()) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.get().toString().getBytes(Charsets.UTF_8));
				out.close();
			}
			// HttpURLConnection throws from getInputStream for status 400 and above, so the error
			// stream is read instead. That stream can be null, which gives absent content.
			final int statusCode = connection.getResponseCode();
			InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
			final Optional<String> content = in == null ? Optional.<String>absent()
					: Optional.of(CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8)));
			// The body has been read in full at this point, so the connection is dropped before
			// the response is built.
			connection.disconnect();
			return new ApiResponse() {
				@Override
				public int getStatusCode() {
					return statusCode;
				}

				@Override
				public Optional<String> getContent() {
					return content;
				}
			};
		} catch (IOException e) {
			// Network failures surface as an unchecked IllegalStateException that wraps the
			// IOException.
			throw new IllegalStateException("Dalsarex APIとの通信に失敗しました。", e);
		}
	}
}
