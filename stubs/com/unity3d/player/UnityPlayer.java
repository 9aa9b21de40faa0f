// Stand-in for Unity's player (com.unity3d.player, not served by the registries here): it holds the
// current activity and, instead of passing messages to C#, prints and keeps them.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent, as "object.method(value)", oldest first. */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String value) {
		String message = gameObject + "." + method + "(" + value + ")";
		System.out.println("UnitySendMessage " + message);
		messages.add(message);
	}
}
