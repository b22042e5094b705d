/*
 * Supplies one FragmentImagen page per image path to a PagerGaleria and ties zooming to paging.
 * When a page reports zoom above 1, it is remembered and paging is turned off; zoom at or below 1
 * turns paging back on. When the pager is moved through its two-argument setCurrentItem, a
 * remembered page is reset to zoom 1 and forgotten, and paging is re-enabled.
 */
package com.fennebex.astorgadecerca.adapters.galeriaJHS;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fennebex.astorgadecerca.Config;

import java.lang.ref.SoftReference;
import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {

    private List<String> pathsDeImagenes;
    private PagerGaleria galeria;

    public PageAdapter(FragmentManager fragmentManager, List<String> paths, PagerGaleria galeria) {
        super(fragmentManager);
        this.pathsDeImagenes = paths;
        this.galeria = galeria;
        // Both null checks matter: the field starts null, and the soft reference may have been
        // cleared.
        galeria.setPageSetListener(id -> {
            if (zoomedFragment != null && zoomedFragment.get() != null) {
                zoomedFragment.get().setZoom(1);
                zoomedFragment = new SoftReference<>(null);
                this.galeria.setPageEnabled(true);
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        if (pathsDeImagenes != null) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so the id and zoom listener are set once per created page.
            FragmentImagen imagen = new FragmentImagen(pathsDeImagenes.get(position), Config.actividadActual);
            imagen.setId(position);
            imagen.setOnZoomListener(imageView -> {
                if(imageView.getCurrentZoom() > 1f) {
                    zoomedFragment = new SoftReference<>(imagen);
                    this.galeria.setPageEnabled(false);
                    imagen.setDragEnabled(true);
                } else {
                    this.galeria.setPageEnabled(true);
                    imagen.setDragEnabled(false);
                }
            });
            return imagen;
        }
        return null;
    }

    public FragmentImagen getItemImagen(int position) {
        if (pathsDeImagenes != null) {
            // Unlike getItem, this returns a fragment with no id or zoom listener set.
            FragmentImagen imagen = new FragmentImagen(pathsDeImagenes.get(position), Config.actividadActual);
            return imagen;
        }
        return null;
    }

    /**
     * Null until the first zoom above 1, and reset to an empty reference after each page change.
     */
    private SoftReference<FragmentImagen> zoomedFragment;

    @Override
    public int getCount() {
        if (pathsDeImagenes != null) {
            return pathsDeImagenes.size();
        } else return 0;
    }

    public String getData(int position) {
        return pathsDeImagenes.get(position);
    }

}
