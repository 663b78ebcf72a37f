/*
 * Sends a local file to the object store with a plain HTTP PUT on a new thread and reports back on
 * the main thread. upload validates the file on the caller's thread, then the worker calls put and
 * turns its outcome into either a result or one of two exceptions. It posts the matching callback
 * through a shared main-looper handler. A null callback still uploads but reports nothing.
 */
package com.zallevik.ebochong.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads a local file to the object storage. The storage is the operator server's object store
 * at ApiUrls.server + "/oss/", so an object is stored and later read at getObjectUrl(objectKey).
 * The upload runs on its own thread; the callback (if any) is told on the main thread.
 */
public class OssUploader {

	/**
	 * Created once at class load on the main looper, so workers on any thread can post callbacks
	 * that run on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static String getObjectUrl(String objectKey) {
		// The key is appended without encoding: key a/b.jpg gives ApiUrls.server + "/oss/a/b.jpg".
		return ApiUrls.server + "/oss/" + objectKey;
	}

	/**
	 * Throws FileNotFoundException at once when filePath is not a readable file; any later
	 * failure reaches callback.onFailure.
	 */
	public static void upload(Context context, String bucketName, String objectKey, String filePath,
							  final OssUploadCallback callback, final int tag) throws IOException {
		final File file = new File(filePath);
		// Checked before the thread starts, so a missing, unreadable or directory path fails
		// synchronously and no callback fires.
		if (!file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(filePath);
		}
		final PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, filePath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				PutObjectResult result = null;
				ClientException clientException = null;
				ServiceException serviceException = null;
				try {
					result = put(request, file);
				} catch (ServiceException e) {
					serviceException = e;
				} catch (IOException e) {
					// IO errors are wrapped, so whenever onFailure is called exactly one of the
					// two exceptions is non-null.
					clientException = new ClientException(e);
				}
				if (callback == null) {
					return;
				}
				// Final copies let the posted Runnable read the outcome.
				final PutObjectResult r = result;
				final ClientException ce = clientException;
				final ServiceException se = serviceException;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (r != null) {
							callback.onSuccess(request, r, tag);
						} else {
							callback.onFailure(request, ce, se, tag);
						}
					}
				});
			}
		}).start();
	}

	public static void uploadFile(Context context, String bucketName, String objectKey, String filePath,
								  OssUploadCallback callback, int tag) throws IOException {
		upload(context, bucketName, objectKey, filePath, callback, tag);
	}

	private static PutObjectResult put(PutObjectRequest request, File file) throws IOException, ServiceException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getObjectUrl(request.getObjectKey())).openConnection();
		try {
			conn.setConnectTimeout(ApiUrls.defaultTimeout);
			conn.setReadTimeout(ApiUrls.defaultTimeout);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Streams the body without buffering it whole; the bytes written must equal the length
			// read here, or the write fails with an IOException.
			conn.setFixedLengthStreamingMode(file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.flush();
			} finally {
				in.close();
				out.close();
			}
			int status = conn.getResponseCode();
			String requestId = conn.getHeaderField("x-oss-request-id");
			// Any status outside 200 to 299 becomes a ServiceException carrying the status, the
			// response message and the request id header, so the caller receives it through
			// onFailure.
			if (status < 200 || status >= 300) {
				String message = conn.getResponseMessage();
				throw new ServiceException(status, message, String.valueOf(status), requestId, conn.getURL().getHost(), message);
			}
			PutObjectResult result = new PutObjectResult();
			result.setStatusCode(status);
			result.setRequestId(requestId);
			result.setETag(conn.getHeaderField("ETag"));
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				// getHeaderFields holds the status line under a null key, which is skipped, and a
				// header with several values keeps only its first.
				if (entry.getKey() != null && !entry.getValue().isEmpty()) {
					headers.put(entry.getKey(), entry.getValue().get(0));
				}
			}
			result.setResponseHeader(headers);
			return result;
		} finally {
			// Runs on success and failure alike, releasing the connection.
			conn.disconnect();
		}
	}
}
