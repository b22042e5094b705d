/*
 * Builds the side menu held in a MultipleSlidingPaneLayout. initMenu finds every menu view,
 * applies the thin typeface, copies stored preferences into the check images and the switch, and
 * attaches listeners. Those listeners either launch activities or open a second pane that shows
 * exactly one of four sections. Inside the configuration section, five headers act as an accordion
 * run by animarMenuConfiguracion, which records the expanded section in the static ABIERTO.
 * setLocale reloads labels from string resources and recounts the contest and survey badges from
 * the content provider; it touches only views, not the listeners set by initMenu.
 */
package com.fennebex.astorgadecerca.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.animaciones.AnimacionMenuConfiguracion;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasFichasFiltroActivity_new;
import com.fennebex.astorgadecerca.ui.activitys.CategoriasPadreActivity;
import com.fennebex.astorgadecerca.ui.activitys.CreditosActivity;
import com.fennebex.astorgadecerca.ui.activitys.ListaSimpleActivity;
import com.fennebex.astorgadecerca.ui.activitys.MapaActivity;
import com.fennebex.astorgadecerca.ui.activitys.MosaicoActivity;
import com.fennebex.astorgadecerca.ui.activitys.QrZxingActivity;
import com.fennebex.astorgadecerca.ui.activitys.TieneIdioma;
import com.fennebex.astorgadecerca.ui.activitys.WebViewActivity;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.ui.menu_base.OnPaneChangedListener;

/**
 * Has only static members, so every menu built through it shares the single ABIERTO value; no
 * instance is ever needed.
 */
public class MenuInicializer {

	/**
	 * Indexes of the five collapsible configuration sections. Header listeners pass them to
	 * animarMenuConfiguracion, which compares them with ABIERTO. The value -1 stays free to mean
	 * that no section is open.
	 */
	private static final int IDIOMA = 0;
	private static final int NOTIFICACIONES = 1;
	private static final int VACIAR_FAVORITOS = 2;
	private static final int PROMOCIONES = 3;
	private static final int CONTENIDO_ADICIONAL = 4;

	/**
	 * Index of the configuration section currently expanded, or -1 when all are collapsed. Being
	 * static, it outlives any one layout. animarMenuConfiguracion toggles it and
	 * cerrarTodaLaConfiguracion resets it.
	 */
	private static int ABIERTO = -1;

	/**
	 * Every id looked up here is cast and used at once, so the layout must already contain them
	 * all; a missing one fails at its first dereference. All listeners capture msl and act, so
	 * they keep both alive as long as the views do.
	 */
	public static void initMenu(final MultipleSlidingPaneLayout msl, final Activity act) {

		// Se establece un poco de margen desde el borde de la pantalla.
		msl.setEspacioIzquierda(Math.round(Medidas.screenWidth(act) / 7f));

		// Desactivamos que los paneles puedan deslizarse.
		msl.setNumPanelesDeslizables(0);

		// Decidimos que imagen se pone como opcion de contenido adicional segun
		// las preferencias del usuario.
		if (Util.getContenidoAdicionalSiempre(msl.getContext())) {
			((ImageView) msl.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_off);
			((ImageView) msl.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_on);
		} else {
			((ImageView) msl.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_on);
			((ImageView) msl.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_off);
		}

		// Leemos si el usuario quiere comprobar las promociones cercanas
		boolean uso_promociones_cercanas = Util.getComprobarPromocionesCercanas(msl.getContext());

		((Switch) msl.findViewById(R.id.switch1)).setChecked(uso_promociones_cercanas);

		((TextView) msl.findViewById((R.id.text))).setText(uso_promociones_cercanas ? "ON " : "OFF ");

		((Switch) msl.findViewById(R.id.switch1)).setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Fires only on later user toggles. The switch was set from the stored preference
			// before this listener was attached, so that first setChecked neither starts nor stops
			// the service.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				((TextView) msl.findViewById((R.id.text))).setText(isChecked ? "ON " : "OFF ");

				// Writes the new preference before touching the service through
				// CategoriasPadreActivity. Any exception from those static calls is swallowed, so
				// the stored value changes even when starting the service fails.
				if (isChecked) {
					Util.setComprobarPromocionesCercanas(msl.getContext(), true);
					try {
						CategoriasPadreActivity.startService();
					} catch (Exception e) {
					}
				} else {
					// Mirrors the on branch: false is stored first, then stopService is attempted,
					// and its exceptions are ignored too.
					Util.setComprobarPromocionesCercanas(msl.getContext(), false);
					try {
						CategoriasPadreActivity.stopService();
					} catch (Exception e) {
					}
				}

			}
		});

		// Añadimos la tipografia de las letras a todos los elementos del menu.
		((Switch) msl.findViewById(R.id.switch1)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_titulo_menu_principal)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_titulo_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_configuracion_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_favoritos_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_concursos_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_contenido_adicional_menu_siempre)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_contenido_adicional_menu_wifi)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_encuesta_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_qr_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_promociones_cercanas_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_redes_sociales_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_mapa_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_borrar_favoritos_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_idioma_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_espanol_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_descripcion_contenido_adicional)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_pedir_taxi_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_ingles_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_redes_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.facebook_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.twitter_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_telefonos_interes_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_aplicaciones_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_meteo_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_mosaico_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_informacion_local_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_encuestas_concursos_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_notificaciones_menu)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_creditos_menu_secun)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_titulo_informacion_local)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_titulo_encuestas_concursos)).setTypeface(Typefaces.getHelveticaCnThTypeface());

		// Las cabeceras de la configuracion abren y cierran su seccion al pulsarlas.
		((TextView) msl.findViewById(R.id.texto_contenido_adicional)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		// Each configuration header is made clickable and forwards its own section index. Clicking
		// the header of the open section collapses it; clicking any other header opens that
		// section and collapses the rest.
		msl.findViewById(R.id.texto_contenido_adicional).setClickable(true);
		msl.findViewById(R.id.texto_contenido_adicional).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animarMenuConfiguracion(CONTENIDO_ADICIONAL, msl);
			}
		});
		((TextView) msl.findViewById(R.id.texto_promociones_cercanas)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		// Header for section index 3 (PROMOCIONES); same toggle behaviour as the other four
		// headers.
		msl.findViewById(R.id.texto_promociones_cercanas).setClickable(true);
		msl.findViewById(R.id.texto_promociones_cercanas).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animarMenuConfiguracion(PROMOCIONES, msl);
			}
		});
		((TextView) msl.findViewById(R.id.texto_idioma)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		// Header for section index 0 (IDIOMA), the language choices.
		msl.findViewById(R.id.texto_idioma).setClickable(true);
		msl.findViewById(R.id.texto_idioma).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animarMenuConfiguracion(IDIOMA, msl);
			}
		});
		((TextView) msl.findViewById(R.id.texto_notificaciones)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		// Header for section index 1 (NOTIFICACIONES); its explanation text is only styled here,
		// not clickable.
		msl.findViewById(R.id.texto_notificaciones).setClickable(true);
		msl.findViewById(R.id.texto_notificaciones).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animarMenuConfiguracion(NOTIFICACIONES, msl);
			}
		});
		((TextView) msl.findViewById(R.id.texto_notificaciones_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());

		((TextView) msl.findViewById(R.id.texto_favoritos)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		// Header for section index 2 (VACIAR_FAVORITOS).
		msl.findViewById(R.id.texto_favoritos).setClickable(true);
		msl.findViewById(R.id.texto_favoritos).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animarMenuConfiguracion(VACIAR_FAVORITOS, msl);
			}
		});

		// The close control only collapses the panel. The accordion and ABIERTO keep their state,
		// so the same section is still expanded the next time the configuration pane is shown.
		msl.findViewById(R.id.cerrar_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				msl.cerrarPanel();
			}
		});
		((TextView) msl.findViewById(R.id.texto_favoritos_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_local_informacion)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_encuestas_concursos)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_encuestas_concursos_exp)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		((TextView) msl.findViewById(R.id.texto_promociones_configuracion)).setTypeface(Typefaces.getHelveticaCnThTypeface());

		// Kept final so the editor-action listener, the pane-change listener and the search button
		// can all read the same field.
		final EditText buscar = (EditText) msl.findViewById(R.id.texto_busqueda_menu);
		buscar.setTypeface(Typefaces.getHelveticaCnThTypeface());

		// Handles only the keyboard's search action. It returns true just when a search was
		// launched, so other actions and an empty query go on to the default IME handling.
		buscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String termino = buscar.getText().toString();
					// Empty text does nothing. For example, typing museo and pressing search
					// closes the panel and starts CategoriasFichasFiltroActivity_new with the
					// extra filtro set to "museo".
					if (termino != null && termino.length() > 0) {
						Intent i = new Intent(msl.getContext(), CategoriasFichasFiltroActivity_new.class);
						Bundle extras = new Bundle();
						extras.putString("filtro", termino);
						i.putExtras(extras);
						msl.cerrarPanel();
						msl.getContext().startActivity(i);

						return true;
					}
				}
				return false;
			}
		});

		// Hides the soft keyboard whenever the layout reports any pane other than 1. When pane 1
		// is reported, the keyboard is left as it is.
		msl.setOnPaneChangedListener(new OnPaneChangedListener() {
			@Override
			public void OnPaneChangedListener(int pane, View v) {
				if (pane != 1) {
					// The search field's window token tells the input method which window's
					// keyboard to hide; flag 0 adds no extra conditions.
					InputMethodManager imm = (InputMethodManager) msl.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(buscar.getWindowToken(), 0);
				}
			}
		});

		((ImageButton) msl.findViewById(R.id.boton_busqueda_menu)).setOnClickListener(new OnClickListener() {
			// Repeats the editor-action logic for the button: a non-empty query opens the filtered
			// list with extra filtro, and blank input is ignored.
			@Override
			public void onClick(View v) {
				String termino = buscar.getText().toString();
				if (termino != null && termino.length() > 0) {
					Intent i = new Intent(msl.getContext(), CategoriasFichasFiltroActivity_new.class);
					Bundle extras = new Bundle();
					extras.putString("filtro", termino);
					i.putExtras(extras);
					msl.cerrarPanel();
					msl.getContext().startActivity(i);
				}
			}
		});

		((RelativeLayout) msl.findViewById(R.id.notificaciones_menu)).setOnClickListener(new OnClickListener() {
			// Opens the in-app web view on Config.URL_NOTIFICACIONES with the extra tipo set to 3,
			// then closes the panel.
			@Override
			public void onClick(View v) {
				Intent ii = new Intent(act, WebViewActivity.class);
				Bundle extras = new Bundle();
				extras.putString("url", Config.URL_NOTIFICACIONES);
				extras.putInt("tipo", 3);
				ii.putExtras(extras);
				act.startActivity(ii);
				msl.cerrarPanel();
				msl.cerrarPanel();

			}
		});

		((RelativeLayout) msl.findViewById(R.id.pedir_taxi_menu)).setOnClickListener(new OnClickListener() {
			// Tries to launch another installed app by its package name. If that launch throws, it
			// falls back to the store's market URI. If no app handles that scheme, it opens the
			// store's web page. The panel closes after whichever launch succeeds.
			@Override
			public void onClick(View v) {

				PackageManager pm = act.getPackageManager();
				try {
					act.startActivity(pm.getLaunchIntentForPackage("QT.Droid"));
				} catch (Exception e) {
					// Only ActivityNotFoundException triggers the web fallback. Any other failure
					// of the market intent leaves this handler.
					try {
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + "QT.Droid"));
						act.startActivity(viewIntent);
					} catch (ActivityNotFoundException e2) {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "QT.Droid")));
					}
				}
				msl.cerrarPanel();
				msl.cerrarPanel();
			}

		});

		// Al pulsar se guarda la preferencia de contenido adicional siempre
		final RelativeLayout siempre = (RelativeLayout) msl.findViewById(R.id.contenido_adicional_menu_siempre);
		// Stores true and swaps the two check images, so exactly one option shows check_on, as in
		// the sync at the top of initMenu.
		siempre.setClickable(true);
		siempre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Actualizar estado menu e ImageView de check
				Util.setContenidoAdicionalSiempre(msl.getContext(), true);
				((ImageView) msl.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_off);
				((ImageView) msl.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_on);
			}
		});

		// Counterpart of siempre: stores false and marks the wifi option as the checked one.
		final RelativeLayout wifi = (RelativeLayout) msl.findViewById(R.id.contenido_adicional_menu_wifi);
		wifi.setClickable(true);
		wifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Actualizar estado menu e ImageView de check
				Util.setContenidoAdicionalSiempre(msl.getContext(), false);
				((ImageView) msl.findViewById(R.id.check_wifi)).setImageResource(R.drawable.check_on);
				((ImageView) msl.findViewById(R.id.check_siempre)).setImageResource(R.drawable.check_off);
			}
		});

		((RelativeLayout) msl.findViewById(R.id.configuracion_menu)).setOnClickListener(new OnClickListener() {
			// Opens the second pane with only the configuracion container visible. The four
			// containers share that pane, and each of the four entries that open it shows exactly
			// one of them.
			@Override
			public void onClick(View v) {
				msl.abrirPanel();
				msl.findViewById(R.id.linear_redes_sociales).setVisibility((View.GONE));
				msl.findViewById(R.id.configuracion).setVisibility((View.VISIBLE));
				msl.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.GONE);
				msl.findViewById(R.id.linear_informacion_local).setVisibility(View.GONE);

			}
		});

		((RelativeLayout) msl.findViewById(R.id.favoritos_menu)).setOnClickListener(new OnClickListener() {
			// Favorites, contests, surveys, nearby promotions and phone numbers all reuse
			// CategoriasFichasFiltroActivity_new. They differ only in which boolean extra is set
			// to true.
			@Override
			public void onClick(View v) {
				Intent i = new Intent(msl.getContext(), CategoriasFichasFiltroActivity_new.class);
				Bundle extras = new Bundle();
				extras.putBoolean("favoritos", true);
				i.putExtras(extras);
				msl.cerrarPanel();
				msl.getContext().startActivity(i);
			}

		});

		((RelativeLayout) msl.findViewById(R.id.concursos_menu)).setOnClickListener(new OnClickListener() {
			// Contest list: same target activity with the concursos extra set to true.
			@Override
			public void onClick(View v) {
				Intent i = new Intent(msl.getContext(), CategoriasFichasFiltroActivity_new.class);
				Bundle extras = new Bundle();
				extras.putBoolean("concursos", true);
				i.putExtras(extras);
				msl.cerrarPanel();
				msl.getContext().startActivity(i);
			}
		});

		((RelativeLayout) msl.findViewById(R.id.encuesta_menu)).setOnClickListener(new OnClickListener() {
			// Survey list: same target activity with the encuestas extra set to true.
			@Override
			public void onClick(View v) {
				Intent i = new Intent(msl.getContext(), CategoriasFichasFiltroActivity_new.class);
				Bundle extras = new Bundle();
				extras.putBoolean("encuestas", true);
				i.putExtras(extras);
				msl.cerrarPanel();
				msl.getContext().startActivity(i);
			}

		});

		((RelativeLayout) msl.findViewById(R.id.qr_menu)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The scanner is started only while Config.lector_qr_activo is false, with
				// tipo_atras 0. The panel is closed either way, and any exception from closing is
				// ignored.
				if (Config.lector_qr_activo == false) {

					Intent b = new Intent(msl.getContext(), QrZxingActivity.class);
					Bundle extras = new Bundle();
					extras.putInt("tipo_atras", 0);
					b.putExtras(extras);
					msl.getContext().startActivity(b);
				}
				try {
					msl.cerrarPanel();
					msl.cerrarPanel();
				} catch (Exception e) {
				}

			}
		});

		((RelativeLayout) msl.findViewById(R.id.promociones_cercanas_menu)).setOnClickListener(new OnClickListener() {

			// Nearby promotions list: same target activity with the promociones_cercanas extra.
			// This is unrelated to the switch, which only stores the checking preference.
			@Override
			public void onClick(View v) {
				Intent i = new Intent(msl.getContext(), CategoriasFichasFiltroActivity_new.class);
				Bundle extras = new Bundle();
				extras.putBoolean("promociones_cercanas", true);
				i.putExtras(extras);
				msl.cerrarPanel();
				msl.getContext().startActivity(i);
			}
		});

		((RelativeLayout) msl.findViewById(R.id.redes_sociales_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as configuracion, but only linear_redes_sociales is left visible.
				msl.abrirPanel();
				msl.findViewById(R.id.linear_redes_sociales).setVisibility((View.VISIBLE));
				msl.findViewById(R.id.configuracion).setVisibility(View.GONE);
				msl.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.GONE);
				msl.findViewById(R.id.linear_informacion_local).setVisibility(View.GONE);

			}
		});

		((RelativeLayout) msl.findViewById(R.id.mapa_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts MapaActivity with the extra tipo set to 5 after closing the panel.
				Intent i = new Intent(msl.getContext(), MapaActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("tipo", 5);
				i.putExtras(extras);
				msl.cerrarPanel();
				msl.getContext().startActivity(i);
			}
		});

		((RelativeLayout) msl.findViewById(R.id.facebook_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses a plain ACTION_VIEW intent, so the system picks whichever installed app
				// handles the page, then closes the panel.
				act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
				msl.cerrarPanel();
				msl.cerrarPanel();
			}
		});

		((RelativeLayout) msl.findViewById(R.id.twitter_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action string is the literal value of Intent.ACTION_VIEW, so this behaves
				// like the entry above; the data URI is set separately.
				Intent ii = new Intent("android.intent.action.VIEW");
				ii.setData(Uri.parse("https://twitter.com/exampleapp"));
				act.startActivity(ii);
				msl.cerrarPanel();
				msl.cerrarPanel();
			}
		});

		((RelativeLayout) msl.findViewById(R.id.borrar_favoritos_menu)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks for confirmation before emptying favorites; nothing is deleted unless the
				// positive button is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(msl.getContext());
				builder.setMessage(msl.getContext().getString(R.string.mensaje_dialogo_borrar_favoritos));
				builder.setPositiveButton(msl.getContext().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// Null selection and arguments match every row, so the whole favorites
						// table behind Favoritos.CONTENT_URI is cleared.
						act.getContentResolver().delete(AstorgaDeCercaContract.Favoritos.CONTENT_URI, null, null);

						// After deletion, the activity's setLocale hook is called only when the
						// activity implements TieneIdioma; other activities get no callback.
						if (act instanceof TieneIdioma) {
							((TieneIdioma) act).setLocale();
						}
					}
				});

				// Cancel only dismisses the dialog, leaving favorites untouched.
				builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				builder.show();

			}
		});

		((RelativeLayout) msl.findViewById(R.id.espanol_configuracion)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the stored language is not already es, so tapping the current
				// language does nothing. After storing es, an activity implementing TieneIdioma is
				// told to reapply its locale.
				if (!"es".equals(Lang.getLanguage(v.getContext()))) {
					Lang.setLanguage(msl.getContext(), "es");

					if (act instanceof TieneIdioma) {
						((TieneIdioma) act).setLocale();
					}

				}
			}
		});

		((RelativeLayout) msl.findViewById(R.id.ingles_configuracion)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// English counterpart: stores en only if the language differs, then calls the same
				// TieneIdioma hook.
				if (!"en".equals(Lang.getLanguage(v.getContext()))) {
					Lang.setLanguage(msl.getContext(), "en");

					if (act instanceof TieneIdioma) {
						((TieneIdioma) act).setLocale();
					}

				}
			}

		});

		((RelativeLayout) msl.findViewById(R.id.telefonos_interes_menu)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone numbers list: the shared filter activity with extra telefonos, started
				// from act instead of the layout's context.
				Intent n = new Intent(act, CategoriasFichasFiltroActivity_new.class);
				Bundle extras = new Bundle();
				extras.putBoolean("telefonos", true);
				n.putExtras(extras);
				act.startActivity(n);
				msl.cerrarPanel();
				msl.cerrarPanel();
			}

		});

		((RelativeLayout) msl.findViewById(R.id.aplicaciones_menu)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ListaSimpleActivity with opcionAPP true, then closes the panel.
				Intent n = new Intent(act, ListaSimpleActivity.class);
				Bundle extras = new Bundle();
				extras.putBoolean("opcionAPP", true);
				n.putExtras(extras);
				act.startActivity(n);

				msl.cerrarPanel();
				msl.cerrarPanel();

			}
		});

		((RelativeLayout) msl.findViewById(R.id.meteo_menu)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Web view with a title from R.string.info_meteo, a fixed page address and tipo 2;
				// the title is resolved with act's current resources at click time.
				Intent ii = new Intent(act, WebViewActivity.class);
				Bundle extras = new Bundle();
				extras.putString("titulo", act.getString(R.string.info_meteo));
				extras.putString("url", "http://weather.example/weather?idioma=");
				extras.putInt("tipo", 2);
				ii.putExtras(extras);
				act.startActivity(ii);
				msl.cerrarPanel();
				msl.cerrarPanel();

			}
		});

		((RelativeLayout) msl.findViewById(R.id.mosaico_menu)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts MosaicoActivity with no extras.
				Intent ii = new Intent(act, MosaicoActivity.class);
				act.startActivity(ii);
				msl.cerrarPanel();
				msl.cerrarPanel();
			}
		});

		((RelativeLayout) msl.findViewById(R.id.creditos_menu_secun)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts CreditosActivity with no extras.
				Intent ii = new Intent(act, CreditosActivity.class);
				act.startActivity(ii);
				msl.cerrarPanel();
				msl.cerrarPanel();
			}
		});

		((RelativeLayout) msl.findViewById(R.id.encuestas_concursos_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows only the contests-and-surveys container in the second pane.
				msl.abrirPanel();
				msl.findViewById(R.id.linear_redes_sociales).setVisibility((View.GONE));
				msl.findViewById(R.id.configuracion).setVisibility(View.GONE);
				msl.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.VISIBLE);
				msl.findViewById(R.id.linear_informacion_local).setVisibility(View.GONE);

			}
		});

		((RelativeLayout) msl.findViewById(R.id.informacion_local_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows only the local-information container in the second pane.
				msl.abrirPanel();
				msl.findViewById(R.id.linear_redes_sociales).setVisibility((View.GONE));
				msl.findViewById(R.id.configuracion).setVisibility(View.GONE);
				msl.findViewById(R.id.linear_encuestas_concursos).setVisibility(View.GONE);
				msl.findViewById(R.id.linear_informacion_local).setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Accordion toggle for the five sections. If menu equals ABIERTO, only that section is closed
	 * and ABIERTO becomes -1. Otherwise menu is opened, the other four are closed and ABIERTO
	 * becomes menu. Example: with ABIERTO 0, a tap on index 1 closes language, opens notifications
	 * and sets ABIERTO to 1; a second tap closes it and sets -1. Unknown indexes hit default and
	 * change nothing.
	 */
	private static void animarMenuConfiguracion(int menu, MultipleSlidingPaneLayout msl) {
		// Cancels animations still attached to the five headers before any new one is started on
		// them.
		borrarTodasLasAnimaciones(msl);

		switch (menu) {
		case IDIOMA:
			// Si ya estaba como abierto entonces ponerlo cerrado.
			if (ABIERTO == IDIOMA) {
				// Closing only this section is enough, because opening a section here always
				// closes the other four.
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
				ABIERTO = -1;
			}

			// Si no estaba abierto entonces abrirlo y cerrar los demas..
			else {
				// Sections that are already closed still get a close animation with 0.0 and their
				// header reset to blanco, which keeps every header colour consistent.
				animarAbrirLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = IDIOMA;

			}

			break;

		// Same toggle for notifications; only the position of the open call changes among the
		// five.
		case NOTIFICACIONES:
			// Si ya estaba como abierto entonces ponerlo cerrado.
			if (ABIERTO == NOTIFICACIONES) {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
				ABIERTO = -1;
			}

			// Si no estaba abierto entonces abrirlo y cerrar los demas..
			else {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
				animarAbrirLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = NOTIFICACIONES;

			}

			break;

		// Favorites toggle; index 2 is the one opened here.
		case VACIAR_FAVORITOS:
			// Si ya estaba como abierto entonces ponerlo cerrado.
			if (ABIERTO == VACIAR_FAVORITOS) {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
				ABIERTO = -1;
			}

			// Si no estaba abierto entonces abrirlo y cerrar los demas..
			else {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
				animarAbrirLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = VACIAR_FAVORITOS;

			}

			break;

		// Promotions toggle; index 3 is the one opened here.
		case PROMOCIONES:
			// Si ya estaba como abierto entonces ponerlo cerrado.
			if (ABIERTO == PROMOCIONES) {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
				ABIERTO = -1;
			}

			// Si no estaba abierto entonces abrirlo y cerrar los demas..
			else {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
				animarAbrirLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = PROMOCIONES;

			}

			break;

		// Additional-content toggle; index 4 is the one opened here.
		case CONTENIDO_ADICIONAL:
			// Si ya estaba como abierto entonces ponerlo cerrado.
			if (ABIERTO == CONTENIDO_ADICIONAL) {
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = -1;
			}

			// Si no estaba abierto entonces abrirlo y cerrar los demas..
			else {

				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
				animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
				animarAbrirLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
				ABIERTO = CONTENIDO_ADICIONAL;

			}

			break;

		// An index outside 0..4 leaves every section and ABIERTO as they were.
		default:
			break;
		}

	}

	/**
	 * Collapses all five sections and marks none open, so the next header tap opens its section
	 * instead of toggling it closed.
	 */
	public static void cerrarTodaLaConfiguracion(MultipleSlidingPaneLayout msl) {

		ABIERTO = -1;

		animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_idioma_animacion), (TextView) msl.findViewById(R.id.texto_idioma));
		animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_notificaciones_animacion), (TextView) msl.findViewById(R.id.texto_notificaciones));
		animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_favoritos_animacion), (TextView) msl.findViewById(R.id.texto_favoritos));
		animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_promociones_animacion), (TextView) msl.findViewById(R.id.texto_promociones_cercanas));
		animarCerrarLayout((LinearLayout) msl.findViewById(R.id.linear_contenido_adicional), (TextView) msl.findViewById(R.id.texto_contenido_adicional));
	}

	/**
	 * Highlights the header with titulos_menu_ficha and builds an AnimacionMenuConfiguracion for
	 * the section from the summed child height. The animation is started on the header view, not
	 * on the layout. The warning is suppressed for the one-argument getColor.
	 */
	@SuppressWarnings("deprecation")
	private static void animarAbrirLayout(LinearLayout layout, TextView cabecera) {

		cabecera.setTextColor(cabecera.getResources().getColor(R.color.titulos_menu_ficha));

		// Altura total de los hijos, margenes incluidos
		double altura = 0.0;
		// Heights come from getHeight, the result of the last layout pass, so children not yet
		// laid out count as 0. Example: two children 60 px high with topMargin 8 and bottomMargin
		// 4 give 72 + 72 = 144.0.
		for (int i = 0; i < layout.getChildCount(); i++) {

			altura += layout.getChildAt(i).getHeight() + ((LinearLayout.LayoutParams) layout.getChildAt(i).getLayoutParams()).bottomMargin
					+ ((LinearLayout.LayoutParams) layout.getChildAt(i).getLayoutParams()).topMargin;

		}

		AnimacionMenuConfiguracion animacionLayout = new AnimacionMenuConfiguracion(layout.getContext(), layout, altura);
		cabecera.startAnimation(animacionLayout);
	}

	/**
	 * Resets the header to blanco and passes 0.0 where opening passes the summed height, so
	 * closing needs no measuring.
	 */
	@SuppressWarnings("deprecation")
	private static void animarCerrarLayout(LinearLayout layout, TextView cabecera) {

		cabecera.setTextColor(cabecera.getResources().getColor(R.color.blanco));

		AnimacionMenuConfiguracion animacionLayout = new AnimacionMenuConfiguracion(layout.getContext(), layout, 0.0);
		cabecera.startAnimation(animacionLayout);
	}

	/**
	 * Only these five header views receive the accordion animations, because both animar helpers
	 * start them on the header.
	 */
	private static void borrarTodasLasAnimaciones(MultipleSlidingPaneLayout msl) {
		msl.findViewById(R.id.texto_idioma).clearAnimation();
		msl.findViewById(R.id.texto_notificaciones).clearAnimation();
		msl.findViewById(R.id.texto_favoritos).clearAnimation();
		msl.findViewById(R.id.texto_promociones_cercanas).clearAnimation();
		msl.findViewById(R.id.texto_contenido_adicional).clearAnimation();
	}

	/**
	 * Reassigns every label from string resources so it matches the current locale, then recounts
	 * the badges from the content provider. Header animations are cancelled first; ABIERTO and the
	 * expanded sections are left unchanged.
	 */
	public static void setLocale(MultipleSlidingPaneLayout msl) {

		borrarTodasLasAnimaciones(msl);

		((TextView) msl.findViewById(R.id.texto_busqueda_menu)).setHint(R.string.buscar);
		((TextView) msl.findViewById(R.id.texto_idioma_configuracion)).setText(R.string.texto_seleccion_idioma);
		((TextView) msl.findViewById(R.id.texto_favoritos_menu)).setText(R.string.favoritos);
		((TextView) msl.findViewById(R.id.texto_promociones_cercanas)).setText(R.string.promociones_cercanas);
		((TextView) msl.findViewById(R.id.texto_configuracion_menu)).setText(R.string.configuracion);
		((TextView) msl.findViewById(R.id.texto_informacion_local_menu)).setText(R.string.informacion_local);
		((TextView) msl.findViewById(R.id.texto_encuestas_concursos_menu)).setText(R.string.concursos_y_encuestas);
		((TextView) msl.findViewById(R.id.texto_mosaico_menu)).setText(R.string.galeria_mosaico_nombre);
		((TextView) msl.findViewById(R.id.texto_contenido_adicional)).setText(R.string.contenido_adicional);
		((TextView) msl.findViewById(R.id.texto_contenido_adicional_menu_wifi)).setText(R.string.solo_wifi);
		((TextView) msl.findViewById(R.id.texto_promociones_configuracion)).setText(R.string.texto_promociones_descripcion);
		((TextView) msl.findViewById(R.id.texto_aplicaciones_menu)).setText(R.string.aplicaciones);
		((TextView) msl.findViewById(R.id.texto_titulo_configuracion)).setText(R.string.configuracion);
		((TextView) msl.findViewById(R.id.texto_idioma)).setText(R.string.idioma);
		((TextView) msl.findViewById(R.id.texto_espanol_configuracion)).setText(R.string.espanol);
		((TextView) msl.findViewById(R.id.texto_ingles_configuracion)).setText(R.string.ingles);
		((TextView) msl.findViewById(R.id.texto_notificaciones)).setText(R.string.notificaciones);
		((TextView) msl.findViewById(R.id.texto_notificaciones_configuracion)).setText(R.string.texto_not_explicacion);
		((TextView) msl.findViewById(R.id.texto_notificaciones_menu)).setText(R.string.notificaciones);
		((TextView) msl.findViewById(R.id.texto_favoritos)).setText(R.string.favoritos);
		((TextView) msl.findViewById(R.id.texto_favoritos_configuracion)).setText(R.string.texto_fav_explicacion);
		((TextView) msl.findViewById(R.id.texto_borrar_favoritos_menu)).setText(R.string.vaciar_favoritos);
		((TextView) msl.findViewById(R.id.texto_titulo_encuestas_concursos)).setText(R.string.concursos_y_encuestas);
		((TextView) msl.findViewById(R.id.texto_encuestas_concursos)).setText(R.string.concursos_y_encuestas);
		((TextView) msl.findViewById(R.id.texto_encuestas_concursos_exp)).setText(R.string.texto_encuestas_concursos_text);
		((TextView) msl.findViewById(R.id.texto_titulo_informacion_local)).setText(R.string.informacion_local);
		((TextView) msl.findViewById(R.id.texto_local_informacion)).setText(R.string.texto_seleccion_info_local);
		((TextView) msl.findViewById(R.id.texto_telefonos_interes_menu)).setText(R.string.telefonos_de_interes);
		((TextView) msl.findViewById(R.id.texto_meteo_menu)).setText(R.string.info_meteo);
		((TextView) msl.findViewById(R.id.texto_mapa_menu)).setText(R.string.mapa);
		((TextView) msl.findViewById(R.id.texto_mapa_menu)).setText(R.string.mapa);
		((TextView) msl.findViewById(R.id.texto_concursos_menu)).setText(R.string.concursos);
		((TextView) msl.findViewById(R.id.texto_encuesta_menu)).setText(R.string.encuestas);
		((TextView) msl.findViewById(R.id.texto_qr_menu)).setText(R.string.lector_qr);
		((TextView) msl.findViewById(R.id.texto_promociones_cercanas_menu)).setText(R.string.promociones_cercanas);
		((TextView) msl.findViewById(R.id.texto_redes_sociales_menu)).setText(R.string.redes_sociales);
		((TextView) msl.findViewById(R.id.texto_mapa_menu)).setText(R.string.mapa);
		((TextView) msl.findViewById(R.id.texto_creditos_menu_secun)).setText(R.string.creditos);
		((TextView) msl.findViewById(R.id.texto_borrar_favoritos_menu)).setText(R.string.vaciar_favoritos);
		((TextView) msl.findViewById(R.id.texto_contenido_adicional_menu_siempre)).setText(R.string.siempre);
		((TextView) msl.findViewById(R.id.texto_descripcion_contenido_adicional)).setText(R.string.descripcion_contenido_adicional);
		((TextView) msl.findViewById(R.id.texto_pedir_taxi_menu)).setText(R.string.pedir_taxi);
		((TextView) msl.findViewById(R.id.texto_redes_configuracion)).setText(R.string.texto_redes_sociales);
		((TextView) msl.findViewById(R.id.facebook_configuracion)).setText(R.string.facebook);
		((TextView) msl.findViewById(R.id.twitter_configuracion)).setText(R.string.twitter);

		// Both badge queries are built with the current language from Lang.getLanguage, so the
		// counts cover content in that language only.
		Context c = msl.getContext();
		// Starts as the contest count and later also gets the survey count, feeding the combined
		// badge.
		int numero_badge = 0;
		TextView badge = (TextView) msl.findViewById(R.id.badge_concursos);
		Cursor cursor = c.getContentResolver().query(AstorgaDeCercaContract.Badge.buildConcursosBadge(Lang.getLanguage(c)), null, null, null, null);

		// The badge counts the rows returned. It is made visible and its text set only when at
		// least one row exists. With no rows it is hidden.
		if (cursor.moveToFirst()) {
			do {
				badge.setVisibility(View.VISIBLE);
				numero_badge++;
			} while (cursor.moveToNext());

			badge.setText("" + numero_badge);
		} else {
			badge.setVisibility(View.GONE);
		}
		// Closed as soon as it is counted, so no cursor outlives this method.
		cursor.close();

		// Surveys are counted the same way into their own badge, and the count is added to
		// numero_badge. Example: 3 contest rows and 2 survey rows give badge_concursos 3,
		// badge_encuestas 2 and a combined 5.
		TextView badge3 = (TextView) msl.findViewById(R.id.badge_encuestas);
		Cursor cursor3 = c.getContentResolver().query(AstorgaDeCercaContract.Badge.buildEncuestasBadge(Lang.getLanguage(c)), null, null, null, null);

		if (cursor3.moveToFirst()) {
			int numero_encuestas = 0;
			do {
				badge3.setVisibility(View.VISIBLE);
				numero_encuestas++;
			} while (cursor3.moveToNext());

			badge3.setText("" + numero_encuestas);
			numero_badge += numero_encuestas;
		} else {
			badge3.setVisibility(View.GONE);
		}
		cursor3.close();

		// El badge conjunto muestra la suma de concursos y encuestas
		TextView badge2 = (TextView) msl.findViewById(R.id.badge_encuestas_concursos);
		// Shown first and hidden again only when the total is 0, i.e. when both queries returned
		// no rows.
		badge2.setVisibility(View.VISIBLE);
		badge2.setText("" + numero_badge);
		if (numero_badge == 0) {
			badge2.setVisibility(View.GONE);
		}

	}
}
