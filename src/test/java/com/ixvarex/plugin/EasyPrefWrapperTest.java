/*
 * Checks that getAllMap exports PlayerPrefs as JSON grouped by type, and that booleans are left
 * out because the expected string has no group for them.
 */
package com.ixvarex.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyPrefWrapperTest {

	@Test
	public void exportsPlayerPrefsByTypeAndLeavesOthersOut() {
		Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// The file name is the activity's package plus .v2.playerprefs, which is the file
		// getAllMap reads.
		activity.getSharedPreferences("com.ixvarex.englishstory.v2.playerprefs", Context.MODE_PRIVATE).edit()
				.putString("name", "Mika").putInt("chapter", 3).putFloat("volume", 0.5f)
				.putBoolean("tutorialDone", true).commit();

		assertEquals("{\"stringDic\":{\"name\":\"Mika\"},\"intDic\":{\"chapter\":3},\"floatDic\":{\"volume\":0.5}}",
				EasyPrefWrapper.getAllMap(activity));
	}
}
