package com.zenvenor.library;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the game's server, all on one shared client.
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	/**
	 * The server answers with a JSON object. Any other answer, a JSON array or a body that is no
	 * JSON, comes to onFailure(int, Header[], Throwable, JSONObject) with no object.
	 */
	public static class JsonObjectResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			onFailure(statusCode, headers, new JSONException("not a JSON object"), (JSONObject) null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}
	}
}
