/*
 * Tests local notifications under Robolectric by acting as the alarm manager. notify schedules an
 * alarm, fireAlarms sends every scheduled PendingIntent, and the notification manager shadow then
 * holds what was shown. Each test starts with Unity's message list cleared and a fresh activity,
 * and reads the shadows taken in setUp after the plug-in acts. The cases cover what a fired alarm
 * shows and reports to Unity, a tap that reopens the app with the notification's code readable
 * once, cancelling before an alarm fires, and deleting one or all shown notifications.
 */
package com.ixvarex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class EasyNotificationTest {

	private Activity activity;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void fireAlarms() throws Exception {
		// Idles after each send so the receiver shows its notification before the next alarm goes
		// off.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			alarm.operation.send();
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void firedAlarmShowsTheNotification() throws Exception {
		EasyNotificationUtil.notify(activity, 5, "Time for today's story", 7);
		fireAlarms();

		// Firing sends Unity one onReceive message that carries the notification code.
		assertEquals("[EasyNotificationManager.OnNotifyCode(7:onReceive)]", UnityPlayer.messages.toString());
		Notification shown = notifications.getNotification(7);
		// The title is fixed, while the text and ticker both carry the message. The icon is the
		// app_icon drawable.
		assertEquals("English Story", shadowOf(shown).getContentTitle());
		assertEquals("Time for today's story", shadowOf(shown).getContentText());
		assertEquals("Time for today's story", shown.tickerText);
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()), shown.icon);
	}

	@Test
	public void tapOpensTheAppWithThatNotificationsCodeOnce() throws Exception {
		EasyNotificationUtil.notify(activity, 5, "first", 7);
		EasyNotificationUtil.notify(activity, 6, "second", 8);
		fireAlarms();

		notifications.getNotification(7).contentIntent.send();
		ShadowLooper.idleMainLooper();

		// Messages 0 and 1 are the two onReceive calls, so the tap's onClick is the third.
		assertEquals("EasyNotificationManager.OnNotifyCode(7:onClick)", UnityPlayer.messages.get(2));
		Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The tap launches UnityPlayerActivity explicitly, by component.
		assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
		// getNotifyCode returns the tapped notification's code the first time and -2 after that.
		assertEquals(7, EasyNotificationUtil.getNotifyCode(opened));
		assertEquals(-2, EasyNotificationUtil.getNotifyCode(opened));
	}

	@Test
	public void cancelledNotificationNeverFires() {
		EasyNotificationUtil.notify(activity, 60, "later", 9);
		EasyNotificationUtil.cancel(activity, 9);

		// Cancelling removes the alarm itself, so nothing is left to fire.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void deleteRemovesShownNotifications() throws Exception {
		EasyNotificationUtil.notify(activity, 5, "first", 7);
		EasyNotificationUtil.notify(activity, 6, "second", 8);
		fireAlarms();

		// delete removes only code 7 and leaves code 8; deleteAll clears the rest.
		EasyNotificationUtil.delete(activity, 7);
		assertEquals(1, notifications.size());
		assertEquals("second", notifications.getNotification(8).tickerText);
		EasyNotificationUtil.deleteAll(activity);
		assertEquals(0, notifications.size());
	}
}
