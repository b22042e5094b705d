package com.fennebex.astorgadecerca.ui.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Util;

import java.io.UnsupportedEncodingException;

@SuppressLint("SetJavaScriptEnabled") public class WebViewActivity extends Activity implements TieneIdioma {
	// resultado para saber si abrir la ficha o ir al menu tras acabar de mirar
	// el tiempo
	public static final int FICHA = 1;
	public static final int INICIO = 0;
	// tipo de retorno para saber si retornar a la ficha o al menu
	public static final String TAG_TIPO_ATRAS = "tipo_atras";
	// id de la ficha con la que llamamos
	public static final String TAG_ID = "id";
	// URL con la que llamamos
	public static final String TAG_URL = "url";
	// concurso (juego al azar)
	public static final int CONCURSO = 0;
	// encuesta
	public static final int ENCUESTA = 1;
	// tiempo
	public static final int TIEMPO = 2;
	public static final int NOTIFICACIONES = 3;
	// que hemos elegido
	public static final String TAG_TIPO = "tipo";
	// string con el idioma actual de la activity
	private String idiomaActualActivity = "";

	// datos para volver correctamente y saber lo que llamamos
	private int id;
	private String urlEncriptada;
	private String urlDesencriptada;
	private String urlEncriptadaFinal;
	private int tipoAtras;
	private int tipo;

	// views
		private MultipleSlidingPaneLayout menu;
	private LinearLayout barra;
	// web que mostramos
	private WebView webView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// liberamos la memoria
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		setContentView(R.layout.activity_web_view);

		// load intent
		cargarIntent();
		cargarViews();
		initViews();
		if(procesarUrl())
			webView.loadUrl(urlEncriptadaFinal);
		else
		{
			if (tipo == CONCURSO)
			{
				Toast.makeText(this,"QR Invalido",Toast.LENGTH_SHORT).show();
				finish();
				return;
			}else if(tipo==TIEMPO)
			{
				String langues = Lang.getLanguage(this);
				webView.loadUrl("http://weather.example/weather?idioma="+langues+"&idciudad=10");

			}else if(tipo==NOTIFICACIONES)
			{
				webView.loadUrl(Config.URL_NOTIFICACIONES+ Util.getDireccionMac(this));
			}
			else
			{
				finish();
				return;
			}
		}

		Config.actividadActual = this;
	}
	private boolean procesarUrl()
	{
		if(urlEncriptada.contains("?"))
		{
			String parteUrl = urlEncriptada.substring(0, urlEncriptada.indexOf("?") + 1);
			String urlOriginal = urlEncriptada.substring(urlEncriptada.indexOf("?") + 1);
			String url;
			try {
	      byte[] data = Base64.decode(urlOriginal, Base64.DEFAULT);
	      url = new String(data, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
				return false;
	    } catch (IllegalArgumentException e)
	    {
				return false;
			}
			url = url.replace("uhHJk2s", "");
			urlDesencriptada = parteUrl + "?" + url;
			if(id==0)
			{
				try{
					id = Integer.parseInt(url.substring(url.lastIndexOf("=") + 1));
				}catch(NumberFormatException ex)
				{
					return false;
				}
			}
			Cursor ficha = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriId("" + id),
					null, null, null, null);
			if (ficha.moveToFirst()) {
				ficha.close();
				url = "uhHJk2s"+ url+"&idterminal="+Util.getDireccionMac(this)+"uhHJk2s";
				byte[] data = new byte[0];
				try {
					data = url.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					return false;
				}
				urlEncriptadaFinal = parteUrl+ Base64.encodeToString(data, Base64.DEFAULT);
				return true;
			}
			ficha.close();

		}
		return false;

	}
	@Override
	protected void onResume() {
		super.onResume();
		// cerramos el menú
			MenuInicializer.cerrarTodaLaConfiguracion(menu);
		setLocale();
	}

	// -----------------------------------------------------

	/**
	 * Inicia las views de la activity actual
	 *
	 */
	private void initViews() {
		MenuInicializer.initMenu(menu, this);
		BarraInicializer.initBarra(barra, menu, " ", this ,null);

		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

	}

	/**
	 * Carga las views de esta activity
	 *
	 */
	private void cargarViews() {
		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		barra = (LinearLayout) findViewById(R.id.action_bar);
		webView = (WebView) findViewById(R.id.web_view);

	}

	/**
	 * Carga toda la información necesaria para esta activity usando el intent
	 * que contiene información sobre qué se debe cargar
	 * 
	 */
	private void cargarIntent() {
		Intent i;
		Bundle extras;
		i = getIntent();
		extras = i.getExtras();

			tipo = extras.getInt(TAG_TIPO);
			tipoAtras = extras.getInt(TAG_TIPO_ATRAS);
			if (tipo == ENCUESTA) {
				id = extras.getInt(TAG_ID);
				urlEncriptada = extras.getString(TAG_URL);
				if(urlEncriptada==null||urlEncriptada.length()==0) {
					Cursor cursor = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriId("" + id),
							new String[]{"informaciondestacada"}, null, null, null);
					if (cursor.moveToFirst()) {
						// cogemos la url que no hemos conseguido pasar por intent
						urlEncriptada = cursor.getString(0);
					}
					cursor.close();
				}

			} else {
				urlEncriptada = extras.getString(TAG_URL);
			}
		

	}

	@Override
	public void setLocale() {
		if (idiomaActualActivity.equals(Lang.getLanguage(this)))
			return;

		MenuInicializer.setLocale(menu);
		// titulo de la ficha
		String titulo = null;
		Cursor cursor = getContentResolver().query(
				AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId("" + id,
						Lang.getLanguage(this)),
				new String[] { "nombre" }, null, null, null);

		if (cursor.moveToFirst()) {
			titulo = cursor.getString(0);
		}
		cursor.close();
		titulo = titulo == null ? getIntent().getExtras().getString("titulo") : titulo;
		String atras = getString(R.string.atras);
		BarraInicializer.setLocale(barra, atras, titulo);

		idiomaActualActivity = Lang.getLanguage(this);
	}

	// ---------------------------------------

	@Override
	public void onBackPressed() {
		// cerramos el panel si lo pusimos en primer plano
		if (!menu.cerrarPanel()) {
				super.onBackPressed();
        }
	}
}
