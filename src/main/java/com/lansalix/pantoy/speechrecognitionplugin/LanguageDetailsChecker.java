package com.lansalix.pantoy.speechrecognitionplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

/**
 * Final receiver of the ordered ACTION_GET_LANGUAGE_DETAILS broadcast sent by
 * PluginClass.languageChecker. It forwards the supported languages to Unity as one string.
 */
public class LanguageDetailsChecker extends BroadcastReceiver {

    private String receiverGameObjectName = "Word";
    private static final String TAG = "STT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Language Checker Received Intent");
        Bundle extras = intent.getExtras();
        // The target object name arrives in the broadcast intent's extras and replaces the default
        // "Word".
        receiverGameObjectName = extras.getString("receiverGameObjectName");

        // Here we have to check if we got the results or not we can check that by calling  getResultCode() method
        if (getResultCode() != Activity.RESULT_OK) {
            Log.d(TAG, "Language Checker code != activity.result_ok Returning");
            //Failed to get results
            return;
        } else {
            Log.d(TAG, "Language Checker Generating Languages");
            Bundle results = getResultExtras(true);
            //Get languages which are available for speech recognition
            ArrayList<CharSequence> languages = results.getCharSequenceArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

            // Each entry gets a leading comma, so ["en-US","de-DE"] gives ",en-US,de-DE".
            String langs = "";
            for (int i = 0; languages != null && i < languages.size(); i++)
                langs += ("," + languages.get(i));

            Log.d(TAG, "Language Checker LANGUAGES GENERATED " + langs);
            // sending languages to Unity
            UnityPlayer.UnitySendMessage(receiverGameObjectName, "ReceiveLanguageList", langs);
        }
    }
}
