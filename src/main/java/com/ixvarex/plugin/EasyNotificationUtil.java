/*
 * Schedules, cancels and clears local notifications for a Unity game and relays messages back to
 * it. notify sets an alarm that later fires EasyNotificationReceiver, and cancel removes a pending
 * alarm by code. delete and deleteAll remove notifications already shown, and getNotifyCode reads
 * the code of a tapped notification.
 */
package com.ixvarex.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class EasyNotificationUtil {
	public static void SendMessage(String name, String function, String value) {
		// Every Exception and UnsatisfiedLinkError is swallowed, so a message sent while Unity
		// cannot receive it is lost without a trace.
		try {UnityPlayer.UnitySendMessage(name,function,value);} catch ( Exception e) {} catch (UnsatisfiedLinkError e) {}
	}
	public static void cancel(Context context, int code) {
	Intent myIntent = new Intent(context, EasyNotificationReceiver.class);
	// PendingIntent matching ignores extras, so the same receiver class and type string built here
	// find the alarm that notify set for this code.
	myIntent.setType("" + code);
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	am.cancel(pendingIntent);
	pendingIntent.cancel();
	
	}
	 public static void deleteAll(Context context) {
	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	nm.cancelAll();
	}
	 
	 public static void delete(Context context, int code) {
	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	nm.cancel(code);
	}
	 
	 public static void notify(Context context, int delay, String message, int code) {
	Intent myIntent = new Intent(context, EasyNotificationReceiver.class);
	myIntent.putExtra("message",message);
	myIntent.putExtra("code2",code);
	// the type keeps a separate PendingIntent per code
	myIntent.setType(""+code);
	// FLAG_UPDATE_CURRENT with the per-code type means calling notify again with the same code
	// replaces the earlier alarm and its message.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	Calendar calendar = Calendar.getInstance();
	calendar.setTimeInMillis(System.currentTimeMillis());
	// delay counts seconds from now; for example 3600 fires an hour later, waking the device if
	// needed.
	calendar.add(Calendar.SECOND, delay);
	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
	


public static int getNotifyCode(Activity context) {
int code =  context.getIntent().getIntExtra("code",-2);  
// Removing the extra makes each tap report once; a later call returns -2.
context.getIntent().removeExtra("code");

	return code;
}




}
