package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one image off the UI thread and sets it on the ImageView only if that view still exists
 * when loading ends.
 */
public class AsyncImageLoader extends AsyncTask<String, Void, Drawable> {

	//La referencia debe ser débil para permitir la recolección automática de memoria.
	private final WeakReference<ImageView> imageViewReference;

	//URL de la imagen
	private String data=null;

	public AsyncImageLoader(ImageView imageView) {
		//Vincular el objeto ImageView a un WeakReference. El recolector de basura no recogerá el objeto
		//referenciado mientras esta tarea mantenga una referencia al mismo.
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Drawable doInBackground(String... params) {
		if(imageViewReference!=null){
			ImageView imageView = imageViewReference.get();
			// If the view was collected before the task ran, nothing is loaded and null is
			// returned.
			if(imageView!=null){
				data = params[0];
				return new BitmapDrawable(imageView.getContext().getResources(),MediaManager.getImage(data, imageView.getContext()));
			}else{
				return null;
			}
		}else{
			return null;
		}
	}

	//Una vez completa la carga de la imagen, manejadora de la imagen de la instancia ImageView disponible
	@Override
	protected void onPostExecute(Drawable drawable) {
		if(imageViewReference!=null){
			// A null result means the view was gone, so the current image is left unchanged.
			if(drawable!=null){
				ImageView imageView = imageViewReference.get();
				if(imageView!=null){
					imageView.setImageDrawable(drawable);
				}
			}
		}
	}


	/**
	 * Decodes twice: first only the bounds to read the raw size, then the pixels with the computed
	 * sample size, so a large file is never decoded at full size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Context context, String urlImagen,int reqWidth, int reqHeight){
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(urlImagen, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(urlImagen, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int altura = options.outHeight;
		final int ancho = options.outWidth;
		int inSampleSize = 1;

		// Returns 1 when the image already fits. Example: 4000x3000 with 500x500 requested gives
		// halves 2000x1500; doubling stops at 4, decoding to 1000x750.
		if (altura > reqHeight || ancho > reqWidth) {
			final int halfAltura = altura / 2;
			final int halfAncho = ancho / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfAltura / inSampleSize) > reqHeight && (halfAncho / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
