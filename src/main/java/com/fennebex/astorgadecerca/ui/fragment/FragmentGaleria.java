/*
 * Shows one item's image at the screen width and a 16:9 ratio, and opens GaleriaJHS for that item
 * when the image is tapped. The image path, the item id and the gallery id come from the arguments
 * Bundle.
 */
package com.fennebex.astorgadecerca.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.activitys.GaleriaJHS;
import com.fennebex.astorgadecerca.util.Medidas;
import com.squareup.picasso.Picasso;

/**
 * Primera página de la cabecera de DetallesFichaActivity_new: la imagen de la ficha. Al pulsarla
 * se abre la galería de la ficha en GaleriaJHS.
 */
public class FragmentGaleria extends Fragment {

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public FragmentGaleria() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        ImageView imagen = new ImageView(getActivity());
        imagen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //como la cabecera de DetallesFichaActivity: ancho de pantalla en 16:9, recortada al centro
        int ancho = Medidas.screenWidth(getActivity());
        // A null path loads the no_image drawable instead. On a 1080-pixel-wide screen the image
        // is resized to 1080 by 607, because 1080 * 360 / 640 truncates 607.5.
        String path = args.getString("imagen");
        (path != null ? Picasso.with(getActivity()).load(path) : Picasso.with(getActivity()).load(R.drawable.no_image))
                .noFade().resize(ancho, ancho * 360 / 640).centerCrop()
                .placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imagen);

        imagen.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), GaleriaJHS.class);
            Bundle bundle = new Bundle();
            // The same id_ficha is sent under two keys, id_ficha_atras and
            // GaleriaJHS.ID_FICHA_TAG.
            bundle.putInt("id_ficha_atras", args.getInt("id_ficha"));
            bundle.putInt(GaleriaJHS.ID_FICHA_TAG, args.getInt("id_ficha"));
            bundle.putInt(GaleriaJHS.ID_GALERIA_TAG, args.getInt("id_galeria"));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        return imagen;
    }
}
