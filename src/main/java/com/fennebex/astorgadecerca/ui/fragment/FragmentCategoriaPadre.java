/*
 * Builds one full-page view in code from its argument Bundle: a center-cropped background image,
 * with an icon and a title stacked in a column over it. The sign of id_padre chooses where both
 * images come from: a local file through MediaManager or a URL through Picasso. A click anywhere
 * on the page broadcasts id_padre.
 */
package com.fennebex.astorgadecerca.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.squareup.picasso.Picasso;

/**
 * Una página del slider de categorías padre de ActivityPrincipal: imagen de fondo, icono y título.
 * Al pulsarla avisa a ActivityPrincipal con el broadcast local "CATEGORIA_PADRE_VIEWPAGER_CLICK".
 */
public class FragmentCategoriaPadre extends Fragment {

    /**
     * Kept empty and public because the framework recreates fragments through the no-argument
     * constructor; all data arrives through the arguments Bundle.
     */
    public FragmentCategoriaPadre() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listener can read it later. The arguments must be set before the
        // fragment is shown, since a null Bundle would fail at the first getInt.
        final Bundle args = getArguments();
        FrameLayout vista = new FrameLayout(getActivity());
        vista.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //las categorias de id negativo tienen sus imagenes en local (como en AdapterCategoriasPadre); las demas,
        //en su url, como en CategoriasFichasFiltroActivity_new
        boolean local = args.getInt("id_padre") < 0;
        ImageView fondo = new ImageView(getActivity());
        fondo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (local) {
            // The local background is requested at the screen's width and height, matching the
            // full-page frame it fills.
            fondo.setImageBitmap(MediaManager.getImage(args.getString("imagen_fondo"), getActivity(),
                    Medidas.screenWidth(getActivity()), Medidas.screenHeigtht(getActivity()), MediaManager.FILL));
        } else {
            // Picasso loads asynchronously, so the view stays blank until the download finishes.
            Picasso.with(getActivity()).load(args.getString("imagen_fondo")).into(fondo);
        }
        // Added first so it is drawn underneath, since FrameLayout stacks children in the order
        // they are added.
        vista.addView(fondo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //icono y título centrados encima
        LinearLayout centro = new LinearLayout(getActivity());
        centro.setOrientation(LinearLayout.VERTICAL);
        centro.setGravity(Gravity.CENTER);
        // Because the column fills the whole frame, Gravity.CENTER places the icon and title in
        // the middle of the page.
        vista.addView(centro, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView icono = new ImageView(getActivity());
        if (local) {
            icono.setImageBitmap(MediaManager.getImage(args.getString("icono"), getActivity()));
        } else {
            Picasso.with(getActivity()).load(args.getString("icono")).into(icono);
        }
        int tamanoIcono = Math.round(getResources().getDimension(R.dimen.tamano_icono_categoria));
        centro.addView(icono, tamanoIcono, tamanoIcono);

        TextView titulo = new TextView(getActivity());
        titulo.setTypeface(Typefaces.getTitleTypeface());
        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tamano_titulo_categoria));
        titulo.setTextColor(getResources().getColor(R.color.blanco));
        titulo.setGravity(Gravity.CENTER);
        titulo.setText(args.getString("titulo"));
        centro.addView(titulo, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        vista.setOnClickListener(v -> {
            Intent intent = new Intent("CATEGORIA_PADRE_VIEWPAGER_CLICK");
            intent.putExtra("id_padre", args.getInt("id_padre"));
            // Local broadcasts stay inside this app's process.
            LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
        });
        return vista;
    }
}
