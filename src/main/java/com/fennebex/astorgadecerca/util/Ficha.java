/*
 * Custom RelativeLayout for a card with a title, a description and an icon, built from XML through
 * the two-argument constructor. Each setter looks up its child view by id when called and keeps
 * it, so the getters for title and description need the matching setter to have run first.
 * setIcono loads the icon from a folder on external storage and then calls colocarPaddingCabeza, a
 * hook that is empty here and that subclasses can override.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;

import java.io.File;

public class Ficha extends RelativeLayout {
	TextView Titulo;
	ImageView Icono;
	TextView descripcion;
	String nombreIcono;
	int id_padre;
	String Tipo;

	public String getDescripcion() {
		return "" + descripcion.getText();
	}

	public String getIcono() {
		return nombreIcono;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = (TextView) findViewById(R.id.descripcion_categoria);
		this.descripcion.setText(descripcion);
	}

	public String getTitulo() {
		return "" + Titulo.getText();
	}

	public String getTipo() {
		return Tipo;
	}

	public void setTipo(String Tipo) {
		this.Tipo = Tipo;
	}

	public int getid_padre() {
		return id_padre;
	}

	public void setID(int id_padre) {
		this.id_padre = id_padre;
	}

	public void setIcono(String NombreImagen) {
		this.Icono = (ImageView) findViewById(R.id.icono_categoria);
		nombreIcono = NombreImagen;

		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
		// the drawable is built from that value.
		Bitmap myBitmap = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory() + "/AstorgaDeCercaMedia/" + NombreImagen).getAbsolutePath());
		BitmapDrawable efectiveBitmap = new BitmapDrawable(getResources(), myBitmap);
		this.Icono.setImageDrawable(efectiveBitmap);
		colocarPaddingCabeza();
	}

	public void setTitulo(String Titulo) {
		this.Titulo = (TextView) findViewById(R.id.titulo_categoria);
		this.Titulo.setText(Titulo);
	}

	public Ficha(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContenido(View view) {
	}

	public void colocarPaddingCabeza() {
	}

	public void colocarPaddingCabezaValorDer(float newpadding) {
	}

	public void colocarPaddingCabezaValorIzq(float newpadding) {
	}
}
