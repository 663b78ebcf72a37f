package com.zallevik.ebochong.net;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Result of one OssUploader upload. The int is the tag the caller passed to the upload call.
 */
public interface OssUploadCallback {
	void onSuccess(PutObjectRequest request, PutObjectResult result, int tag);

	void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException, int tag);
}
