/*
 * Declares a hook that takes one response and returns its replacement.
 */
package jp.dalsarex.android.sdk.service.api;

import jp.dalsarex.android.sdk.internal.api.ApiResponse;

/**
 * @exclude
 */
public interface ApiResponseDecorator {

	ApiResponse decorate(ApiResponse response);

}
