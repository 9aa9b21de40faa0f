/*
 * Starts and stops speech recognition for Unity and asks the device recognizer which languages it
 * supports. languageChecker sends an ordered ACTION_GET_LANGUAGE_DETAILS broadcast whose final
 * receiver is LanguageDetailsChecker; the name of the target GameObject travels in an extra.
 * recognizeSpeech packs the recognition options into extras and binds VoiceRecognition, whose
 * onBind reads them and starts listening. stopSpeechRecognizer unbinds using the context and
 * connection saved by recognizeSpeech, so it only has an effect after that call.
 */
package com.lansalix.pantoy.speechrecognitionplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.util.Log;

public class PluginClass {

    private static final  String TAG = "SAM PluginClass";

    public static void languageChecker(Context context, String receiverGameObjectName) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            intent.putExtra("receiverGameObjectName", receiverGameObjectName);
            // The initial result code is RESULT_OK and LanguageDetailsChecker gives up unless the
            // recognizer's receivers leave it at RESULT_OK.
            context.sendOrderedBroadcast(
                    intent, null, new LanguageDetailsChecker(),
                    null, Activity.RESULT_OK, null, null);
        }
        catch (Exception e)
        {
            // report the failure by opening a log URL
            String url = "http://logserver.example/LogRegister?userId=1&os=Test&type=5&tag=Sam&message=" + Uri.encode(String.valueOf(e)) + "&ver=1";
            // On failure the exception text is URL-encoded into a query string and handed to an
            // ACTION_VIEW intent, so whichever app handles that URL receives it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        }
    }
// ------------------------------------------------------------------------ STT stuff
    // fields
    private static VoiceRecognition mBoundService;
    /**
     * Set whenever bindService returns without throwing, whatever its boolean result; it stops
     * stopSpeechRecognizer from unbinding twice.
     */
    private static boolean mBinded;
    /**
     * Kept for unbindService in stopSpeechRecognizer; each recognizeSpeech call overwrites it.
     */
    private static Context context;

    // methods
    public static void recognizeSpeech(final Context context, String receiverGameObjectName,
                                       boolean isRecognizePartial, boolean isPreferOffline,
                                       int maxResults, String languagePref)
    {

        Log.d(TAG, "recognizeSpeech:\n"
                + " - receiverGameObjectName: " + receiverGameObjectName + "\n"
                + " - isRecognizePartial: " + isRecognizePartial + "\n"
                + " - isPreferOffline: " + isPreferOffline + "\n"
                + " - maxResults: " + maxResults + "\n"
                + " - languagePref: " + languagePref);

        try {
            PluginClass.context = context;

            Intent intent = new Intent(PluginClass.context, VoiceRecognition.class);
            intent.putExtra("receiverGameObjectName", receiverGameObjectName);
            intent.putExtra("isRecognizePartial", isRecognizePartial);
            intent.putExtra("isPreferOffline", isPreferOffline);
            intent.putExtra("maxResults", maxResults);
            intent.putExtra("languagePref", languagePref);
            intent.putExtra("isStopListening", false);
            // BIND_AUTO_CREATE creates the service if needed; its onBind reads these extras and
            // starts listening, so every option must be in this intent.
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mBinded = true;
        }
        catch(Exception ex){
            Log.d(TAG, "recognizeSpeech ex: " + ex);
        }
    }
    private static ServiceConnection mConnection = new ServiceConnection(){
        public void onServiceDisconnected(ComponentName name){
            Log.d(TAG, "ServiceConnection  onServiceDisconnected");
            mBoundService = null;
        }
        public void onServiceConnected(ComponentName name, IBinder service){
            Log.d(TAG, "ServiceConnection  onServiceConnected");
            // The cast holds because VoiceRecognition runs in this process and returns its
            // LocalBinder directly.
            mBoundService = ((VoiceRecognition.LocalBinder)service).getServerInstance();
        }
    };
    /**
     * Does nothing unless a bind succeeded. Unbinding the only client lets the system destroy the
     * bound service, and its onDestroy then releases the recognizer.
     */
    public static void stopSpeechRecognizer()
    {
        Log.d(TAG, "stopSpeechRecognizer");

        try {
            if (mBinded) {
                Log.d(TAG, "stopSpeechRecognizer unbinding");
                context.unbindService(mConnection);
                mBinded = false;
            }
        }
        catch(Exception ex){
            Log.d(TAG, "stopSpeechRecognizer ex: " + ex);
        }
    }
}
