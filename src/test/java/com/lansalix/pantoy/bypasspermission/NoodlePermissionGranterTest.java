/*
 * Tests three paths through grantPermission under Robolectric: asking through the system dialog,
 * skipping the dialog when the permission is already granted, and denying a code that maps to no
 * permission. Each answer reaches Unity as a PermissionRequestCallbackInternal message naming the
 * result, and the tests compare these against UnityPlayer's recorded list.
 */
package com.lansalix.pantoy.bypasspermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NoodlePermissionGranterTest {

	private static final String CALLBACK = "NoodlePermissionGranter.PermissionRequestCallbackInternal";

	private Activity activity;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	/** Asks for the permission and answers the system's dialog; returns the permissions it asked for. */
	private String[] askAndAnswer(int permission, int answer) {
		// Idling lets the request start the dialog activity before the test looks for it.
		NoodlePermissionGranter.grantPermission(activity, permission);
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		// Replies with results that match the requested names, so the activity's permission
		// callback reads a single result.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer}));
		ShadowLooper.idleMainLooper();
		return asked;
	}

	@Test
	public void dialogAnswersReachUnity() {
		// The codes map to permissions: 2 is RECORD_AUDIO and 1 is CAMERA.
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
				askAndAnswer(2, PackageManager.PERMISSION_GRANTED));
		assertArrayEquals(new String[] {Manifest.permission.CAMERA},
				askAndAnswer(1, PackageManager.PERMISSION_DENIED));

		assertEquals("[" + CALLBACK + "(PERMISSION_GRANTED), " + CALLBACK + "(PERMISSION_DENIED)]",
				UnityPlayer.messages.toString());
	}

	@Test
	public void grantedPermissionIsNotAskedAgain() {
		// Code 0 is WRITE_EXTERNAL_STORAGE. Granting it beforehand means the answer must come
		// without a dialog.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		NoodlePermissionGranter.grantPermission(activity, 0);
		ShadowLooper.idleMainLooper();

		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("[" + CALLBACK + "(PERMISSION_GRANTED)]", UnityPlayer.messages.toString());
	}

	@Test
	public void unknownPermissionIsDenied() {
		// Code 5 maps to no permission, and the denial is recorded at once, without idling.
		NoodlePermissionGranter.grantPermission(activity, 5);

		assertEquals("[" + CALLBACK + "(PERMISSION_DENIED)]", UnityPlayer.messages.toString());
	}
}
