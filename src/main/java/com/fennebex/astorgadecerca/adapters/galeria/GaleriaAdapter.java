/*
 * Shows image paths as thumbnails in a horizontal strip and marks one as selected. getView reuses
 * row views through a holder and gives each row its position as view id. It paints the inner frame
 * white for the selected index and black otherwise, then starts a background thread per call that
 * loads a scaled bitmap through MediaManager and posts it to the main thread. selectItem moves the
 * highlight by finding rows by that id, so both methods rely on ids matching positions.
 */
package com.fennebex.astorgadecerca.adapters.galeria;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;

import java.lang.ref.SoftReference;
import java.util.List;

public class GaleriaAdapter extends ArrayAdapter<String> {

    /**
     * Index that getView paints white; it starts at the first item.
     */
    private int indiceSelec = 0;
    /**
     * Soft reference to the row currently painted white, so selectItem can repaint it black
     * without keeping the view alive.
     */
    private SoftReference<View> itemSeleccionado;
    private Activity context;

    public GaleriaAdapter(@NonNull Activity context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        this.context = context;
        itemSeleccionado = new SoftReference<>(null);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.imagen_lista_galeria, null);
            holder = new ViewHolder();
            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clearing the recycled image stops the previous row's picture from showing until the
            // new bitmap arrives.
            holder.imagen.setImageDrawable(null);
        }

        // The id equals the position so selectItem can find this row with findViewById.
        convertView.setId(position);

        // The layout is cast as a FrameLayout whose first child is a FrameLayout; that inner
        // frame's background is the highlight.
        if (position == indiceSelec) {
            ((FrameLayout) ((FrameLayout) convertView).getChildAt(0)).setBackgroundColor(Color.rgb(255, 255, 255));
            itemSeleccionado = new SoftReference<>(convertView);
        } else {
            ((FrameLayout) ((FrameLayout) convertView).getChildAt(0)).setBackgroundColor(Color.rgb(0, 0, 0));
        }

        int tamanyoReal = (int) Math.ceil(getContext().getResources().getDimension(R.dimen.tamano_imagen_mini_galeria));
        // Width is the thumbnail size scaled by screen width over height. For example, a 100 px
        // size on a 1080 x 1920 screen gives 100 / (1920 / 1080) = 56.25, rounded to 56.
        int y = Math.round((tamanyoReal / (((float) Medidas.screenHeigtht(context)) / ((float) Medidas.screenWidth(getContext())))));

        holder.imagen.getLayoutParams().width = y;
        setImagen(position, holder);

        return convertView;
    }

    private void setImagen(final int position, final ViewHolder holder) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                int tamanyoReal = (int) Math.ceil(getContext().getResources().getDimension(R.dimen.tamano_imagen_mini_galeria));
                int y = Math.round((tamanyoReal / (((float) Medidas.screenHeigtht(context)) / ((float) Medidas.screenWidth(getContext())))));
                // The bitmap is fetched off the main thread; only the posted block touches the
                // view.
                final Bitmap bmp = MediaManager.getImage(getItem(position), getContext(), y, tamanyoReal, 3);

                // Only the position most recently asked for this holder is shown.
                new Handler(getContext().getMainLooper()).post(() -> {
                    if (holder.imagen.getTag().equals(position)) holder.imagen.setImageBitmap(bmp);
                });
            }
        };
        // The tag is set before the thread starts, so a later getView on the same holder
        // overwrites it and this thread's bitmap is dropped.
        holder.imagen.setTag(position);
        thread.start();

    }

    private class ViewHolder {
        ImageView imagen;
    }

    /**
     * Repaints the previous row black if it is still referenced and records the new index for
     * later getView calls. The new row is painted white only if a row with that id is currently
     * inside almacen; otherwise getView paints it when it is next built.
     */
    public void selectItem(int position, ListViewHorizontal almacen) {
        View item = almacen.findViewById(position);

        if (itemSeleccionado.get() != null) {
            ((FrameLayout) ((FrameLayout) itemSeleccionado.get()).getChildAt(0)).setBackgroundColor(Color.rgb(0, 0, 0));
        }

        indiceSelec = position;

        if (item != null) {
            ((FrameLayout) ((FrameLayout) item).getChildAt(0)).setBackgroundColor(Color.rgb(255, 255, 255));
            itemSeleccionado = new SoftReference<>(item);
        }
    }
}
