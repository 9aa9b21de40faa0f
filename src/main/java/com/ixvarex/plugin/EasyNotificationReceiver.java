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
	int code2 = intent.getIntExtra("code2",-2);
	if(message == null) {
	// call the main activity
	Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
	context.getPackageName() );
	launchIntent.putExtra("code",code2);
	context.startActivity(launchIntent);
		try {
		EasyNotificationUtil.SendMessage("EasyNotificationManager", "OnNotifyCode", code2 + ":" +"onClick");
		} catch(UnsatisfiedLinkError e) {
		Log.d("Unity", e.toString());
		}
	} else {
		EasyNotificationUtil.SendMessage("EasyNotificationManager", "OnNotifyCode", code2 + ":" + "onReceive");
	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	Notification notification = new Notification();
	
	Intent myIntent = new Intent(context, EasyNotificationReceiver.class);
	myIntent.putExtra("code2",code2); 
	
	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code2, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	String packageName = context.getPackageName();
	Resources resources = context.getResources();
	int titleId = resources.getIdentifier("app_name", "string", packageName);
	String title = context.getResources().getString(titleId);
	notification.icon = resources.getIdentifier("app_icon", "drawable", packageName);
	notification = new Notification.Builder(context).setSmallIcon(notification.icon).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
	notification.flags = Notification.FLAG_AUTO_CANCEL;
	notification.tickerText = message;
	nm.notify(code2, notification);
	}
	 }
}
