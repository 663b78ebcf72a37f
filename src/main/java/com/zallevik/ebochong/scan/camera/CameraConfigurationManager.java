package com.zallevik.ebochong.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Reads the camera's preview sizes once per open, picks the one closest to the screen, and applies
 * it together with auto-focus and a display rotation that matches the screen.
 */
final class CameraConfigurationManager {
	private static final String TAG = CameraConfigurationManager.class.getName();

	private final Context context;
	private Camera.Size cameraResolution;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	/**
	 * Chooses the preview size whose shape and area are closest to the screen's, comparing in
	 * landscape since camera sizes are landscape.
	 */
	void initFromCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Point screen = new Point();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getSize(screen);
		int screenLong = Math.max(screen.x, screen.y);
		int screenShort = Math.min(screen.x, screen.y);

		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size best = parameters.getPreviewSize();
		if (sizes != null && screenShort > 0) {
			float screenRatio = (float) screenLong / screenShort;
			float bestScore = Float.MAX_VALUE;
			for (Camera.Size size : sizes) {
				int sizeLong = Math.max(size.width, size.height);
				int sizeShort = Math.min(size.width, size.height);
				float ratioDiff = Math.abs((float) sizeLong / sizeShort - screenRatio);
				float areaDiff = Math.abs((float) sizeLong * sizeShort / ((float) screenLong * screenShort) - 1f);
				float score = ratioDiff * 4 + areaDiff;
				if (score < bestScore) {
					bestScore = score;
					best = size;
				}
			}
		}
		cameraResolution = best;
		Log.v(TAG, "Preview size: " + best.width + "x" + best.height);
	}

	/**
	 * Sets the chosen preview size, auto focus when supported, and the display rotation of the
	 * back camera.
	 */
	void applyParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		if (cameraResolution != null) {
			parameters.setPreviewSize(cameraResolution.width, cameraResolution.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(getDisplayOrientation());
	}

	Camera.Size getCameraResolution() {
		return cameraResolution;
	}

	private int getDisplayOrientation() {
		// Camera.open() opens the first back-facing camera
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
		}
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int degrees = 0;
		switch (display.getRotation()) {
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
