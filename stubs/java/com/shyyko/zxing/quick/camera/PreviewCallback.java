// Replacement for zxing-quick's PreviewCallback, written from the app's calls: it passes each preview frame it gets
// (with the preview's width and height) to the CaptureHandler, which decodes it.
package com.shyyko.zxing.quick.camera;

import android.hardware.Camera;
import android.os.Handler;

public class PreviewCallback implements Camera.PreviewCallback {
    private final Handler handler;
    private final CameraManager cameraManager;

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = cameraManager.getPreviewSize();
        handler.obtainMessage(CaptureHandler.DECODE, size.width, size.height, data).sendToTarget();
    }
}
