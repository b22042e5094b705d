package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Vista previa de la cámara para QrZbarActivity: en vertical, entrega cada fotograma a previewCb
 * y enfoca con autoFocusCb. Con la cámara a null (no disponible) solo muestra la superficie vacía.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camara;
    private final Camera.PreviewCallback previewCb;
    private final Camera.AutoFocusCallback autoFocusCb;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        this.camara = camera;
        this.previewCb = previewCb;
        this.autoFocusCb = autoFocusCb;
        getHolder().addCallback(this);
        // Necesario en Android anteriores a 3.0 para la vista previa de la cámara.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camara == null) return;
        try {
            camara.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camara == null || holder.getSurface() == null) return;
        try {
            camara.stopPreview();
        } catch (Exception e) {
            //no había vista previa en marcha
        }
        try {
            camara.setDisplayOrientation(90);
            camara.setPreviewDisplay(holder);
            camara.setPreviewCallback(previewCb);
            camara.startPreview();
            camara.autoFocus(autoFocusCb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //la cámara la libera la actividad en onPause
    }
}
