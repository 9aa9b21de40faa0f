/*
 * Runs every plug-in in turn against one UnityPlayerActivity under Robolectric, calling each one
 * the way the game would, and prints what each call returns. playUnity creates the activity and
 * then runs notifications, playerPrefs, dalsarex, speechRecognition, permissions and webView, in
 * that order, on it. Between calls the class acts as the device through Robolectric shadows: it
 * fires alarms, taps a notification, installs fake apps, answers permission dialogs and drives the
 * speech recognizer's callbacks. idle() follows each simulated event so that work posted to the
 * main looper has run before anything is printed.
 */
package com.ixvarex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.ixvarex.plugin.EasyDalsarexAuthenticateActivity;
import com.ixvarex.plugin.EasyDalsarexUtil;
import com.ixvarex.plugin.EasyNotificationUtil;
import com.ixvarex.plugin.EasyPrefWrapper;
import com.lansalix.pantoy.bypasspermission.NoodlePermissionGranter;
import com.lansalix.pantoy.speechrecognitionplugin.PluginClass;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import jp.dalsarex.api.DalsarexApiServer;
import jp.dalsarex.android.sdk.service.api.DalsarexApi;
import jp.dalsarex.android.sdk.service.auth.AuthTransit;
import jp.dalsarex.android.sdk.service.auth.CertificationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Unity's part: the player activity calls each plug-in as the game's C# does, while this class
 * also does what the device would (alarms, taps, the Dalsarex app, dialogs, the recognizer).
 * UnityPlayer prints every message that reaches Unity; this prints the values that calls return.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	/**
	 * Every step shares this activity, so state one step writes, such as preferences or the stored
	 * Dalsarex token, is still there for the next step.
	 */
	private Activity activity;

	@Test
	public void playUnity() throws Exception {
		// setup() takes the activity through create, start and resume, as a launched game would be
		// before its scripts call a plug-in.
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		notifications();
		playerPrefs();
		dalsarex();
		speechRecognition();
		permissions();
		webView();
	}

	private void notifications() throws Exception {
		step("Local notifications");
		// The last argument is the code the notification is shown under, which getNotification(7)
		// below relies on. Nothing is shown until its alarm is fired.
		EasyNotificationUtil.notify(activity, 5, "Time for today's story", 7);
		EasyNotificationUtil.notify(activity, 6, "Your words are waiting", 8);
		EasyNotificationUtil.notify(activity, 60, "Cancelled before it fires", 9);
		// Cancelling code 9 removes its alarm, as EasyNotificationTest expects, so the loop below
		// only fires the alarms for codes 7 and 8.
		EasyNotificationUtil.cancel(activity, 9);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Sending each alarm's PendingIntent stands in for the alarm going off. Idling after each
		// send lets its receiver show the notification before the next alarm fires.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
			idle();
		}
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification shown : shadowOf(nm).getAllNotifications()) {
			System.out.println("shown: " + shadowOf(shown).getContentTitle() + " / " + shown.tickerText);
		}
		// Tapping notification 7 sends its content intent, which starts an activity on the
		// application. idle lets that launch be recorded.
		shadowOf(nm).getNotification(7).contentIntent.send();
		idle();
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// This new activity, built from the captured launch intent, plays the app reopening from
		// the tap. getNotifyCode is called twice because EasyNotificationTest expects 7 the first
		// time and -2 after.
		Activity tapped = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
		System.out.println("getNotifyCode: " + EasyNotificationUtil.getNotifyCode(tapped)
				+ ", then " + EasyNotificationUtil.getNotifyCode(tapped));
		// delete removes only shown notification 7, so the count drops to one, and deleteAll then
		// takes it to zero.
		EasyNotificationUtil.delete(activity, 7);
		System.out.println("after delete(7): " + shadowOf(nm).size() + " shown");
		EasyNotificationUtil.deleteAll(activity);
		System.out.println("after deleteAll: " + shadowOf(nm).size() + " shown");
	}

	private void playerPrefs() {
		step("PlayerPrefs export");
		// Writes one value of each type into the file named after the package plus
		// .v2.playerprefs, which is the file getAllMap reads. commit() is synchronous, so the
		// values are in place before the read.
		activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
				.putString("playerName", "Mika").putInt("chapter", 3).putFloat("volume", 0.5f)
				.putBoolean("tutorialDone", true).commit();
		// Per EasyPrefWrapperTest, strings, ints and floats come out under stringDic, intDic and
		// floatDic, and the boolean is left out.
		System.out.println("getAllMap: " + EasyPrefWrapper.getAllMap(activity));
	}

	private void dalsarex() throws Exception {
		step("Dalsarex study records");
		DalsarexApiServer server = new DalsarexApiServer();
		// DalsarexApi.send reads this property on every request, so every study record goes to the
		// local server.
		System.setProperty(DalsarexApi.BASE_URL_PROPERTY, server.baseUrl());
		// No token is stored yet, so post ends in a toast asking to authenticate instead of a
		// request.
		EasyDalsarexUtil.post(activity, "before connecting", 1, 60);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		// With checkActivities on, starting an activity that nothing resolves throws
		// ActivityNotFoundException, which is how a missing Dalsarex app shows up. It is turned
		// off again at the end of this step.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// A fake store app that handles http VIEW intents, so the store page opened when the
		// Dalsarex app is missing has somewhere to resolve.
		IntentFilter storePage = new IntentFilter(Intent.ACTION_VIEW);
		storePage.addDataScheme("http");
		install("app.store", storePage);
		// initialize starts EasyDalsarexAuthenticateActivity. startNext runs it, and with no
		// Dalsarex app installed it shows a toast and opens the store page.
		EasyDalsarexUtil.initialize(activity, "key", "secret");
		Activity auth = startNext(EasyDalsarexAuthenticateActivity.class);
		System.out.println("no Dalsarex app - toast: " + ShadowToast.getTextOfLatestToast()
				+ ", opened: " + shadowOf(auth).getNextStartedActivity().getData());

		// Installs an activity for AuthTransit's action and package, so the same flow now reaches
		// the Dalsarex app.
		install(AuthTransit.DALSAREX_APP_PACKAGE, new IntentFilter(AuthTransit.ACTION_AUTH));
		EasyDalsarexUtil.initialize(activity, "key", "secret");
		auth = startNext(EasyDalsarexAuthenticateActivity.class);
		// The request AuthTransit sent for a result; its extras hold the consumer key and secret.
		Intent request = shadowOf(auth).getNextStartedActivityForResult().intent;
		System.out.println("asked the Dalsarex app: " + request.getAction() + " " + request.getExtras());
		// The result code must be AUTHENTICATED for CertificationStore to keep the token.
		Intent answer = new Intent().putExtra(CertificationStore.EXTRA_RESULT_CODE, "AUTHENTICATED")
				.putExtra(CertificationStore.EXTRA_ACCESS_TOKEN, "token-of-mika");
		// Delivers the answer to the auth activity's onActivityResult. After idle, the token is
		// stored and Unity has been told the connection succeeded.
		shadowOf(auth).receiveResult(request, Activity.RESULT_OK, answer);
		idle();

		// Per EasyDalsarexTest, the three arguments become comment, amount_total and duration in
		// the posted JSON, and the record is filed under the stored token.
		EasyDalsarexUtil.post(activity, "Chapter 3 read", 12, 900);
		EasyDalsarexUtil.post(activity, "Words reviewed", 40, 300);
		System.out.println("the API server keeps: " + server.studyRecordsOf("token-of-mika"));
		server.stop();
		// Restores lenient activity starts so that later steps' unresolved intents do not throw.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
	}

	private void speechRecognition() {
		step("Speech recognition");
		// Answers the language-details broadcast as the device's recognizer would, putting two
		// languages into the result extras for languageChecker to report.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getResultExtras(true).putCharSequenceArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<CharSequence>(Arrays.asList("en-US", "ja-JP")));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
		PluginClass.languageChecker(activity, "SpeechManager");
		idle();

		// Runs the same recognition twice, first without and then with partial results.
		for (boolean partial : new boolean[] {false, true}) {
			PluginClass.recognizeSpeech(activity, "SpeechManager", partial, true, 5, "en-US");
			idle();
			// The recognizer the plug-in created is taken from the shadow, which then drives its
			// listener's callbacks.
			SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
			ShadowSpeechRecognizer device = shadowOf(recognizer);
			device.triggerOnReadyForSpeech(new Bundle());
			// onBeginningOfSpeech is delivered by fetching the listener from the shadow's internal
			// state through reflection and calling it directly.
			Object state = ReflectionHelpers.callInstanceMethod(device, "getState");
			((RecognitionListener) ReflectionHelpers.getField(state, "recognitionListener")).onBeginningOfSpeech();
			Bundle words = new Bundle();
			words.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
					new ArrayList<String>(Arrays.asList("Once", "upon", "a", "time")));
			// Partial results are sent only in the pass that asked for them.
			if (partial) {
				device.triggerOnPartialResults(words);
			}
			// Delivers end of speech and the final results, then a no-match error after the
			// results.
			device.triggerOnEndOfSpeech();
			device.triggerOnResults(words);
			device.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
			// The count printed after the loop shows what is still bound once stopSpeechRecognizer
			// has run for both passes.
			PluginClass.stopSpeechRecognizer();
			idle();
		}
		System.out.println("bound after stopSpeechRecognizer: "
				+ shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	private void permissions() {
		step("Runtime permissions");
		// Code 2 asks for RECORD_AUDIO and code 1 for CAMERA. Code 5 matches no permission and is
		// denied without a dialog, per NoodlePermissionGranterTest.
		for (int permission : new int[] {2, 1, 5}) {
			NoodlePermissionGranter.grantPermission(activity, permission);
			idle();
			// The system permission dialog appears as an activity started for result. It is null
			// when no dialog was opened, as for code 5.
			ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
			if (dialog != null) {
				String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
				// Only RECORD_AUDIO is granted and CAMERA is denied, so Unity receives one
				// callback of each kind.
				int answer = permission == 2 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
				shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
						.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer}));
				idle();
			}
		}
	}

	private void webView() {
		step("Web view");
		// Prints false first, then true once FEATURE_WEBVIEW is set, as WebViewTest checks.
		System.out.println("IsWebViewSupported: " + com.dralanix.uniwebview.IsWebViewSupported.INSTANCE.invoke());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
		System.out.println("IsWebViewSupported: " + com.dralanix.uniwebview.IsWebViewSupported.INSTANCE.invoke());
		// PrepareWebView stores WebSettings' default user agent in UniWebView, and the next line
		// prints it.
		com.dralanix.uniwebview.PrepareWebView.INSTANCE.invoke();
		System.out.println("defaultUserAgent: " + com.dralanix.uniwebview.UniWebView.INSTANCE.getDefaultUserAgent());
	}

	/** Installs an app whose one activity answers the filter. */
	private void install(String packageName, IntentFilter filter) throws Exception {
		// Each fake app gets one activity named packageName.MainActivity.
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		// An implicit startActivity resolves only to activities whose filter has CATEGORY_DEFAULT,
		// so the category is added to every filter.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	private <T extends Activity> T startNext(Class<T> type) {
		// getNextStartedActivity takes the last activity the host started. Building it from that
		// intent plays the system launching it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		T started = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return started;
	}

	private static void idle() {
		// Runs everything queued on the main looper, so posted callbacks, broadcasts and results
		// have finished before the caller reads their effects.
		ShadowLooper.idleMainLooper();
	}

	private static void step(String title) {
		System.out.println();
		System.out.println("== " + title);
	}
}
