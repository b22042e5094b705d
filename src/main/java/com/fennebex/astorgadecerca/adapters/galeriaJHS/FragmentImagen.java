/*
 * Shows one gallery image in a zoomable SubsamplingScaleImageView. The path comes through the
 * two-argument constructor or, after the system recreates the page, from the saved state.
 * onCreateView builds the view and starts a Picasso load into an ImageLoadTarget, which writes the
 * result into the imagen field. An out-of-memory error during the load triggers timed retries on a
 * thread, and any other exception loads the fallback drawable instead. setZoom and setId act on
 * the view once it exists.
 */
package com.fennebex.astorgadecerca.adapters.galeriaJHS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.ZoomImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FragmentImagen extends Fragment {

    /**
     * Written by onCreateView and read by the ImageLoadTarget callbacks, so it must exist before
     * any load starts.
     */
    SubsamplingScaleImageView imagen;
    private static final String PATH_TAG = "imagen_path";
    private String imagePath;
    private Context context;
    private int id;
    private OnZoomListener onZoomListener;
    /**
     * Picasso holds targets weakly, so keeping this one in a field keeps its callbacks alive as
     * long as the fragment.
     */
    private Target imageLoadTarget = new ImageLoadTarget(this);

    public FragmentImagen() {
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // After a state restore, this asks Picasso again for the same path into the same
            // target.
            Picasso.with(context).load(imagePath).noFade().into(imageLoadTarget);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the path lets onCreateView recover it when the fragment is recreated through the
        // empty constructor.
        outState.putString(PATH_TAG, imagePath);
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("ValidFragment")
    public FragmentImagen(String path, Context context) {
        imagePath = path;
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page that the system rebuilds comes through the empty constructor: its path is read
        // back from the saved state, and its activity is the context.
        if (savedInstanceState != null)
            imagePath = savedInstanceState.getString(PATH_TAG);
        if (context == null)
            context = getActivity();

        // Created before cargarImagen because the target's callbacks set the image on this field.
        imagen = new SubsamplingScaleImageView(getActivity());
        imagen.setMinimumScaleType(1);
        cargarImagen(imagePath, getActivity(), imagen);
        // Applies an id that was given through setId before the view existed.
        imagen.setId(id);

        return imagen;
    }

    public void cargarImagen(final String path, final Activity ac, SubsamplingScaleImageView target) {
        try {

            Picasso.with(context).load(path).noFade().into(imageLoadTarget);

        } catch (OutOfMemoryError e) {
            // Retry up to 5 times, waiting between attempts
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // The loop ends at the first call that returns without OutOfMemoryError, which
                    // pushes intentos past 5, or after five failed calls, with a 500 ms sleep
                    // after each failure.
                    int intentos = 0;
                    while (intentos < 5) {
                        try {
                            Picasso.with(context).load(path).noFade().into(imageLoadTarget);

                            intentos = 6;
                        } catch (OutOfMemoryError oom) {
                            intentos++;
                            try {
                                sleep(500);
                            } catch (InterruptedException interrupted) {

                            }
                        }
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            // Any other exception loads the fallback drawable through the same target, so it still
            // goes through ImageLoadTarget's spacing.
            Picasso.with(context).load(R.drawable.no_image).noFade().into(imageLoadTarget);
        }
    }

    public void setOnZoomListener(OnZoomListener listener) {
        onZoomListener = listener;
    }

    public interface OnZoomListener {
        void onZoom(ZoomImageView zoomImageView);
    }

    public boolean isDragEnabled() {
        return true;
    }

    public void setZoom(float zoom) {
        if (imagen != null) {
            // The scale passed is the requested zoom divided by the current scale, kept on the
            // current center; asking for 1 at scale 2 passes 0.5.
            imagen.setScaleAndCenter(zoom / imagen.getScale(), imagen.getCenter());
        }
    }

    public void setId(int id) {
        if (imagen != null)
            imagen.setId(id);
        // Kept so that onCreateView can apply it when the view is created later.
        this.id = id;
    }

    public void setDragEnabled(boolean dragEnabled) {
    }

}
