/*
 * Drives a flashlight through the legacy Camera API: openCamera takes the default camera, turnOn
 * puts its flash in torch mode and starts preview, turnOff reverses both, and releaseCamera frees
 * it. The camera handle and the lightOn flag are shared by all methods. openCamera must run before
 * turnOn, and releaseCamera ends each use.
 */
package com.zallevik.ebochong.utils;

import android.content.Context;
import android.hardware.Camera;
import android.widget.Toast;

/**
 * 手电筒：打开后置相机，用闪光灯的常亮模式（FLASH_MODE_TORCH）开灯
 */
@SuppressWarnings("deprecation")
public class LightController {

    private Context context;
    private Camera camera;
    private boolean lightOn;

    public LightController(Context context) {
        this.context = context;
    }

    /**
     * 打开相机。设备没有相机、相机被占用或没有相机权限时 camera 为空，开灯时提示
     */
    public void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    public void turnOn() {
        if (camera == null) {
            Toast.makeText(context, "未检测到可用的相机，无法打开手电筒", Toast.LENGTH_SHORT).show();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Devices without a flash can return null here. A null list and a list lacking torch mode
        // both end with a toast, and lightOn stays false.
        if (parameters.getSupportedFlashModes() == null
                || !parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            Toast.makeText(context, "该设备没有闪光灯", Toast.LENGTH_SHORT).show();
            return;
        }
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        // The parameters are applied before preview starts, and lightOn is set only after both
        // steps.
        camera.setParameters(parameters);
        camera.startPreview();
        lightOn = true;
    }

    public void turnOff() {
        if (camera == null || !lightOn) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.stopPreview();
        lightOn = false;
    }

    public boolean isLightOn() {
        return lightOn;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // lightOn is reset even when no camera was held, so isLightOn is false after any release.
        lightOn = false;
    }
}
