/*
 * A bound service that runs one SpeechRecognizer session per bind and forwards recognizer events
 * to a Unity GameObject whose name comes in the bind intent. onBind reads the options from the
 * intent, creates the recognizer with an inner listener and starts listening. It returns a
 * LocalBinder so an in-process client can reach the instance. In partial mode onPartialResults
 * collects words in wordList and onEndOfSpeech sends them as one string; otherwise onResults sends
 * the final list. onDestroy releases the recognizer.
 */
package com.lansalix.pantoy.speechrecognitionplugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class VoiceRecognition extends Service {

    public class LocalBinder extends Binder {
        public VoiceRecognition getServerInstance() {
            return VoiceRecognition.this;
        }
    }
    private final IBinder mBinder = new LocalBinder();
    private static final String TAG = "SAM VoiceRecognition";

    /**
     * Runs only when the service is started rather than bound; START_REDELIVER_INTENT asks the
     * system to restart it with the same intent if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: " + intent.getDataString());
        super.onStartCommand(intent, flags, startId);
        return START_REDELIVER_INTENT;
    }

    class listener implements RecognitionListener {

        /**
         * Each callback except onEvent returns early when this is false, so clearing it silences
         * the listener without stopping the recognizer.
         */
        public boolean enableListen = true;

        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech: ");
            if (!enableListen) return;
            Log.d(TAG, "onBeginningOfSpeech: 1");
            UnityPlayer.UnitySendMessage(receiverGameObjectName, "OnBeginningOfSpeech", "true");
        }
        public void onBufferReceived(byte[] buffer) {
            Log.d(TAG, "onBufferReceived");
            if (!enableListen) return;
            Log.d(TAG, "onBufferReceived 1");
        }
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
            if (!enableListen) return;
            Log.d(TAG, "onEndOfSpeech 1");
            // Only partial mode sends anything here: first the collected words, then the
            // end-of-speech signal. In full mode OnEndOfSpeech is never sent.
            if (isRecognizePartial)
            {
                UnityPlayer.UnitySendMessage(receiverGameObjectName, "ReceivePartial",
                        getStringOfResults(wordList));
                UnityPlayer.UnitySendMessage(receiverGameObjectName, "OnEndOfSpeech", "true");
            }
        }
        public void onError(int error) {
            Log.d(TAG, "onError");
            if (!enableListen) return;

            String message = "";

            // Error codes not listed leave the message empty, and then nothing is sent to Unity.
            switch (error)
            {
                case SpeechRecognizer.ERROR_AUDIO:
                    message = "Audio recording error";
                    break;

                case SpeechRecognizer.ERROR_CLIENT:
                    message = "Client Error";
                    break;

                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    message = "Insufficient Permissions";
                    break;

                case SpeechRecognizer.ERROR_NETWORK:
                    message = "Network Error";
                    break;

                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    message = "Network operation timed out";
                    break;

                case SpeechRecognizer.ERROR_NO_MATCH:
                    message = "No recognition result matched";
                    break;

                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    message = "RecognitionService busy";
                    break;

                case SpeechRecognizer.ERROR_SERVER:
                    message = "Server Error";
                    break;

                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    message = "No speech input";
                    break;
            }

            if (!message.isEmpty()) {
                Log.d(TAG, "onError 1 message + " + message);
                UnityPlayer.UnitySendMessage(receiverGameObjectName, "ReceiveError", message);
            }
        }
        public void onEvent(int eventType, Bundle params) {

        }
        public void onPartialResults(Bundle partialResults) {
            Log.d(TAG, "onPartialResults ");
            if (!enableListen) return;
            Log.d(TAG, "onPartialResults 1");
            ArrayList<String> stableData = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            Log.d(TAG, "onPartialResults 2 stableData size: " + stableData.size());
            for (String word: stableData)
            {
                // An empty entry ends the whole loop, so later words in the same bundle are
                // dropped; for ["hi", "", "there"] only "hi" is added.
                if (word.isEmpty()) return;
                Log.d(TAG, "onPartialResults 2_1 stableData word: " + word);
                // wordList is cleared only in onBind, so each partial bundle is appended to those
                // before it and repeated hypotheses can appear more than once.
                wordList.add(word);
            }
        }
        public void onReadyForSpeech(Bundle noiseParams) {
            Log.d(TAG, "onReadyForSpeech: ");
            if (!enableListen) return;
            Log.d(TAG, "onReadyForSpeech: 1");
            UnityPlayer.UnitySendMessage(receiverGameObjectName, "OnReadyForSpeech", "true");
        }
        public void onResults(Bundle results) {
            Log.d(TAG, "onResults");
            if (!enableListen) return;
            Log.d(TAG, "onResults 1");
            // In partial mode the final results are not forwarded, because the collected words
            // were already sent at end of speech.
            if (!isRecognizePartial)
            {
                Log.d(TAG, "onResults 1_1");
                ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                UnityPlayer.UnitySendMessage(receiverGameObjectName, "ReceiveComplete", getStringOfResults(data));
            }
        }
        public void onRmsChanged(float rmsdB) {
            if (!enableListen) return;
        }

        // utilities
        private String getStringOfResults(ArrayList<String> array)
        {
            Log.d(TAG, "getStringOfResults");
            // A missing result list becomes an empty string rather than a null message.
            if (array == null)
                return "";
            else
            {
                Log.d(TAG, "getStringOfResults - " + array.size());
                return GetResultByArray(array);
            }
        }
        private String GetResultByArray(ArrayList<String> array)
        {
            Log.d(TAG, "GetResultByArray");

            String msg = "";
            // Each entry is lowercased and prefixed with a comma, so ["Hello", "World"] gives
            // ",hello,world" and an empty list gives "". The receiver must skip the leading comma.
            for (int i = 0; i < array.size(); i++) {
                Log.d(TAG, "GetResultByArray 1 " + array.get(i));
                msg += ("," + array.get(i).toLowerCase());
            }
            return msg;
        }
    }

    public IBinder onBind(Intent intent){
        Log.d(TAG, "onBind");

        try
        {
            Log.d(TAG, "onBind listening partial: " + isRecognizePartial);

            // Clears the previous session's words before the new session's options are read.
            wordList.clear();
            Bundle extras = intent.getExtras();
            receiverGameObjectName = extras.getString("receiverGameObjectName");
            // Missing extras fall back to the Bundle defaults of false, 0 and null.
            isRecognizePartial = extras.getBoolean("isRecognizePartial");
            isPreferOffline = extras.getBoolean("isPreferOffline");
            maxResults = extras.getInt("maxResults");
            languagePref = extras.getString("languagePref");

            // onBind runs on the main thread, which is where SpeechRecognizer has to be created
            // and driven.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(VoiceRecognition.this);
            listener = new listener();
            speechRecognizer.setRecognitionListener(listener);

            Intent sttIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            sttIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, isPreferOffline);
            sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languagePref);
            sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, languagePref);
            sttIntent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, languagePref);
            sttIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            sttIntent.putExtra("calling_package", getPackageName());
            sttIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);
            // Without this flag the recognizer sends no partial results, and partial mode would
            // have nothing to send at end of speech.
            sttIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, isRecognizePartial);

            speechRecognizer.startListening(sttIntent);
        }
        catch (Exception ex)
        {
            // The binder is still returned after a failure, so the client connects but receives no
            // recognition events.
            Log.d(TAG, "onBind ex: " + ex);
        }
        return mBinder;
    }

    public void onCreate() {}

    public void onDestroy() {
        // Unbinding destroys the service, so the recognizer and its connection are released here.
        if (speechRecognizer != null) speechRecognizer.destroy();
    }

    // instances
    private ArrayList<String> wordList = new ArrayList<String>();
    private listener listener;
    private SpeechRecognizer speechRecognizer;

    // fields
    private String receiverGameObjectName;
    /**
     * Set in onBind and read by the listener callbacks of the same instance, so they hold the
     * options of the latest bind.
     */
    private boolean isRecognizePartial;
    private boolean isPreferOffline;
    private int maxResults;
    private String languagePref;
}
