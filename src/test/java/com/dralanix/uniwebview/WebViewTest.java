/*
 * Checks under Robolectric that IsWebViewSupported follows the package manager's FEATURE_WEBVIEW
 * flag, which is false until the shadow sets it. It also checks that PrepareWebView stores the
 * same default user agent that WebSettings reports for the activity.
 */
package com.dralanix.uniwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh activity with the
	 * feature not yet set.
	 */
	private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

	@Test
	public void webViewIsSupportedOnlyWhereTheDeviceHasOne() {
		assertFalse(IsWebViewSupported.INSTANCE.invoke());
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WEBVIEW, true);
		assertTrue(IsWebViewSupported.INSTANCE.invoke());
	}

	@Test
	public void prepareStoresTheDefaultUserAgent() {
		PrepareWebView.INSTANCE.invoke();

		assertEquals(WebSettings.getDefaultUserAgent(activity), UniWebView.INSTANCE.getDefaultUserAgent());
	}
}
