// Replacement for zxing-quick's CameraManager, written from the app's calls: it opens the device camera
// (android.hardware.Camera) when the preview surface is there, and hands one preview frame at a time to the
// callback asked for with requestNextFrame (kept until the preview runs, if it is asked for earlier).
package com.shyyko.zxing.quick.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    private Camera camera;
    private boolean previewing;
    private Camera.PreviewCallback nextFrameCallback;

    /** Called by CameraPreviewView once its surface is ready: opens the camera and starts the preview on it. */
    public void startPreview(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            release();
            return;
        }
        camera.startPreview();
        previewing = true;
        if (nextFrameCallback != null) {
            camera.setOneShotPreviewCallback(nextFrameCallback);
            nextFrameCallback = null;
        }
    }

    public void requestNextFrame(Camera.PreviewCallback callback) {
        if (previewing) {
            camera.setOneShotPreviewCallback(callback);
        } else {
            nextFrameCallback = callback;
        }
    }

    Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    public void focus() {
        if (previewing) {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        }
    }

    public void release() {
        if (camera != null) {
            if (previewing) {
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            }
            camera.release();
            camera = null;
        }
        previewing = false;
    }
}
