// Replacement for zxing-quick's BoundingView, written from the app's calls: a View drawn over the camera preview
// that outlines the square where the user should hold the code, once it has a CameraManager.
package com.shyyko.zxing.quick.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.shyyko.zxing.quick.camera.CameraManager;

public class BoundingView extends View {
    private final Paint paint = new Paint();
    private CameraManager cameraManager;

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        float side = Math.min(getWidth(), getHeight()) * 2 / 3f;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
