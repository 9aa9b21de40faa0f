/*
 * Declares a reply's status code and its content, which may be absent.
 */
package jp.dalsarex.android.sdk.internal.api;

import com.google.common.base.Optional;

/**
 * @exclude
 */
public interface ApiResponse {

	int getStatusCode();

	Optional<String> getContent();

}
