/*
 * Wraps a single android.hardware.Camera as a process-wide singleton: getInstance returns null
 * until init runs. Calls go in order: openDriver, startPreview, then requestPreviewFrame and
 * requestAutoFocus, then stopPreview and closeDriver. The previewing flag makes frame and focus
 * requests no-ops outside a running preview. configManager is read from the camera on the first
 * open after each close, and its parameters are applied on every open.
 */
package com.zallevik.ebochong.scan.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 *         拍照功能的封装
 */
public final class CameraManager {
	private static CameraManager instance;

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}
	/**
	 * Reset by closeDriver, so the configuration is re-read each time the camera is reopened.
	 */
	private boolean initialized;
	/**
	 * Gets the CameraManager singleton instance.
	 * 
	 * @return A reference to the CameraManager singleton.
	 */
	public static CameraManager getInstance() {
		return instance;
	}
	private final PreviewFrameHandler previewCallback;
	private boolean previewing;
	private final CameraConfigurationManager configManager;
	private final AutoFocusHandler autoFocusCallback;
	private Camera camera;

	private CameraManager(Context context) {

		this.configManager = new CameraConfigurationManager(context);
		previewCallback = new PreviewFrameHandler(configManager);
		autoFocusCallback = new AutoFocusHandler();

	}

	/**
	 * auto-focus可以通过对焦完成之后给handler发送一条message
	 * <p>
	 * 对焦的时候需要调用
	 * </p>
	 */
	public void requestAutoFocus(Handler handler, int message) {
		// Ignored unless the camera is open and previewing.
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}


	/**
	 * 打开相机并设置预览界面，首次打开时根据相机参数进行初始化
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open() returns null when the device has no back-facing camera, which is
			// turned into an IOException here.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);

			// The configuration is read from the camera before applyParameters uses it.
			if (!initialized) {
				initialized = true;
				configManager.initFromCamera(camera);
			}
			configManager.applyParameters(camera);

		}
	}

	/**
	 * 获取下一帧，发送数据到handler的messageId
	 */
	public void requestPreviewFrame(Handler msg, int frameId) {
		if (camera != null && previewing) {
			previewCallback.setHandler(msg, frameId);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 打开或关闭闪光灯，通过return值来判断设备是否支持。<br/>
	 * 只设置设备支持的模式{@link Camera.Parameters#FLASH_MODE_TORCH
	 * FLASH_MODE_TORCH}或{@link Camera.Parameters#FLASH_MODE_OFF FLASH_MODE_OFF}。
	 */
	public boolean setTorch(boolean isTorchOn) {
		// Returns false when the camera is closed, reports no flash modes, or lacks the requested
		// mode. Returns true when the mode is already set or was set successfully.
		if (camera == null)
			return false;
		Camera.Parameters parameters = camera.getParameters();
		if (parameters == null)
			return false;
		List<String> modes = parameters.getSupportedFlashModes();
		// if device doesn't support torch return false
		if (null == modes || modes.size() == 0)
			return false;
		String flashMode = parameters.getFlashMode();
		if (isTorchOn) {
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode))
				return true;
			if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				return true;
			}

		} else {
			if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode))
				return true;
			if (modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				return true;
			}
		}
		return false;
	}

	/**
	 * Releases the camera without calling stopPreview and resets both flags, so the next
	 * openDriver re-initialises the configuration.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			initialized = false;
			previewing = false;
			camera = null;
		}
	}

	/**
	 * Tells the camera to stop drawing previews.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Detaching both handlers keeps late callbacks from posting messages after the preview
			// has stopped.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

}
