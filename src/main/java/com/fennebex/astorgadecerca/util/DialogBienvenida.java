/*
 * Shows a four-page help dialog: a ViewPager of PaginaAyuda pages, each with a title, text and an
 * asset image, a row of four bullet images marking the current page, a button and a close image.
 * The constructor must run its steps in order. The layout is set before views are looked up, the
 * page list is created in findViews before crearTextos fills it, and the adapter is built from the
 * filled list. Page changes update posActual and the bullets, and the caller supplies what the two
 * clickable views do.
 */
package com.fennebex.astorgadecerca.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.adapters.ViewPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DialogBienvenida extends Dialog {

	ViewPager myPager;
	ArrayList<PaginaAyuda> textos;
	/**
	 * One-based page number, while the ViewPager reports zero-based positions.
	 */
	int posActual;
	ViewPagerAdapter adapter;

	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView imgCerrar;
	private Button cmdSiguiente;

	public DialogBienvenida(Context context) {
		super(context);
		posActual = 1;
		// Tapping outside the dialog does not cancel it.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialogo_ayuda);
		findViews();
		crearTextos();
		initViews();
		setListeners();
		marcar(posActual);

		cmdSiguiente.setEnabled(true);
	}

	private void setListeners() {

		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {

				// Turns the zero-based page index into the one-based numbering that marcar
				// expects.
				posActual = pos +1;

				if (posActual == textos.size())
					cmdSiguiente.setText(getContext().getString(R.string.entendido));
				else
					cmdSiguiente.setText(getContext().getString(R.string.entendido));

				marcar(posActual);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
		
			@Override
			public void onPageScrollStateChanged(int arg0) { }         
		});
	}

	/**
	 * Marks bullet pos (1 to 4) active and the others passive; any other value leaves the bullets
	 * as they are.
	 */
	private void marcar(int pos){
		switch (pos) {
		case 1:
			img1.setImageResource(R.drawable.active_help_bullet);
			img2.setImageResource(R.drawable.pasive_help_bullet);
			img3.setImageResource(R.drawable.pasive_help_bullet);
			img4.setImageResource(R.drawable.pasive_help_bullet);
			break;
		case 2:
			img1.setImageResource(R.drawable.pasive_help_bullet);
			img2.setImageResource(R.drawable.active_help_bullet);
			img3.setImageResource(R.drawable.pasive_help_bullet);
			img4.setImageResource(R.drawable.pasive_help_bullet);
			break;
		case 3:
			img1.setImageResource(R.drawable.pasive_help_bullet);
			img2.setImageResource(R.drawable.pasive_help_bullet);
			img3.setImageResource(R.drawable.active_help_bullet);
			img4.setImageResource(R.drawable.pasive_help_bullet);
			break;
		case 4:
			img1.setImageResource(R.drawable.pasive_help_bullet);
			img2.setImageResource(R.drawable.pasive_help_bullet);
			img3.setImageResource(R.drawable.pasive_help_bullet);
			img4.setImageResource(R.drawable.active_help_bullet);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the pages in display order. If an image fails to load, the remaining pages are skipped
	 * and the pager shows only those already added.
	 */
	private void crearTextos() {
		try {
			textos.add(new PaginaAyuda(getContext().getString(R.string.bienvenidos), getContext().getString(R.string.pagina_1_texto), null, null, cargarImagen("imagenes/ayuda_1.png"), null, null, null));
			textos.add(new PaginaAyuda(getContext().getString(R.string.opciones_de_ficha), getContext().getString(R.string.pagina_2_texto), null, null, cargarImagen("imagenes/ayuda_2.png"), null, null, null));
			textos.add(new PaginaAyuda(getContext().getString(R.string.menu_lateral), getContext().getString(R.string.pagina_3_texto), null, null, cargarImagen("imagenes/ayuda_3.png"), null, null, null));
			textos.add(new PaginaAyuda(getContext().getString(R.string.notificaciones_dialogo),getContext().getString(R.string.pagina_4_texto), null, null, cargarImagen("imagenes/ayuda_4.png"), null, null, null));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes an image from the app's assets; the stream is closed in finally even when decoding
	 * throws.
	 */
	private Drawable cargarImagen(String ruta) throws IOException {
		InputStream is = getContext().getAssets().open(ruta);
		try {
			return Drawable.createFromStream(is, null);
		} finally {
			is.close();
		}
	}

	private void initViews() {
		adapter = new ViewPagerAdapter(getContext(), textos.size(), textos);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);
		// Passes Config.actividadActual and true to Util.setMostrarAyuda each time the dialog is
		// built.
		Util.setMostrarAyuda(Config.actividadActual, true);
	}

	private void findViews() {
		textos = new ArrayList<PaginaAyuda>();
		myPager = (ViewPager) findViewById(R.id.reviewpager);
		cmdSiguiente = (Button) findViewById(R.id.cmd_siguiente);
		img1 = (ImageView) findViewById(R.id.img_1);
		img2 = (ImageView) findViewById(R.id.img_2);
		img3 = (ImageView) findViewById(R.id.img_3);
		img4 = (ImageView) findViewById(R.id.img_4);
		imgCerrar = (ImageView) findViewById(R.id.img_cerrar_dialogo);
	}

	/**
	 * No click listener is set inside this class, so without this call the button does nothing.
	 */
	public void setOnClickEntendido(View.OnClickListener click) {
		cmdSiguiente.setOnClickListener(click);
	}

	public void setOnClickCerrar(View.OnClickListener click) {
		imgCerrar.setOnClickListener(click);
	}
}
