/*
 * Sends blocking HTTP POST and GET requests with Apache HttpClient and turns the UTF-8 response
 * body into a JSONObject, or returns the raw text for getWithString. Every request method builds a
 * new DefaultHttpClient with a 10-second connection timeout and treats any status other than 200
 * as failure. On failure, and on any exception, it returns the error object {ret: 1, msg: the
 * localized ERROR_NETWORD_FAILED string, httpaction: httpHelper} instead of throwing. Successful
 * bodies pass through JsonFilter before parsing, and getIdentifier looks up the message resource
 * by name in the calling Activity's package.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpHelper {
	/**
	 * Put under "httpaction" in every error object built here, which marks the object as produced
	 * locally rather than parsed from a response.
	 */
	static String httpHelper="help";
	public static JSONObject post(String url, String postStr, Activity ctx){
		try {
			HttpClient httpClient = new DefaultHttpClient(); 
			// The ten-second limit covers only opening the connection; the client is created per
			// call and never reused.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpPost httpPost = new HttpPost(url);
			StringEntity se = new StringEntity(postStr);
			httpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(se); 
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//状态码不为200时返回错误
			if (httpResponse.getStatusLine().getStatusCode() != 200){
				// Error shape shared by all four request methods: ret is 1 and msg is the
				// localized network-failure text.
				JSONObject json = new JSONObject();
				json.put("ret",1); 
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
				return json; 
			}
			//读返回数据
			Reader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8")); 
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[1000];
			// n starts at 0, so the first pass appends nothing; read then returns a count, or -1
			// at end of stream, which ends the loop. For example, a 2500-char body is read as
			// 1000, 1000 and 500 chars, followed by -1.
			for (int n = 0; n >= 0; n = in.read(buffer))
			{
				builder.append(buffer, 0, n);
			}
			String jsonStr = builder.toString();  
			// Text before the first '{' is dropped, so a prefix ahead of the JSON does not break
			// parsing.
			String jsonresult = JsonFilter(jsonStr);
			JSONTokener jsonParser = new JSONTokener(jsonresult);
			// If the body's top-level value is an array or a bare value, the cast throws
			// ClassCastException, and the catch below turns it into the error object.
			return (JSONObject)jsonParser.nextValue();
		} catch (Exception ex) {
			// Catches connection and IO errors, parse errors, the failed cast and JsonFilter's
			// exception when the body has no '{'.
			JSONObject json = new JSONObject();
			try {
				json.put("ret",1);
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
			return json;
		}
	}
	/**
	 * Same flow as post, except the body is sent as raw bytes and the status code is logged.
	 */
	public static JSONObject postByte(String url, byte[] postByte, Activity ctx){
		try {
			HttpClient httpClient = new DefaultHttpClient(); 
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpPost httpPost = new HttpPost(url);
			ByteArrayEntity se = new ByteArrayEntity(postByte);
			httpPost.setHeader("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
			httpPost.setEntity(se); 
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//状态码不为200时返回错误
			int statusCode=httpResponse.getStatusLine().getStatusCode();
			// Logged at error level for every response, including 200.
			Log.e("HttpHelper", statusCode+"");
			if (statusCode != 200){
				JSONObject json = new JSONObject();
				json.put("ret",1); 
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
				return json; 
			}
			//读返回数据
			Reader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8")); 
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[1000];
			for (int n = 0; n >= 0; n = in.read(buffer))
			{
				builder.append(buffer, 0, n);
			}
			String jsonStr = builder.toString();  
			String jsonresult = JsonFilter(jsonStr);
			JSONTokener jsonParser = new JSONTokener(jsonresult);
			return (JSONObject)jsonParser.nextValue();
		} catch (Exception ex) {
			Log.e("HttpHelper", ex.getLocalizedMessage());
			JSONObject json = new JSONObject();
			try {
				json.put("ret",1);
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
			return json;
		}
	}
	/**
	 * GET with no body; a non-200 status is logged under the tag "statusCode" before the error
	 * object is returned.
	 */
	public static JSONObject get(String url, Activity ctx){
		try {
			HttpGet httpRequest=new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int statusCode=httpResponse.getStatusLine().getStatusCode();
			//状态码不为200时返回错误
			if (statusCode != 200)
			{
				JSONObject json = new JSONObject();
				Log.e("statusCode", statusCode+"");
				json.put("ret",1);
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
				return json;
			}
			//读返回数据
			Reader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8")); 
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[1000];
			for (int n = 0; n >= 0; n = in.read(buffer))
			{
				builder.append(buffer, 0, n);
			}
			String jsonStr = builder.toString();  
			String jsonresult = JsonFilter(jsonStr);
			JSONTokener jsonParser = new JSONTokener(jsonresult);
			return (JSONObject)jsonParser.nextValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			JSONObject json = new JSONObject();
			try {
				json.put("ret",1);
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
			return json;
		}
	}
	
	/**
	 * Returns the body as-is, without JsonFilter or parsing; the error object is returned as its
	 * toString() form, so callers always receive a string.
	 */
	public static String getWithString(String url, Activity ctx){
		try {
			HttpGet httpRequest=new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int statusCode=httpResponse.getStatusLine().getStatusCode();
			//状态码不为200时返回错误
			if (statusCode != 200)
			{
				JSONObject json = new JSONObject();
				Log.e("statusCode", statusCode+"");
				json.put("ret",1);
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
				return json.toString();
			}
			//读返回数据
			Reader in = new BufferedReader(
					new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8")); 
			StringBuilder builder = new StringBuilder();
			char[] buffer = new char[1000];
			for (int n = 0; n >= 0; n = in.read(buffer))
			{
				builder.append(buffer, 0, n);
			}
			String jsonStr = builder.toString();  
			return jsonStr;
		} catch (Exception ex) {
			ex.printStackTrace();
			JSONObject json = new JSONObject();
			try {
				json.put("ret",1);
				json.put("msg",ctx.getString(getIdentifier(ctx,"ERROR_NETWORD_FAILED","string")));
				json.put("httpaction", httpHelper);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			return json.toString();
		}
	}
	
	/**
	 * Cuts everything before the first '{' and converts CRLF pairs to LF. Example:
	 * "ok{\"ret\":0}\r\n" becomes "{\"ret\":0}\n". A lone '\r' stays. With no '{', indexOf gives
	 * -1 and substring(-1) throws StringIndexOutOfBoundsException.
	 */
	public static String JsonFilter(String jsonstr){
		jsonstr=jsonstr.substring(jsonstr.indexOf("{"));//以"{"为开头的后面的json字符串
		return jsonstr.replace("\r\n", "\n");
	}
	
	/**
	 * Android's getIdentifier returns 0 when no resource with that name and type exists in the
	 * Activity's package.
	 */
	public static int getIdentifier(Activity ctx,String name,String type){
		return ctx.getApplicationContext().getResources()
					.getIdentifier(name, type, ctx.getPackageName());
	}
}
