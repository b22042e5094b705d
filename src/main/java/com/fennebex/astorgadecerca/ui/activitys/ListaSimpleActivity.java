/*
 * Shows one simple list, either of other apps or of shopping-bag items, picked by two boolean
 * extras in the launching Intent. onCreate builds the menu and action bar, reads the extras,
 * starts SyncService with "tipo" 2, and shows a syncing banner while a sync is running. setLocale
 * queries the content provider for the current language's fichas, then queries each ficha's detail
 * rows to complete every item, and binds the adapter and click handling. The list is reloaded by
 * setLocale on every onResume and again when the sync-end listener fires. If apps is true, bolsa
 * is not consulted; if neither is set, no list is loaded.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.ui.lista_simple.AdapterAplicaciones;
import com.fennebex.astorgadecerca.ui.lista_simple.AdapterMisCompras;
import com.fennebex.astorgadecerca.ui.lista_simple.MiCompra;
import com.fennebex.astorgadecerca.ui.lista_simple.OtraApp;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class ListaSimpleActivity extends Activity implements TieneIdioma
{

	// BLOQUE DESTINADO A LAS APPS

	private boolean apps;
	/**
	 * Set by procesarIntent and only read when apps is false.
	 */
	private boolean bolsa;
	/**
	 * Extra keys the caller uses to pick the list; each defaults to false when absent.
	 */
	public static final String APP_TAG = "opcionAPP";
	public static final String BOLSA_TAG = "opcionBolsa";
	/* --------------------------- */

	private LinearLayout   linearSinc;
	private TextView       txtSinc;
	ListView               lista;
	private LinearLayout   barra;
	/**
	 * Language of the last list load; written at the end of setLocale.
	 */
	private String         idiomaActualActivity = "";
	private MultipleSlidingPaneLayout menu;


	protected void onCreate (Bundle b)
	{
		GMCUtils.Register(this);
		MediaManager.liberarEspacio(Long.MAX_VALUE);

		super.onCreate(b);
		// Android requires this before setContentView adds content, or the window feature request
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lista_simple);
		barra = (LinearLayout) findViewById(R.id.action_bar);
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);

		MenuInicializer.initMenu(menu, this);
		// The title starts blank; setLocale later sets the bar's back label from R.string.atras.
		BarraInicializer.initBarra(barra, menu, " ", this, null);

		// The flags must be read here, before onResume runs setLocale, because they pick which
		// list is loaded.
		procesarIntent();
		linearSinc = (LinearLayout) findViewById(R.id.linear_sincronizando);
		txtSinc = (TextView) findViewById(R.id.txt_sincronizando);
		txtSinc.setTypeface(Typefaces.getNormalTypeface());
		ListaSimpleActivity mActivity = this;
		// The listener ignores its argument: when a sync ends it reloads the list in the current
		// language and hides the banner.
		SyncService.setSyncEndListener(sincronizando ->
		{
			mActivity.setLocale();
			mActivity.linearSinc.setVisibility(View.GONE);
		});
		lista = (ListView) findViewById(R.id.listSimple);
		Config.actividadActual = this;
		lista = (ListView) findViewById(R.id.listSimple);
		Config.actividadActual = this;
		// Starts a sync with extra "tipo" = 2 each time this activity is created.
		Intent i = new Intent(this, SyncService.class);
		Bundle bundle = new Bundle();
		bundle.putInt("tipo", 2);
		i.putExtras(bundle);
		startService(i);

		// The banner shows if a sync is already running; the end listener hides it later.
		if (SyncService.sincronizando)
		{
			linearSinc.setVisibility(View.VISIBLE);
		} else
		{
			linearSinc.setVisibility(View.GONE);
		}
	}

	private void procesarIntent()
	{
		Bundle b = getIntent()
				.getExtras();
		apps = b.getBoolean(APP_TAG, false);
		bolsa = b.getBoolean(BOLSA_TAG, false);
	}

	@Override
	protected void onResume()
	{
		// Reloading here, before super.onResume, lets a language change made elsewhere show up
		// when returning.
		setLocale();
		MenuInicializer.cerrarTodaLaConfiguracion(menu);
		super.onResume();
	}

	public void onBackPressed()
	{
		// Back first closes an open sliding panel; only when cerrarPanel reports false does the
		// default back handling finish the activity.
		if (!menu.cerrarPanel())
		{
			super.onBackPressed();
		}
	}

	public void setLocale()
	{
		if (apps)
		{
			// BLOQUE APPS

			String columnas[] = {
					"ficha_id",
					"nombre",
					"descripcion"
			};

			// Fichas of other apps in the current language, ordered by the prioridad column.
			Cursor c = getContentResolver()
					.query(
							AstorgaDeCercaContract.Fichas.buildFichaOtrasApp(Lang.getLanguage(this))
							, columnas
							, null
							, null
							, "prioridad"
					);


			ArrayList<OtraApp> listaDatos = new ArrayList<>();

			if (c.moveToFirst())
			{
				do
				{
					String[] Col = {
							"ficha_id",
							"nombre",
							"texto"
					};
					// Loads every detail row of the current ficha, whose columns are ficha_id,
					// nombre and texto.
					Cursor c1 = getContentResolver()
							.query(
									AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(c.getInt(0), Lang.getLanguage(getApplicationContext()))
									, Col,
									null,
									null,
									null
							);
					if (c1.moveToFirst())
					{
						do
						{
							// Only a detail named "urlandroid" for the same ficha_id yields an
							// item, with texto as its URL; a ficha without one is left out, and
							// one with two such rows appears twice.
							if (c1.getString(1)
									.equals("urlandroid") && c.getInt(0) == c1.getInt(0))
							{
								listaDatos.add(new OtraApp(c.getInt(0), c.getString(1), c.getString(2), c1.getString(2)));
							}

						} while (c1.moveToNext());

					}
					c1.close();
				} while (c.moveToNext());
			}

			if (c != null && !c.isClosed())
			{
				c.close();
			}

			// BLOQUE DE INICIALIZACION DE DATOS DEL MENU

			MenuInicializer.setLocale(menu);

			BarraInicializer.setLocale(barra, getString(R.string.atras), null);

			// With no items, the "no elements" text is shown instead and the adapter is left as it
			// was.
			if (listaDatos.size() > 0)
			{
				AdapterAplicaciones adapter = new AdapterAplicaciones(this, 0, listaDatos);
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.GONE);

				lista.setAdapter(adapter);

				ListaSimpleActivity mActivity = this;

				// A tap opens the item's URL with ACTION_VIEW; if no activity handles it, the same
				// intent is retried through a chooser.
				lista.setOnItemClickListener((adapterView, vista, i, l) ->
				{
					Intent viewIntent;
					try
					{
						// Abrir el enlace en el navegador
						viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(((OtraApp) mActivity.lista.getAdapter()
								.getItem(
										i))
								.getUrl()));
						mActivity.startActivity(viewIntent);

					} catch (android.content.ActivityNotFoundException ex)
					{
						// Abrir el enlace en el navegador
						viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(((OtraApp) mActivity.lista.getAdapter()
								.getItem(
										i))
								.getUrl()));
						mActivity.startActivity(Intent.createChooser(viewIntent, null));
					}

				});

				// FIN DE BLOQUE APPS
			} else
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.VISIBLE);
		} else if (bolsa)
		{
			// BLOQUE BOLSA

			String columna[] = {
					"ficha_id",
					"nombre",
					"descripcion",
					"telefono",
					"imagen_url"
			};


			// Shopping-bag fichas in the current language, ordered by prioridad.
			Cursor c = getContentResolver()
					.query(
							AstorgaDeCercaContract.Fichas.buildFichaMiBolsa(Lang.getLanguage(this))
							, columna
							, null
							, null
							, "prioridad"
					);


			ArrayList<MiCompra> listaCompras = new ArrayList<>();

			if (c.moveToFirst())
			{
				do
				{
					// Columns 1, 2 and 4 of the ficha give name, description and image URL.
					MiCompra m = new MiCompra(c.getInt(0));

					m.setDescripcion(c.getString(2));
					m.setNombre(c.getString(1));
					m.setUrlimagen(c.getString(4));

					String[] columnas = {
							"ficha_id",
							"nombre",
							"texto"
					};

					Cursor detalles = getContentResolver()
							.query(
									AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesDeFichaIdioma(c.getInt(0), Lang.getLanguage(getApplicationContext()))
									, columnas,
									null,
									null,
									null
							);

					if (detalles.moveToFirst())
					{
						do
						{
							// Detail rows "precio" and "codigo" fill price and code; other names
							// are ignored, and a repeated name keeps the last value.
							if (detalles.getString(1)
									.equals("precio"))
							{
								m.setPrecio(detalles.getString(2));
							} else if (detalles.getString(1)
									.equals("codigo"))
							{
								m.setCodigo(detalles.getString(2));
							}

						} while (detalles.moveToNext());

					}
					detalles.close();

					// Unlike the apps list, every ficha is added, even one with no matching
					// details.
					listaCompras.add(m);

				} while (c.moveToNext());
			}

			if (c != null && !c.isClosed())
			{
				c.close();
			}

			// BLOQUE COMUN

			MenuInicializer.setLocale(menu);

			BarraInicializer.setLocale(barra, getString(R.string.atras), null);

			if (listaCompras.size() > 0)
			{
				AdapterMisCompras adapter = new AdapterMisCompras(this, 0, listaCompras);
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.GONE);

				lista.setAdapter(adapter);

				ListaSimpleActivity mActivity = this;

				// A tap opens DetallesFichaActivity with extra "ficha" set to the id of the tapped
				// item, read from listaCompras by position.
				lista.setOnItemClickListener((adapterView, vista, i, l) ->
				{
					Intent intent = new Intent(mActivity, DetallesFichaActivity.class);
					Bundle b = new Bundle();
					b.putInt("ficha", listaCompras.get(i)
							.getIdFicha());
					intent.putExtras(b);
					mActivity.startActivity(intent);
				});

				// FIN DE BLOQUE DE LA BOLSA
			} else
				findViewById(R.id.txt_no_hay_elementos).setVisibility(View.VISIBLE);
		}
		idiomaActualActivity = Lang.getLanguage(this);
	}


}
