package jp.dalsarex.android.sdk.service.auth;

/**
 * アクセストークンが取得できなかったことを示す。
 * スタディープラスへの認証が行われていない場合に発生します。
 */
public class AccessTokenNotFound extends RuntimeException {}
