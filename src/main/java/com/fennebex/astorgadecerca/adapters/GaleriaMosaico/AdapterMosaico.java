/*
 * Fills a three-column mosaic grid from a list of image addresses. Each getView inflates a fresh
 * tile, sizes it from the screen width and a margin dimension, and has Picasso fetch, resize and
 * center-crop the image into it, with a fallback drawable shown meanwhile. Any error while setting
 * up a tile is logged and the tile is still returned.
 */
package com.fennebex.astorgadecerca.adapters.GaleriaMosaico;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.Medidas;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterMosaico extends BaseAdapter {

    private ArrayList<String> items;
    private Context context;

    public AdapterMosaico(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vista = LayoutInflater.from(context).inflate(R.layout.item_mosaico, null);
        try {
            // Width is a third of the screen minus twice the margin, and height is a plain third.
            // With a 1080 px screen and an 8 px margin: 1080 / 3 = 360, and 360 - 16 = 344, so the
            // tile is 344 x 360; the cast truncates the float.
            vista.setLayoutParams(new AbsListView.LayoutParams((int) ( (Medidas.screenWidth(context) / 3) - (context.getResources().getDimension(R.dimen.margen_boton_menu_ficha) * 2)), Medidas.screenWidth(context) / 3));
            ImageView imagen = (ImageView) vista.findViewById(R.id.img_item_mosaico);
            imagen.setBackgroundColor(Color.RED);
            // Resizing to the tile's own size before centerCrop keeps the bitmap no larger than
            // the tile.
            Picasso.with(context).load(items.get(position)).noFade().resize((int) ((Medidas.screenWidth(context) / 3) - (context.getResources().getDimension(R.dimen.margen_boton_menu_ficha) * 2)), Medidas.screenWidth(context) / 3).centerCrop().placeholder(R.drawable.no_image).into(imagen);
        } catch (Exception e) {
            Log.e("AdapterMosaico", "Could not set up tile at position " + position, e);
        }
        return vista;
    }
}
