/*
 * Runs the authentication step for a Unity game. onCreate reads the consumer key and secret that
 * EasyDalsarexUtil.initialize put in the intent, then starts authentication. onActivityResult
 * stores the returned data and closes this screen.
 */
package com.ixvarex.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import jp.dalsarex.android.sdk.service.auth.CertificationStore;

public class EasyDalsarexAuthenticateActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//Intentから引数を取り出す
		String consumerKey = getIntent().getStringExtra("consumerKey");
		String consumerSecret = getIntent().getStringExtra("consumerSecret");
		//認証処理実行
		EasyDalsarexUtil.authenticate(this, consumerKey, consumerSecret);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The store is updated from the returned data before the result code is checked. Unity's
        // EasyDalsarexManager object is only notified when the code is AUTHENTICATED.
        CertificationStore.create(this).update(data);
        this.finish();
        
        if (data != null) {
			String authResultCode = data.getStringExtra("sp_auth_result_code");
			if(authResultCode!=null) {
				if ("AUTHENTICATED".equals(authResultCode)) {
					UnityPlayer.UnitySendMessage("EasyDalsarexManager", "OnNotifyCode", "dalsarexDidConnect");
					Log.d("Unity", "UnitySendMessage");
				}
				
			}
        }
    }

}
