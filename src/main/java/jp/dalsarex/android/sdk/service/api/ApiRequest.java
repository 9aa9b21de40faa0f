/*
 * Describes one API call by its HTTP method, path and optional JSON body, which DalsarexApi.send
 * turns into a connection.
 */
package jp.dalsarex.android.sdk.service.api;

import com.google.common.base.Optional;

import org.json.JSONObject;

/**
 * APIへのリクエスト。
 */
public interface ApiRequest {

	ApiMethod getMethod();

	/**
	 * APIのパス。
	 */
	String getPath();

	/**
	 * 送信するJSON。
	 */
	Optional<JSONObject> getRequestBody();

}
