/*
 * Handles both broadcasts of the local-notification flow. A scheduled alarm from
 * EasyNotificationUtil.notify carries a message and is turned into a status-bar notification.
 * Tapping that notification sends back a broadcast with only the code, which launches the app and
 * reports a click to Unity.
 */
package com.ixvarex.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

public class EasyNotificationReceiver extends BroadcastReceiver {
	 public void onReceive(Context context, Intent intent) {
	String message = intent.getStringExtra("message");
	int code = intent.getIntExtra("code2",-2);
	// No message means this is the tap broadcast. The code goes into the launch intent as extra
	// "code" so EasyNotificationUtil.getNotifyCode can read it; -2 is what a missing code2 extra
	// yields.
	if(message == null) {
	// call the main activity
	Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
	context.getPackageName() );
	launchIntent.putExtra("code",code);
	context.startActivity(launchIntent);
		try {
		EasyNotificationUtil.SendMessage("EasyNotificationManager", "OnNotifyCode", code + ":" +"onClick");
		} catch(UnsatisfiedLinkError e) {
		Log.d("Unity", e.toString());
		}
	} else {
		EasyNotificationUtil.SendMessage("EasyNotificationManager", "OnNotifyCode", code + ":" + "onReceive");
	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	Intent myIntent = new Intent(context, EasyNotificationReceiver.class);
	myIntent.putExtra("code2",code); 
	
	// Using the code as the request code keeps one tap intent per notification. That intent
	// carries no message, so the tap lands in the other branch.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	String packageName = context.getPackageName();
	Resources resources = context.getResources();
	int titleId = resources.getIdentifier("app_name", "string", packageName);
	String title = resources.getString(titleId);
	int icon = resources.getIdentifier("app_icon", "drawable", packageName);
	Notification notification = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
	notification.flags = Notification.FLAG_AUTO_CANCEL;
	notification.tickerText = message;
	// Posting with the code as its id lets EasyNotificationUtil.delete remove it, and a later
	// notification with the same code replaces it.
	nm.notify(code, notification);
	}
	 }
}
