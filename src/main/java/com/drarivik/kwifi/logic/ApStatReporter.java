/*
 * Reports one connection to the stat server: it posts a JSON object holding the given wid, shuser
 * and a connection count of 1 as form field c. It returns true only when the reply parses as JSON
 * with err equal to "0". Null arguments, no reply, unparseable JSON or any other err value give
 * false, and a non-zero err is logged.
 */
package com.drarivik.kwifi.logic;

import android.util.Log;

import com.drarivik.kwifi.utils.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApStatReporter {
	
	public static boolean reportConnection(String uuid, String shuser) 
	{
		if (uuid == null || shuser == null)
			return false;

		Map<String, String> params = new HashMap<String, String>();  
		JSONObject json = new JSONObject();  
		try {
			json.put("wid", uuid);
			json.put("shuser", shuser);
			json.put("connc", 1);
			
			long trfcs = 0;
			if (trfcs > 0) {
				json.put("trfcs", trfcs);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		params.put("c", json.toString());
		
		String resultPage = HttpUtils.postForm("http://203.0.113.10:80/stat/", params, "SIGN_KEY_PLACEHOLDER", 3);
		
		if(resultPage == null) {
			return false;
		}
		
		try {
			json = new JSONObject(resultPage);
			String err = json.getString("err");
			if (!err.equals("0")) {
				// 某种异常
				Log.e("KAPPageUtil", "update ap item page err,errcode:" + json.getString("err"));
				return false;
			}
			else {
				Log.d("KAPPageUtil", resultPage);
			}
		}
		catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		
		return true;
	}
}
