/*
 * Pages through help screens described by PaginaAyuda. Each page is inflated fresh; its three
 * texts and four images are shown when present and hidden when null, and the title is always set.
 * The page count is the size passed in, not the list length, so size must not exceed
 * textos.size(), or get(position) throws when that page is built.
 */
package com.fennebex.astorgadecerca.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.PaginaAyuda;
import com.fennebex.astorgadecerca.util.Typefaces;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    Context act;
    /**
     * This value alone decides how many pages the pager asks for.
     */
    int size;
    View layout;
    ArrayList<PaginaAyuda> textos;

    /**
     * These fields are overwritten by every instantiateItem call, so they hold only the views of
     * the page built last.
     */
    TextView texto_1,texto_2,texto_3;
    TextView titulo;
    ImageView imagen_1,imagen_2_1,imagen_2_2,imagen_3;
    Button click;


    public ViewPagerAdapter(Context act, int size,ArrayList<PaginaAyuda> textos) {
        this.size = size;
        this.act = act;
        this.textos = textos;
    }

    @Override
    public int getCount() {
        return size;
    }

    /**
     * Works because instantiateItem returns the page view itself as its key, so an identity check
     * is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    /**
     * Uses the overload that takes a View container and casts it to ViewPager.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.pages, null);
        texto_1=(TextView)layout.findViewById(R.id.text_manual_1);
        texto_2=(TextView)layout.findViewById(R.id.text_manual_2);
        texto_3=(TextView)layout.findViewById(R.id.text_manual_3);
        titulo=(TextView)layout.findViewById(R.id.tit_manual);

        imagen_1=(ImageView)layout.findViewById(R.id.img_manual_1);
        imagen_2_1=(ImageView)layout.findViewById(R.id.img_manual_2_1);
        imagen_2_2=(ImageView)layout.findViewById(R.id.img_manual_2_2);
        imagen_3=(ImageView)layout.findViewById(R.id.img_manual_3);

        // Missing texts are hidden rather than left empty. The subpixel flag is ORed in so the
        // view's existing paint flags are kept.
        if(textos.get(position).getTexto1()!=null) {
            texto_1.setText(textos.get(position).getTexto1());
            texto_1.setTypeface(Typefaces.getNormalTypeface());
            texto_1.setPaintFlags(texto_1.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }else{
            texto_1.setVisibility(View.GONE);
        }
        if(textos.get(position).getTexto2()!=null) {
            texto_2.setText(textos.get(position).getTexto2());
            texto_2.setTypeface(Typefaces.getNormalTypeface());
            texto_2.setPaintFlags(texto_2.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }else{
            texto_2.setVisibility(View.GONE);
        }
        if(textos.get(position).getTexto3()!=null) {
            texto_3.setText(textos.get(position).getTexto3());
            texto_3.setTypeface(Typefaces.getNormalTypeface());
            texto_3.setPaintFlags(texto_3.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }else{
            texto_3.setVisibility(View.GONE);
        }
        titulo.setText(textos.get(position).getTitulo());
        titulo.setTypeface(Typefaces.getTitleTypeface());
        titulo.setPaintFlags(titulo.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        // Each image slot is filled independently, so a page can show any combination of the four.
        if(textos.get(position).getImagen_1()!=null) {
            imagen_1.setImageDrawable(textos.get(position).getImagen_1());
        }else {
            imagen_1.setVisibility(View.GONE);
        }
        if(textos.get(position).getImagen_2_1()!=null) {
            imagen_2_1.setImageDrawable(textos.get(position).getImagen_2_1());
        }else {
            imagen_2_1.setVisibility(View.GONE);
        }
        if(textos.get(position).getImagen_2_2()!=null) {
            imagen_2_2.setImageDrawable(textos.get(position).getImagen_2_2());
        }else {
            imagen_2_2.setVisibility(View.GONE);
        }
        if(textos.get(position).getImagen_3()!=null) {
            imagen_3.setImageDrawable(textos.get(position).getImagen_3());
        }else {
            imagen_3.setVisibility(View.GONE);
        }

        ((ViewPager) container).addView(layout, 0);

        return layout;
    }

    /**
     * Removes the view that instantiateItem returned for this position.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);

    }

    /**
     * Returning null means the pager saves no adapter state.
     */
    @Override
    public Parcelable saveState() {

        return null;
    }
}
