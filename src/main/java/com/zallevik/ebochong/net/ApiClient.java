/*
 * Sends JSON requests through Volley for four HTTP methods. Each call shows a toast when offline,
 * builds a TLS socket factory that trusts the bundled certificate, gets the queue from
 * RequestQueueManager and adds a JsonObjectRequest with no retries. Replies are parsed as UTF-8
 * JSON, and headers are rebuilt from stored session data when Volley sends the request.
 * handleResponse routes a reply by its code field to the callback, and on an authentication code
 * it may first clear login data and open LoginActivity. handleError passes transport and parse
 * failures to the callback and then shows a toast by error type, and both paths dismiss the
 * loading dialog first.
 */
package com.zallevik.ebochong.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zallevik.ebochong.activity.LoginActivity;
import com.zallevik.ebochong.fragment.PersonCenterFragment;
import com.zallevik.ebochong.utils.AppUtils;
import com.zallevik.ebochong.utils.Constants;
import com.zallevik.ebochong.utils.PreferenceStore;
import com.zallevik.ebochong.utils.RequestQueueManager;
import com.zallevik.ebochong.utils.ImageUtils;
import com.zallevik.ebochong.utils.ToastUtil;
import com.zallevik.ebochong.view.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class ApiClient {
	/**
	 * The request is only queued here and the method returns at once; the callback runs later with
	 * requestCode, so one callback can tell its calls apart.
	 */
	public static void get(final Context context, String path, JSONObject params, final JsonVolleyCallback callback, final int requestCode) {
		// Only shows a toast when offline; the request is still built and queued.
		checkNetwork(context.getApplicationContext());
		SSLSocketFactory sf = createSslSocketFactory(context.getApplicationContext());
		// createSslSocketFactory returns null if the certificate cannot be loaded, and that null
		// is passed on here.
		HurlStack hurlStack=new HurlStack(null, sf);
		RequestQueue queue = RequestQueueManager.getInstance(context.getApplicationContext(), hurlStack).getRequestQueue();
		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.GET, path,
				params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handleResponse(context, response, callback, requestCode);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handleError(context, callback, error, requestCode);
			}
		}) {
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// Replaces the default parsing so the body is read as UTF-8 whatever charset the
				// headers declare.
				return ApiClient.parseNetworkResponse(response);
			}

			@Override
			public Map<String, String> getHeaders() {
				// Volley calls this when the request is sent, so the headers reflect the stored
				// values at send time rather than at enqueue time.
				return buildHeaders(context);
			}
		};
		// Arguments are the timeout in milliseconds, zero retries and backoff multiplier 1, so a
		// timeout fails after a single attempt.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.defaultTimeout, 0, 1));
		queue.add(jsonObjRequest);
	}

	public static void post(Context context, String path, JSONObject params, final JsonVolleyCallback callback, final int requestCode) {

		checkNetwork(context.getApplicationContext());
		SSLSocketFactory sf = createSslSocketFactory(context.getApplicationContext());
		HurlStack hurlStack=new HurlStack(null, sf);
		RequestQueue queue = RequestQueueManager.getInstance(context.getApplicationContext(), hurlStack).getRequestQueue();
		// Exceptions thrown while building or queuing the request are only printed; the callback
		// is not called for them.
		try{
				JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST,path,params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					handleResponse(context, response, callback, requestCode);
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handleError(context, callback, error, requestCode);
				}
			}) {

				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
					return ApiClient.parseNetworkResponse(response);

				}

				@Override
				public Map<String, String> getHeaders() {
					return buildHeaders(context);
				}
			};
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.defaultTimeout, 0, 1));
			queue.add(jsonObjRequest);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void put(Context context, String path, JSONObject params, final JsonVolleyCallback callback, final int requestCode) {

		checkNetwork(context.getApplicationContext());
		SSLSocketFactory sf = createSslSocketFactory(context.getApplicationContext());
		HurlStack hurlStack=new HurlStack(null, sf);
		RequestQueue queue = RequestQueueManager.getInstance(context.getApplicationContext(), hurlStack).getRequestQueue();
		try{
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.PUT,path,params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					handleResponse(context, response, callback, requestCode);
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handleError(context, callback, error, requestCode);
				}
			}) {

				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
					return ApiClient.parseNetworkResponse(response);

				}

				@Override
				public Map<String, String> getHeaders() {
					return buildHeaders(context);
				}
			};
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.defaultTimeout, 0, 1));
			queue.add(jsonObjRequest);
		}catch(Exception e){
			e.printStackTrace();
		}


	}


	/**
	 * Builds a fresh map per request; imei is sent as an empty string when the phone-state
	 * permission is missing.
	 */
	private static Map<String, String> buildHeaders(Context context) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		headers.put("token", Constants.defaultText);
		headers.put("imei", getImei(context));
		// Read on every call, so a session id stored after login is sent without rebuilding the
		// request.
		headers.put("jsessionid", PreferenceStore.getInstance("login_info").getJsessionid());
		headers.put("system", android.os.Build.VERSION.RELEASE);
		headers.put("version", AppUtils.getVersionName(context));
		headers.put("cid", "1");
		headers.put("model", "1");
		return headers;
	}
	/**
	 * Builds a TLS socket factory whose trust store holds only the certificate from the bundled
	 * PEM asset, so server chains are checked against that certificate instead of the system
	 * store. Any failure is printed and null is returned.
	 */
	public static SSLSocketFactory createSslSocketFactory(Context context ) {
		SSLSocketFactory ssfFactory = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = context.getAssets().open("server_new2020.pem");
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				// The asset stream is closed even when parsing the certificate throws; a failure
				// to close is only printed.
				try {
					caInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty keystore, which must happen before an entry can
			// be set.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
			TrustManagerFactory trustManagerFactory;
			trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// No key managers are supplied, so no client certificate is presented.
			sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
			ssfFactory = sslContext.getSocketFactory();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return ssfFactory;
	}
	/**
	 * Same flow as post with the DELETE method.
	 */
	public static void delete(Context context, String path, JSONObject params, final JsonVolleyCallback callback, final int requestCode) {

		checkNetwork(context.getApplicationContext());
		SSLSocketFactory sf = createSslSocketFactory(context.getApplicationContext());
		HurlStack hurlStack=new HurlStack(null, sf);
		RequestQueue queue = RequestQueueManager.getInstance(context.getApplicationContext(), hurlStack).getRequestQueue();
		try{
				JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.DELETE,path,params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleResponse(context, response, callback, requestCode);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(context, callback, error, requestCode);
					}
				}) {

					@Override
					protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
						return ApiClient.parseNetworkResponse(response);

					}

					@Override
					public Map<String, String> getHeaders() {
						return buildHeaders(context);
					}
				};
				jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(ApiUrls.defaultTimeout, 0, 1));
				queue.add(jsonObjRequest);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	private static void handleResponse(Context context,
									   JSONObject response, final JsonVolleyCallback callback, int code) {
		// Dismissed before the null check so the dialog closes even when no callback was given.
		LoadingDialog.dismissLoading(context);
		if (callback == null) {
			return;
		}
		boolean delivered = false;
		try {
			Log.d("onResponse",":  " + response.toString());
			Log.d("callback",":  " + (callback.getClass().getSimpleName().equals(PersonCenterFragment.class.getSimpleName())));
			// Example: a reply whose code equals errorCodeAuth sends the user to LoginActivity
			// unless the caller is already there or the callback is a PersonCenterFragment; either
			// way the callback then gets onError with a null error.
			if (response.getInt(Constants.codeKey) == Constants.errorCodeAuth) {
				// An exact class match, so a subclass of PersonCenterFragment still triggers the
				// redirect.
				if (!(context instanceof LoginActivity)&&!callback.getClass().equals(PersonCenterFragment.class)) {
					clearLoginInfo(context);
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing LoginActivity in
					// the task instead of stacking another one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
				delivered = true;
				// Passes the server's code, not requestCode, so callers see the authentication
				// code here.
				callback.onError(null, response.getInt(Constants.codeKey));

			} else if (response.getInt(Constants.codeKey) == Constants.errorCodeParam){
				// getString throws if msg is absent, and since delivered is still false the
				// callback then gets a ParseError instead.
				Log.d("net_error",response.getString("msg"));
				delivered = true;
				// Passes requestCode, unlike the authentication branch.
				callback.onError(null, code);
			} else {
				delivered = true;
				callback.onSuccess(response, code);
			}
		} catch (Exception e) {
			System.out.println("request failed!");
			// A reply without a readable code gets a parse error; an exception thrown by the
			// callback itself gets no second call.
			if (!delivered) {
				callback.onError(new ParseError(e), code);
			}
		}
	}
	/**
	 * The image file name is built from the stored mobile before the store is cleared, e.g. mobile
	 * 123 gives 123.jpg; the mobile itself is kept.
	 */
	private static void clearLoginInfo(Context context) {
		PreferenceStore sharedPref = PreferenceStore
				.getInstance("login_info");
		String fileName = sharedPref.getMobile() + ".jpg";
		ImageUtils.deleteFile(Constants.imageDirPath, fileName);
		sharedPref.clearKeepingMobile();
	}
	/**
	 * Returns an empty string when READ_PHONE_STATE is not granted, so the header is still
	 * present.
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		return tm.getDeviceId();
	}
	private static void handleError(final Context context,
									final JsonVolleyCallback callback, VolleyError error,final int requestCode) {
		// As in handleResponse, the dialog is dismissed before the null checks.
		LoadingDialog.dismissLoading(context);
		if (callback == null || context == null)
			return;
		// The callback runs before the toast, so it is notified even if building the toast throws.
		callback.onError(error, requestCode);
		if (error != null ) {
			try {
				// timeouts and connection failures carry no network response
				String statusCode = error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : "";
				Log.e("log_error",""+statusCode);
				// For a ServerError with status 500 the toast reads 500 followed by the
				// server-error text; a TimeoutError usually has no response and shows the text
				// with no prefix.
				if (error instanceof TimeoutError) {
					Toast.makeText(context, statusCode + "网络连接超时，请重试", Toast.LENGTH_SHORT).show();
				} else if (error instanceof ServerError) {
					Toast.makeText(context, statusCode + "服务器异常，请稍后重试或联系客服", Toast.LENGTH_SHORT).show();
				} else if (error instanceof NetworkError) {
					Toast.makeText(context, statusCode + "网络异常，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}else if (error instanceof ParseError) {
					Toast.makeText(context, statusCode + "数据格式错误", Toast.LENGTH_SHORT).show();
				} else {
					// Any other VolleyError type shows the status prefix plus the error's own
					// message.
					Toast.makeText(context, statusCode + error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 对response进行解析
	 */
	private static Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {
			// The charset is fixed to UTF-8; an empty or non-object body makes the JSONObject
			// constructor throw, giving a ParseError that reaches handleError.
			String jsonString = new String(response.data, "UTF-8");
			JSONObject js = new JSONObject(jsonString);
			// Cache entries come from the response headers as usual.
			return Response.success(js,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (Exception je) {
			return Response.error(new ParseError(je));
		}
	}
	private static void checkNetwork(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Treats a missing active network, or one reported unavailable, as offline.
		if (info == null || (!info.isAvailable())) {
			ToastUtil.showToast(context, "网络未连接，请检查网络状态！");
		}
	}

}
