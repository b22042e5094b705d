/*
 * Picasso callback that puts the fallback drawable into a thumbnail when its load fails and does
 * nothing on success.
 */
package com.fennebex.astorgadecerca.adapters.galeriaJHS;

import com.fennebex.astorgadecerca.R;
import com.squareup.picasso.Callback;

class ImageLoadCallback implements Callback {

    final ImageThread thread;
    final GaleriaAdapter.ViewHolder holder;
    ImageLoadCallback(ImageThread thread, GaleriaAdapter.ViewHolder holder) {
        this.thread = thread;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {
        // The context is reached through the thread's adapter.
        holder.imagen.setImageDrawable(thread.adapter.getContext().getResources().getDrawable(R.drawable.no_image));
    }
}
