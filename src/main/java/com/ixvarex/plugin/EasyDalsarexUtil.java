/*
 * Wraps the study-record SDK for callers from the game. initialize launches
 * EasyDalsarexAuthenticateActivity with the key and secret, and that activity calls authenticate
 * to open the SDK's authorization screen. post sends a study record afterwards. post needs
 * authentication to have stored an access token first; without one it only shows a toast.
 */
package com.ixvarex.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import jp.dalsarex.android.sdk.service.api.ApiRequest;
import jp.dalsarex.android.sdk.service.api.DalsarexApi;
import jp.dalsarex.android.sdk.service.auth.AccessTokenNotFound;
import jp.dalsarex.android.sdk.service.auth.AuthTransit;
import jp.dalsarex.android.sdk.service.studyrecord.StudyRecordBuilder;
import jp.dalsarex.android.sdk.service.studyrecord.StudyRecordPostRequest;

public class EasyDalsarexUtil {
	public static int requestCode = 1987;

    public static void initialize(Activity context,String consumerKey,String consumerSecret)
    {
    	Intent intent = new Intent(context, EasyDalsarexAuthenticateActivity.class);
    	// The key and secret travel as extras named consumerKey and consumerSecret, the names
    	// EasyDalsarexAuthenticateActivity.onCreate reads back.
    	intent.putExtra("consumerKey",consumerKey);
    	intent.putExtra("consumerSecret",consumerSecret);
    	context.startActivity(intent);
    }
    public static void authenticate(Activity activity,String consumerKey,String consumerSecret)
    {

		
			try {
				AuthTransit.from(activity).startActivity(consumerKey, consumerSecret);

				
			} catch (ActivityNotFoundException e) {
				// An ActivityNotFoundException means no activity could show the authorization
				// screen. The user is told a newer companion app is required and is sent to its
				// store page instead.
				e.printStackTrace();
				Toast.makeText(activity.getApplicationContext(), "Dalsarex 2.14.0 以上のインストールが必要です。", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.dalsarex.android.app"));
				activity.startActivity(intent);
			}
        
        
    }
	
	/**
	* 学習記録を投稿します。
	* @param activity アプリケーションのActivity
	* @param comment コメント
	* @param amountTotal 学習記録の個数
	* @param durationSec 学習時間(秒)
	*/
	public static void post(Activity activity, String comment ,int amountTotal, int durationSec) {
		ApiRequest request = StudyRecordPostRequest.of(new StudyRecordBuilder()
		.setComment(comment)
		.setAmountTotal(amountTotal)
		.setDurationSeconds(durationSec)
		.build());
		try {
			// AccessTokenNotFound means authentication has not stored a token yet. The record is
			// dropped after the toast, not kept for a retry.
			DalsarexApi.getClient(activity).send(request);
		} catch (AccessTokenNotFound e) {
			e.printStackTrace();
			Toast.makeText(activity, "アクセストークンがありません。先に認証をしてください。", Toast.LENGTH_SHORT).show();
		}
	}
}
