/*
 * Receives Picasso results for a FragmentImagen and shows them in its zoomable view, using the
 * fallback drawable while loading and on failure. Each update runs at least LOAD_WAIT milliseconds
 * after the one before; earlier arrivals are posted to the main thread with the remaining delay.
 */
package com.fennebex.astorgadecerca.adapters.galeriaJHS;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.fennebex.astorgadecerca.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class ImageLoadTarget implements Target {

    final FragmentImagen fragment;
    int LOAD_WAIT = 100;
    /**
     * Time the last update ran. It starts at 0, so the first update runs at once.
     */
    long lastLoadImageTime;
    Handler mainHandler;

    ImageLoadTarget(FragmentImagen fragment)
    {
        this.fragment = fragment;
        lastLoadImageTime = 0;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        waitBetweenLoads(LOAD_WAIT, () -> fragment.imagen.setImage(ImageSource.cachedBitmap(bitmap)));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        waitBetweenLoads(LOAD_WAIT, () -> fragment.imagen.setImage(ImageSource.resource(R.drawable.no_image)));
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        waitBetweenLoads(LOAD_WAIT, () -> fragment.imagen.setImage(ImageSource.resource(R.drawable.no_image)));
    }

    private void waitBetweenLoads(int wait, Runnable r) {
        long timeFromLastLoad = System.currentTimeMillis() - lastLoadImageTime;
        // For example, with the last update at 1000 ms and a new one at 1030 ms, the new one is
        // posted to run 70 ms later.
        if (timeFromLastLoad < wait) {
            mainHandler.postDelayed(() -> waitEnd(r), wait - timeFromLastLoad);
        } else {
            waitEnd(r);
        }
    }

    private void waitEnd(Runnable r) {
        r.run();
        // Recorded after the update runs, so the spacing counts from when the view changed.
        lastLoadImageTime = System.currentTimeMillis();
    }
}
