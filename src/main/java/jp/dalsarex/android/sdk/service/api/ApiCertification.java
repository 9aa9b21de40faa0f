/*
 * Declares the access token string a certification supplies to requests.
 */
package jp.dalsarex.android.sdk.service.api;

/**
 * @exclude
 */
public interface ApiCertification {

	String getAccessToken();

}
