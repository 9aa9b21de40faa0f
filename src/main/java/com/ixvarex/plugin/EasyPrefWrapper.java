/*
 * Exports saved preferences as one JSON string. getAllMap reads every entry of the file named
 * after the package plus .v2.playerprefs and sorts the entries by value type.
 */
package com.ixvarex.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyPrefWrapper {
	
	public static String getAllMap(Activity context) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
		
		Map<String,?> prefMap = prefs.getAll();
		JSONObject json = new JSONObject() ;
		JSONObject stringDic = new JSONObject() ;
		JSONObject intDic = new JSONObject() ;
		JSONObject floatDic = new JSONObject() ;
		
		
		
		try {
			
			// Example: entries score=3 and name="a" give stringDic {name:"a"}, intDic {score:3}
			// and an empty floatDic. Values of any other type, such as Boolean or Long, are only
			// logged and left out.
			for (String key : prefMap.keySet()) {
				if (prefMap.get(key) instanceof Integer)
				{
					intDic.put(key, prefMap.get(key)); 
					
					

				}
				else if (prefMap.get(key) instanceof Float || prefMap.get(key) instanceof Double) {
					floatDic.put(key, prefMap.get(key));
					
				}
				else if (prefMap.get(key) instanceof String) {
					stringDic.put(key, prefMap.get(key));
					
				}
				else {
					Log.e("key has error Unity" + prefMap.get(key).toString());
				}
				
			}
			
			json.put("stringDic",stringDic);
			json.put("intDic",intDic);
			json.put("floatDic",floatDic);
			
			
			return json.toString();


		} catch (JSONException e) {
			e.printStackTrace();

		}
		// Reached only when building the JSON fails, so callers get an empty string rather than
		// partial JSON.
		return "";
		

		
	
}
	
}
