/*
 * Lists the two request methods, GET and POST, that requests use.
 */
package jp.dalsarex.android.sdk.service.api;

/**
 * @exclude
 */
public enum ApiMethod {

	GET, POST

}
