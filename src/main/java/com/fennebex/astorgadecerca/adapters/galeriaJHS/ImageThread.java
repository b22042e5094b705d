/*
 * Starts loading one thumbnail for GaleriaAdapter. It records the requested position per holder,
 * then run posts to the main thread, where the load only goes ahead if the holder has not since
 * been asked for another position. Picasso then loads the path into the holder's view with the
 * fallback placeholder and an ImageLoadCallback.
 */
package com.fennebex.astorgadecerca.adapters.galeriaJHS;

import android.os.Handler;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Medidas;
import com.squareup.picasso.Picasso;

class ImageThread extends Thread {

    // Position most recently requested for each holder; older requests are skipped.
    private static final Map<GaleriaAdapter.ViewHolder, Integer> ULTIMA_POSICION =
            Collections.synchronizedMap(new WeakHashMap<>());

    final GaleriaAdapter adapter;
    final int position;
    final GaleriaAdapter.ViewHolder holder;

    ImageThread(GaleriaAdapter adapter, int position, GaleriaAdapter.ViewHolder holder)
    {
        super();
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        // The map is synchronized because this put and the read in run's posted block can happen
        // on different threads, and its weak keys let unused holders drop out.
        ULTIMA_POSICION.put(holder, position);
    }

    @Override
    public void run() {
        int tamanyoReal = (int) Math.ceil(adapter.getContext().getResources().getDimension(R.dimen.tamano_imagen_mini_galeria));
        Math.round((tamanyoReal / (((float) Medidas.screenHeigtht(adapter.ac)) / ((float) Medidas.screenWidth(adapter.getContext())))));

        new Handler(adapter.getContext().getMainLooper()).post(() -> {
            // A missing entry gives null, which also fails the check and skips the load.
            if (!Integer.valueOf(position).equals(ULTIMA_POSICION.get(holder))) return;
            String imagePath = adapter.getItem(position);
            // A null or empty path is replaced by a fixed non-empty string, so Picasso is never
            // handed an empty path.
            Picasso.with(adapter.getContext()).load(imagePath == null || imagePath.length() == 0 ? "yeah" : imagePath).noFade().placeholder(R.drawable.no_image).into(holder.imagen, new ImageLoadCallback(this, holder));
        });
    }
}
