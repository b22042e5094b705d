/*
 * Lays out gallery thumbnails as square cells a third of the screen wide and keeps one cell
 * highlighted. getView reuses rows through a holder, uses the position as the row's view id, and
 * paints the inner frame white for the selected index and black otherwise. It then hands image
 * loading to an ImageThread. selectItem moves the highlight by finding rows through those ids.
 */
package com.fennebex.astorgadecerca.adapters.galeriaJHS;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;
import com.fennebex.astorgadecerca.util.Medidas;

import java.lang.ref.SoftReference;
import java.util.List;

public class GaleriaAdapter extends ArrayAdapter<String> {

    private int indiceSelec = 0;
    private SoftReference<View> itemSeleccionado = new SoftReference<>(null);
    /**
     * Activity from which ImageThread reads the screen height.
     */
    Activity ac;

    public GaleriaAdapter(@NonNull Activity context, @LayoutRes int resource, @NonNull List<String> objects, Activity ac) {
        super(context, resource, objects);
        this.ac = ac;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.imagen_lista_galeria_jhs, null);
            holder = new ViewHolder();
            holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clears the recycled image so the old picture is not shown while the new one loads.
            holder.imagen.setImageDrawable(null);
        }

        // Cells are square: a 1080 px screen width gives 360 x 360 under integer division.
        AbsListView.LayoutParams paramsHolder = new AbsListView.LayoutParams(Medidas.screenWidth(getContext()) / 3, Medidas.screenWidth(getContext()) / 3);
        convertView.setLayoutParams(paramsHolder);
        convertView.setId(position);

        if (position == indiceSelec) {
            ((FrameLayout) ((FrameLayout) convertView).getChildAt(0)).setBackgroundColor(Color.rgb(255, 255, 255));
            itemSeleccionado = new SoftReference<>(convertView);
        } else {
            ((FrameLayout) ((FrameLayout) convertView).getChildAt(0)).setBackgroundColor(Color.rgb(0, 0, 0));
        }

        // The image spans the cell's full width.
        holder.imagen.getLayoutParams().width = paramsHolder.width;
        setImagen(position, holder);

        return convertView;
    }

    private void setImagen(final int position, final ViewHolder holder) {
        // The ImageThread constructor records this position for the holder on the calling thread
        // before the thread starts, so the latest getView for a holder decides what it shows.
        ImageThread it = new ImageThread(this, position, holder);
        it.start();
    }

    class ViewHolder {
        ImageView imagen;
    }

    /**
     * Repaints the previous row black, records position for later getView calls, and paints the
     * new row white only if a row with that id is currently inside almacen.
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
