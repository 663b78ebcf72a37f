/*
 * Forwards a single preview frame to a Handler. The message carries the camera resolution width
 * and height as arg1 and arg2 and the raw frame bytes as obj. The handler is cleared after one
 * frame, so each frame has to be requested again through requestPreviewFrame.
 */
package com.zallevik.ebochong.scan.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewFrameHandler implements Camera.PreviewCallback {

	private static final String TAG = PreviewFrameHandler.class.getName();


	private final CameraConfigurationManager configManager;


	private Handler handler;
	private int messageId;

	PreviewFrameHandler(CameraConfigurationManager configManager) {
		this.configManager = configManager;

	}

	/**
	 * 请求预览帧的时候需要设置handler和对应的message
	 */
	void setHandler(Handler preViewHandler, int message) {
		this.handler = preViewHandler;
		this.messageId = message;
	}

	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		 // The resolution is read even when no handler is waiting.
		 Camera.Size cameraResolution = configManager.getCameraResolution();

	    if (handler != null) {
	      Message message = handler.obtainMessage(messageId, cameraResolution.width,
	                                              cameraResolution.height, data);
	      message.sendToTarget();
	      // Clearing the handler makes any later frame a logged no-op until the next setHandler
	      // call.
	      handler = null;
	    } else {
	      Log.v(TAG, "no handler callback.");
	    }
	}

}
