package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView que se amplía con el gesto de pellizco (de 1x a 4x, alrededor de los dedos).
 * getCurrentZoom devuelve el factor actual: mayor que 1 es imagen ampliada.
 */
public class ZoomImageView extends ImageView {

    private static final float ZOOM_MAXIMO = 4f;
    private float zoom = 1f;
    private final ScaleGestureDetector detectorZoom;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detectorZoom = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), ZOOM_MAXIMO));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(zoom);
                setScaleY(zoom);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detectorZoom.onTouchEvent(event);
        return true;
    }

    public float getCurrentZoom() {
        return zoom;
    }
}
