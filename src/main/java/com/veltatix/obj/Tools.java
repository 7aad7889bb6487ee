/*
 * Helpers that read single fields from JSON replies and fetch a URL as text, along with the field
 * names and codes used with them. Both parsers and the fetcher turn each failure they catch into
 * an empty string instead of throwing. Callers such as MainFragment's status light therefore only
 * need to test the returned text.
 */
package com.veltatix.obj;

import android.util.Log;

import com.veltatix.recognizer.FaceRecognizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	/**
	 * Codes 0 to 10 for the int overload of extractDataFromJSON; each one selects one TAG_ name
	 * below.
	 */
	public static final int CODE_NAME=0;
	public static final int CODE_COMMENT=1;
	public static final int CODE_USER_PIC=2;
	public static final int CODE_STAR_PIC=3;
	public static final int CODE_RESULT_PIC=4;
	public static final int CODE_SCORE=5;
	public static final int CODE_SUCESS=6;
	public static final int CODE_CODE=7;
	public static final int CODE_RESULT_URL=8;
	public static final int CODE_FB_RETURN=9;
	public static final int CODE_VER=10;
	public static final String TAG_NAME="name";
	public static final String TAG_COMMENT="comment";
	public static final String TAG_USER_PIC="user_pic";
	public static final String TAG_STAR_PIC="star_pic",TAG_RESULT_PIC="result_pic";
	public static final String TAG_CODE="code";
	public static final String TAG_SCORE="score";
	public static final String TAG_SUCCESS="success";
	public static final String TAG_RESULT_URL="result_url";
	public static final String TAG_FB_RETURN="fb_return";
	public static final String FB_TOKEN="access_token";
	public static final String FB_EXPIRE="access_expires";
	public static final String PLURK_NAME="plurk_name";
	public static final String PLURK_PASS="plurk_pass";
	public static final String PLURK_REMEMBER="plurk_remember";
	public static final String TAG_VER="ver";
	public static final int RESULT_ERROR=0;
	public static final int RESULT_NO_FOUND=1;
	public static final int RESULT_FOUND=2;
	public static final String TAG="FaceRecognizer";
	
	/**
	 * Parses fulltext as a single JSON object and returns field as a string. Bad JSON or a missing
	 * field gives "". Example: ("{\"score\":\"88\"}", "score") gives "88", and ("{}", "score")
	 * gives "".
	 */
	public static String extractDataFromJSON(String fulltext,String field){
		try {
			JSONObject json = new JSONObject(fulltext);
			return  json.getString(field);
				
		} catch (JSONException e) {
			if(FaceRecognizer.debug){
				Log.e(TAG, ""+e);
			}
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * An instance method, unlike the String overload, that maps a CODE_ value to its TAG_ name,
	 * e.g. CODE_SCORE (5) reads "score". A code outside 0 to 10 returns "" after the text is
	 * parsed, so bad JSON and an unknown code look the same to the caller.
	 */
	public  String extractDataFromJSON(String fulltext,int field){
		try {
			JSONObject json = new JSONObject(fulltext);
			switch (field) {
			case CODE_NAME:
				return json.getString( TAG_NAME);
			case CODE_COMMENT:
				return  json.getString(TAG_COMMENT);
			case CODE_USER_PIC:
				return json.getString( TAG_USER_PIC);
			case CODE_STAR_PIC:
				return json.getString(TAG_STAR_PIC);
			case CODE_RESULT_PIC:
				return  json.getString(TAG_RESULT_PIC);
			case CODE_SCORE:
				return json.getString(TAG_SCORE);
			case CODE_SUCESS:
				return json.getString(TAG_SUCCESS);
			case CODE_CODE:
				return json.getString(TAG_CODE);
			case CODE_RESULT_URL:
				return json.getString(TAG_RESULT_URL);
			case CODE_FB_RETURN:
				return json.getString(TAG_FB_RETURN);
			case CODE_VER:
				return json.getString(TAG_VER);
			default:
				return "";
			}	
		} catch (JSONException e) {
			if(FaceRecognizer.debug){
				Log.e(TAG, ""+e);
			}
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Uses a default client with no timeouts set here, so it should be called off the UI thread,
	 * as MainFragment does. Returns "" on a non-200 status or any exception, and the full body
	 * otherwise.
	 */
	public static String getResponseViaHttpGet(String url){
		String result="";
		HttpGet request=new HttpGet(url);
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response=httpClient.execute(request);
			if(response.getStatusLine().getStatusCode()==200){
				result=EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
