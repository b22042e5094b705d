/*
 * Card that adds a second image, imagen_categoria, to the title, description and icon it gets from
 * Ficha.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.R;

import java.io.File;

public class FichaCategorias extends Ficha {
	ImageView Imagen;
	String NombreImagen;

	public String getImagen() {
		return NombreImagen;
	}

	public void setImagen(String NombreImagen) {
		this.Imagen = (ImageView) findViewById(R.id.imagen_categoria);
		this.NombreImagen = NombreImagen;

		// Unlike setIcono, this reads from the LeonDeCercaMedia folder on external storage and
		// does not call the padding hook.
		Bitmap myBitmap = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory() + "/LeonDeCercaMedia/" + NombreImagen).getAbsolutePath());
		BitmapDrawable efectiveBitmap = new BitmapDrawable(getResources(), myBitmap);
		this.Imagen.setImageDrawable(efectiveBitmap);
	}

	public FichaCategorias(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
