// Stand-in for the Google Analytics v3 SDK's Log (not served by the registries here): writes to
// android.util.Log.
package com.google.analytics.tracking.android;

public class Log {
	public static void e(String message) {
		android.util.Log.e("GAV3", message);
	}
}
