package com.zallevik.ebochong.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Result of an ApiClient request. The int is the request code the caller passed to ApiClient, or
 * on an auth failure the server's error code.
 */
public interface JsonVolleyCallback {
	void onSuccess(JSONObject response, int requestCode);

	void onError(VolleyError error, int requestCode);
}
