/*
 * Tests the Dalsarex plug-in end to end under Robolectric: connecting through a fake Dalsarex app,
 * falling back to the store page when the app is missing, cancelling a connect, and posting a
 * study record to a local API server. setUp clears UnityPlayer's recorded messages, starts a fresh
 * activity and server, and points DalsarexApi at the server; tearDown stops the server. connect()
 * installs the Dalsarex app, runs initialize and feeds the app's answer back to the authentication
 * activity, so each test sets the outcome through the Intent it passes.
 */
package com.ixvarex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import jp.dalsarex.android.sdk.service.api.DalsarexApi;
import jp.dalsarex.android.sdk.service.auth.AuthTransit;
import jp.dalsarex.android.sdk.service.auth.CertificationStore;
import jp.dalsarex.api.DalsarexApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EasyDalsarexTest {

	private Activity activity;
	private DalsarexApiServer server;

	@Before
	public void setUp() throws Exception {
		// UnityPlayer.messages is static, so it is cleared to keep earlier tests' messages out of
		// the assertions.
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		server = new DalsarexApiServer();
		// DalsarexApi.send reads this property on each request, so every post goes to this test's
		// server.
		System.setProperty(DalsarexApi.BASE_URL_PROPERTY, server.baseUrl());
		// Makes an unresolved startActivity throw ActivityNotFoundException, which is how a
		// missing Dalsarex app shows up, as AuthTransit documents.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void install(String packageName, IntentFilter filter) throws Exception {
		ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
		// An implicit startActivity resolves to the installed activity only if its filter has
		// CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** Connects through the Dalsarex app, which answers the request with this result. */
	private void connect(Intent answer) throws Exception {
		install(AuthTransit.DALSAREX_APP_PACKAGE, new IntentFilter(AuthTransit.ACTION_AUTH));
		EasyDalsarexUtil.initialize(activity, "key", "secret");
		// initialize only starts EasyDalsarexAuthenticateActivity. It is built here from that
		// started intent so that it runs.
		Activity auth = Robolectric.buildActivity(EasyDalsarexAuthenticateActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(auth).getNextStartedActivityForResult();
		// The request must carry the consumer key that was passed to initialize.
		assertEquals("key", request.intent.getStringExtra("consumer_key"));
		// A null answer plays a cancelled screen. idle runs whatever the activity posts after it
		// gets the result.
		shadowOf(auth).receiveResult(request.intent, Activity.RESULT_OK, answer);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds the Intent that a successful authentication screen returns, which
	 * CertificationStore.update accepts.
	 */
	private static Intent authenticated(String token) {
		return new Intent().putExtra(CertificationStore.EXTRA_RESULT_CODE, "AUTHENTICATED")
				.putExtra(CertificationStore.EXTRA_ACCESS_TOKEN, token);
	}

	@Test
	public void connectStoresTheTokenAndTellsUnity() throws Exception {
		connect(authenticated("token-1"));

		// A successful connect sends Unity exactly one dalsarexDidConnect message and stores the
		// token.
		assertEquals("[EasyDalsarexManager.OnNotifyCode(dalsarexDidConnect)]", UnityPlayer.messages.toString());
		assertEquals("token-1", CertificationStore.create(activity).getDefaultCertification().get().getAccessToken());
	}

	@Test
	public void connectWithoutTheDalsarexAppOpensItsStorePage() throws Exception {
		// Only a store-page handler is installed, so the Dalsarex app's intent does not resolve.
		IntentFilter storePage = new IntentFilter(Intent.ACTION_VIEW);
		storePage.addDataScheme("http");
		install("app.store", storePage);

		EasyDalsarexUtil.initialize(activity, "key", "secret");
		Activity auth = Robolectric.buildActivity(EasyDalsarexAuthenticateActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();

		// The visible fallback is a version toast and a store URL built from the Dalsarex package
		// name.
		assertEquals("Dalsarex 2.14.0 以上のインストールが必要です。", ShadowToast.getTextOfLatestToast());
		assertEquals("http://play.google.com/store/apps/details?id=jp.dalsarex.android.app",
				shadowOf(auth).getNextStartedActivity().getDataString());
	}

	@Test
	public void cancelledConnectStoresNothing() throws Exception {
		// With null data, nothing is saved and no message reaches Unity.
		connect(null);

		assertTrue(UnityPlayer.messages.isEmpty());
		assertFalse(CertificationStore.create(activity).getDefaultCertification().isPresent());
	}

	@Test
	public void postSendsTheRecordWithTheToken() throws Exception {
		connect(authenticated("token-1"));

		// The posted JSON must keep the three arguments as comment, amount_total and duration,
		// with recorded_at in the builder's timestamp format.
		EasyDalsarexUtil.post(activity, "Chapter 3 read", 12, 900);

		assertEquals(1, server.studyRecordsOf("token-1").size());
		JSONObject record = new JSONObject(server.studyRecordsOf("token-1").get(0));
		assertEquals("Chapter 3 read", record.getString("comment"));
		assertEquals(12, record.getInt("amount_total"));
		assertEquals(900, record.getInt("duration"));
		assertTrue(record.getString("recorded_at").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void postBeforeConnectingAsksToAuthenticate() {
		// Without a stored token, the post stops at a toast and never reaches the server.
		EasyDalsarexUtil.post(activity, "Chapter 3 read", 12, 900);

		assertEquals("アクセストークンがありません。先に認証をしてください。", ShadowToast.getTextOfLatestToast());
	}
}
