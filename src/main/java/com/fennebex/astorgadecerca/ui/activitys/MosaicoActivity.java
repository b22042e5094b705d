/*
 * Shows a grid of every image url reachable from an item tree rooted at a fixed id, and opens the
 * gallery viewer at the tapped image. onCreate first fills the static listaImagenes by walking the
 * tree, then loads the views and binds the finished list to the grid adapter. Non-category items
 * contribute their own image and the images of their galleries. The list is public and static, and
 * each onCreate replaces it with a new one.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.adapters.GaleriaMosaico.AdapterMosaico;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.Medidas;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Actividad para el mosaico.
 *
 */
public class MosaicoActivity extends Activity implements TieneIdioma{

	private GridView gridGaleria;
	private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;

	/**
	 * Sorted, duplicate-free image urls. Grid positions, and so the id_imagen_inicio sent on a
	 * tap, index into this order.
	 */
	public static ArrayList<String> listaImagenes;

	private String idiomaActualActivity = "";

	Context context;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		this.setContentView(R.layout.activity_mosaico);

		context = this;

		listaImagenes = new ArrayList<String>();

		// Walks the tree from id -12; child categories are followed recursively.
		recogerMedias(-12); //Id inicial

		cargarViews();
		initViews();

		Config.actividadActual = this;
	}

	/**
	 * Depth-first walk over the children of ficha. Categories recurse; other items add their own
	 * image url from column 16 and the url of each image in each of their galleries. Null and
	 * empty urls are skipped.
	 */
	private void recogerMedias(int ficha){
		//Recoge el conjunto de fichas de hijos.
		Cursor c = this.getContentResolver().query(AstorgaDeCercaContract.Items.buildItemsConPadreUri(
						Lang.getLanguage(this), ficha+"", Util.getFechaActualEnString()),
						null, null, null, null);

			if (c.moveToFirst()) {
				do {
					// Column 2 holds the type. Only "categoria" recurses, using the item id from
					// column 0 as the new parent.
					String tipo = c.getString(2).toLowerCase(); //Si es categoría se procesa
					if (tipo.equals("categoria")) {
						recogerMedias(c.getInt(0)); //Recursivo

					//Si no es categoría
					}else{
						//Media
						if(!listaImagenes.contains(c.getString(16))
								&& c.getString(16) != null
								&& c.getString(16).length() > 0)

							listaImagenes.add(c.getString(16));



						//Recogida de las galerías que tiene la ficha.
						String[] columns = new String[] {
								"Galerias._id",
								"Galerias.galeria_id"
						};


						// For a non-category item, its galleries are looked up by its id and the
						// current language.
						int idFicha = c.getInt(0);

						Cursor c2 = getContentResolver().query(AstorgaDeCercaContract.Galerias.buildGaleriasDeFicha(idFicha, Lang.getLanguage(this)),
								columns, null, null, null);

						//Si las tiene...
						if (c2.moveToFirst()) {
							do {
								String [] columnsMedia = new String [] {
										"Media._id",
										"Media.url",
										"Media.media_id"
								};

								// Column 1 of c2 is galeria_id, so images are fetched one gallery
								// at a time; in c3, column 1 is the url.
								Cursor c3 = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaGaleriaImagenUri("" + c2.getInt(1)),
										columnsMedia, null, null, null);


								//Serializamos los datos de las imagenes de la galeria
								if (c3.moveToFirst()) {
									do {
										if(!listaImagenes.contains(c3.getString(1))
												&& c3.getString(1) != null
												&& c3.getString(1).length() > 0)

											listaImagenes.add(c3.getString(1));


									} while (c3.moveToNext()) ;
								}

								c3.close();
							} while (c2.moveToNext()) ;
						}

						c2.close();
					}
				} while (c.moveToNext());
			}

			c.close();

			// This also runs at the end of every recursive call. The HashSet drops duplicates and
			// scrambles the order, and the sort that follows restores lexicographic order; for
			// example, [b, a, b] becomes [a, b].
			HashSet<String> hashSetListaImagenes = new HashSet<String>();

			hashSetListaImagenes.addAll(listaImagenes);

			listaImagenes.clear();

			listaImagenes.addAll(hashSetListaImagenes);

		Collections.sort(listaImagenes, (s1, s2) -> {
			return s1.compareTo(s2);
		});
	}

	/**
	 *Inicializa las vistas.
	 */
	private void initViews() {
		// Importación del adaptador
		AdapterMosaico mosaicoJHSAdapter = new AdapterMosaico(this, listaImagenes);

		//Asignación del adaptador al grid.
		gridGaleria.setAdapter(mosaicoJHSAdapter);

		//Listener del item seleccionado.
		final MosaicoActivity activity = this;
		gridGaleria.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Opens GaleriaJHS with the tapped grid position as the starting image; the other
				// three extras are fixed values.
				Intent intent = new Intent(activity, GaleriaJHS.class);
				Bundle b = new Bundle();
				b.putInt("id_ficha_atras", 0);
				b.putInt("id_galeria", 0);
				b.putInt("origen_galeria", 1);
				b.putInt("id_imagen_inicio", position);
				intent.putExtras(b);

				activity.startActivity(intent);
			}
		});

		//Inicializa el menú.
		MenuInicializer.initMenu(menu, this);		
		
		//Inicializa la barra de acción.
		BarraInicializer.initBarra(barra, menu, " ", this, " ");
	}
	
	/**
	 * Obtiene las todas las vistas con las que se trabaja.
	 */
	private void cargarViews() {
		//Carga del grid de imágenes.
		gridGaleria = (GridView) this.findViewById(R.id.grid_galeria);
		// Each column is a third of the screen width wide.
		gridGaleria.setColumnWidth(Medidas.screenWidth(this)/3);
		gridGaleria.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

		menu = (MultipleSlidingPaneLayout) this.findViewById(R.id.sliding_panels);
		barra = (LinearLayout) this.findViewById(R.id.action_bar);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		this.setLocale();		
	}

	/* (non-Javadoc)
	 * @see com.fennebex.astorgadecerca.ui.activitys.TieneIdioma#setLocale()
	 */
	@Override
	public void setLocale() {
		// Returns early when the labels already match the current language; otherwise relabels
		// them and records that language.
		if(idiomaActualActivity.equals(Lang.getLanguage(this)))
			return;

		MenuInicializer.setLocale(menu);

		//Inicializa la barra de acción.
		BarraInicializer.setLocale(barra, getResources().getString(R.string.atras),
				getResources().getString(R.string.galeria_mosaico_nombre));

		idiomaActualActivity = Lang.getLanguage(this);
	}
}
