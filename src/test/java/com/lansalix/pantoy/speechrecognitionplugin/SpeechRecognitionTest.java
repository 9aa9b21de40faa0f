/*
 * Robolectric tests that drive PluginClass's static entry points and check the Unity messages it
 * produces, as kept in UnityPlayer.messages. Each test starts recognition or a language check,
 * then either idles the main looper or fires callbacks on the shadow recognizer, and compares the
 * whole message list as one string. The list is static and shared, so setUp clears it, and
 * tearDown stops the recognizer between tests.
 */
package com.lansalix.pantoy.speechrecognitionplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Without this, messages from earlier tests would stay in the static list and break the
		// exact string comparisons.
		UnityPlayer.messages.clear();
	}

	@After
	public void tearDown() {
		PluginClass.stopSpeechRecognizer();
	}

	/** Starts recognition and returns the device's recognizer that it started. */
	private ShadowSpeechRecognizer recognize(boolean partial) {
		PluginClass.recognizeSpeech(app, "Speech", partial, false, 5, "en-US");
		// Idling the main looper runs any work posted there, so the recognizer exists before
		// getLatestSpeechRecognizer is read.
		ShadowLooper.idleMainLooper();
		ShadowSpeechRecognizer device = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// Confirms that the language argument reaches the recognizer intent as EXTRA_LANGUAGE.
		assertEquals("en-US", device.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		return device;
	}

	private static Bundle words(String... words) {
		Bundle bundle = new Bundle();
		// The shadow hands this bundle to the result callbacks, so the words go under
		// RESULTS_RECOGNITION as an ArrayList.
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(words)));
		return bundle;
	}

	@Test
	public void languageCheckerSendsTheRecognizersLanguages() {
		// Answers the language-details broadcast by putting the supported languages into its
		// result extras.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getResultExtras(true).putCharSequenceArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<CharSequence>(Arrays.asList("en-US", "ja-JP")));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));

		PluginClass.languageChecker(app, "Speech");
		ShadowLooper.idleMainLooper();

		assertEquals("[Speech.ReceiveLanguageList(,en-US,ja-JP)]", UnityPlayer.messages.toString());
	}

	@Test
	public void languageCheckerSendsAnEmptyListWhenTheRecognizerGivesNone() {
		PluginClass.languageChecker(app, "Speech");
		ShadowLooper.idleMainLooper();

		// With no receiver registered, no languages come back, and the test expects empty
		// parentheses.
		assertEquals("[Speech.ReceiveLanguageList()]", UnityPlayer.messages.toString());
	}

	@Test
	public void fullModeSendsTheResults() {
		ShadowSpeechRecognizer device = recognize(false);
		device.triggerOnReadyForSpeech(new Bundle());
		device.triggerOnEndOfSpeech();
		device.triggerOnResults(words("Once", "Upon"));

		// Expects the words lowercased, each after a comma, and no message for the end of speech
		// in full mode.
		assertEquals("[Speech.OnReadyForSpeech(true), Speech.ReceiveComplete(,once,upon)]",
				UnityPlayer.messages.toString());
	}

	@Test
	public void partialModeSendsTheWordsAtTheEndOfSpeech() {
		ShadowSpeechRecognizer device = recognize(true);
		device.triggerOnPartialResults(words("Once"));
		// The two partial results should yield one ReceivePartial(,once,upon) and an
		// OnEndOfSpeech(true), with no ReceiveComplete after the final results.
		device.triggerOnPartialResults(words("upon", "", "lost"));
		device.triggerOnEndOfSpeech();
		device.triggerOnResults(words("Once", "upon"));

		assertEquals("[Speech.ReceivePartial(,once,upon), Speech.OnEndOfSpeech(true)]", UnityPlayer.messages.toString());
	}

	@Test
	public void recognizerErrorsReachUnity() {
		ShadowSpeechRecognizer device = recognize(false);
		device.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
		// Of the two errors, only the first is expected to reach Unity.
		device.triggerOnError(SpeechRecognizer.ERROR_SERVER_DISCONNECTED);

		assertEquals("[Speech.ReceiveError(Network Error)]", UnityPlayer.messages.toString());
	}

	@Test
	public void stopUnbindsTheServiceAndReleasesTheRecognizer() {
		ShadowSpeechRecognizer device = recognize(false);
		// Starting recognition should leave exactly one bound service connection, which the stop
		// must remove.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		PluginClass.stopSpeechRecognizer();
		ShadowLooper.idleMainLooper();

		assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(device.isDestroyed());
	}
}
