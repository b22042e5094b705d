// Replacement for zxing-quick's CameraPreviewView, written from the app's calls: the SurfaceView the camera preview
// is shown on; once its surface is ready it has the CameraManager start the preview there.
package com.shyyko.zxing.quick.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.shyyko.zxing.quick.camera.CameraManager;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private CameraManager cameraManager;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /** Called after surfaceCreated and on every change of size: (re)starts the preview on this surface. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cameraManager != null) {
            cameraManager.startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (cameraManager != null) {
            cameraManager.release();
        }
    }
}
