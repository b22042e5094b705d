/*
 * Lists the events, which are the items under parent category -11, read from the content provider
 * for the current language and date. Each row becomes a CategoriasYFichas; the list is sorted by
 * start date and time, then regrouped so events whose start and end day match come first. Two
 * spinner filters, one by entity and one by start day, narrow the full list into listaItemsFinal
 * through filtrar, and checkData swaps in a no-data text when nothing is left. A parallax category
 * header sits behind a 200dp placeholder row of the ListView. init must run before setData,
 * because setData uses the spinner and list view that init assigns.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.adapters.AdapterEventos;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.filtros_con_spinners.CustomSpinnerFiltro;
import com.fennebex.astorgadecerca.ui.filtros_con_spinners.onFilterOrderListener;
import com.fennebex.astorgadecerca.ui.lista_categorias_fichas.CategoriasYFichas;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class ActivityEventos extends AppCompatActivity {

	private MultipleSlidingPaneLayout menu;
	private ListView listaEventos;
	/**
	 * Two-button filter: button one lists the entities gathered in setData, button two lists the
	 * event start days.
	 */
	private CustomSpinnerFiltro customSpinnerFiltro;
	private String filtroUno;
	/**
	 * Start day chosen in the second filter, in the "dd-MM-yyyy" form built in setData, or null
	 * for any date.
	 */
	private String filtroDos;
	/**
	 * List that the adapter shows and the click listener indexes into; it is either listaItems
	 * itself or a filtered copy of it.
	 */
	private ArrayList<CategoriasYFichas> listaItemsFinal;

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventos);
		init();
		setData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt from listaItemsFinal on every resume, so any active filter is
		// still applied when the user comes back from the detail screen.
		AdapterEventos adapterEventos = new AdapterEventos(ActivityEventos.this, 0, listaItemsFinal);
		listaEventos.setAdapter(adapterEventos);
	}

	private void init() {

		menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
		MenuInicializer.initMenu(menu, ActivityEventos.this);

		LinearLayout barra = (LinearLayout) findViewById(R.id.action_bar);
		BarraInicializer.initBarra(barra, menu, "Eventos", ActivityEventos.this, null);

		// The spinner is built in code and its view is inserted into contenedor_filtro. The
		// default labels are the same strings that the listeners treat as "no filter".
		customSpinnerFiltro = new CustomSpinnerFiltro(this, null);
		LinearLayout filtro = (LinearLayout) findViewById(R.id.contenedor_filtro);
		filtro.addView(customSpinnerFiltro.getView());
		customSpinnerFiltro.setTextoBoton1(getString(R.string.todos).toUpperCase());
		customSpinnerFiltro.setTextoBoton2(getString(R.string.cualquier_fecha));

		listaEventos = (ListView) findViewById(R.id.lista_eventos);
	}

	private void setData() {

		final ArrayList<CategoriasYFichas> listaItems = new ArrayList<>();
		CategoriasYFichas item;

		ArrayList<String> listaEntidades = new ArrayList<>();

		listaEntidades.add(getString(R.string.todos).toUpperCase());

		// Fetches the children of category -11 valid on today's date, ordered by prioridad
		// descending, then by nombre.
		Cursor cursor = getContentResolver()
				.query(AstorgaDeCercaContract.Items.buildItemsConPadreUri(Lang.getLanguage(ActivityEventos.this), String.valueOf(-11), Util.getFechaActualEnString())
						,null
						,null
						,null
						,"prioridad DESC,nombre ASC");
		if (cursor != null && cursor.moveToFirst()) {

			do {

				item = new CategoriasYFichas(cursor.getInt(0));
				// Column 20 is read by position, not by name, so this depends on the provider's
				// column order staying fixed.
				item.setLugar(cursor.getString(20));
				item.setDescripcion(cursor.getString(cursor.getColumnIndex("descripcion")));
				item.setDescripcionCorta(cursor.getString(cursor.getColumnIndex("descripcioncorta")));
				item.setTitulo(cursor.getString(cursor.getColumnIndex("nombre")));
				item.setTipo(cursor.getString(cursor.getColumnIndex("tipo")));
				item.setIcono(cursor.getString(cursor.getColumnIndex("imagen_id")));
				// The flag is compared as a string: "1" sorts after "0" and marks a favourite,
				// while "0" does not.
				item.setEsFavorito((cursor.getString(cursor.getColumnIndex("favorito"))).compareTo("0") > 0);
				item.setTelefono(cursor.getString(cursor.getColumnIndex("telefono")));
				item.setPrioridad(cursor.getInt(cursor.getColumnIndex("prioridad")));
				item.setHoraIni(cursor.getString(cursor.getColumnIndex("horainicio")));
				item.setHoraFin(cursor.getString(cursor.getColumnIndex("horafin")));


				// Coordinates are set only when both are non-null and non-empty; otherwise the
				// item keeps its defaults.
				if ( cursor.getString(cursor.getColumnIndex("latitud")) != null &&
						cursor.getString(cursor.getColumnIndex("longitud")) != null &&
							cursor.getString(cursor.getColumnIndex("latitud")).length() > 0 &&
								cursor.getString(cursor.getColumnIndex("longitud")).length() > 0 ){
					item.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
					item.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
				}
				item.setPadreEventos(true);

				item.setImagenPath(cursor.getString(cursor.getColumnIndex("portada_url")));
				// Entities are separated by U+2302. Each non-empty entity not already present is
				// added to the filter options, so an entity shared by several events appears once,
				// in first-seen order.
				String[] entidades = cursor.getString(cursor.getColumnIndex("entidades")).split("\u2302");
				for (int j = 0; j < entidades.length; j++) {
					if (!entidades[j].isEmpty() && !listaEntidades.contains(entidades[j])) {
						listaEntidades.add(entidades[j]);
					}
				}

				// When the keywords column is null, the item gets an empty array.
				String[] keywords = new String[0];
				if ( cursor.getString(cursor.getColumnIndex("keywords")) != null ){
					keywords = cursor.getString(cursor.getColumnIndex("keywords")).split("\u2302");
				}

				for (int j = 0; j < entidades.length; j++) {
					entidades[j] = entidades[j];
				}

				item.setEntidades(entidades);

				for (int j = 0; j < keywords.length; j++) {
					keywords[j] = keywords[j];
				}

				item.setKeywords(keywords);


				String[] fechaAcomodada;
				// The date 1900-01-01 marks a missing start date; such items get no start year,
				// month or day.
				if(cursor.getString(cursor.getColumnIndex("fechainicio")).compareToIgnoreCase("1900-01-01") != 0 ){
					fechaAcomodada = cursor.getString(cursor.getColumnIndex("fechainicio")).split("-");
					Calendar gc = Calendar.getInstance();
					gc.set(Calendar.YEAR,Integer.parseInt(fechaAcomodada[0]));
					gc.set(Calendar.MONTH,Integer.parseInt(fechaAcomodada[1]) - 1);
					gc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(fechaAcomodada[2]));
					item.setAnioIni(String.valueOf(gc.get(Calendar.YEAR)));
					switch (Integer.parseInt(fechaAcomodada[1])){
						case Calendar.JANUARY+1:
							getString(R.string.enero);
							break;
						case Calendar.FEBRUARY+1:
							getString(R.string.febrero);
							break;
						case Calendar.MARCH+1:
							getString(R.string.marzo);
							break;
						case Calendar.APRIL+1:
							getString(R.string.abril);
							break;
						case Calendar.MAY+1:
							getString(R.string.mayo);
							break;
						case Calendar.JUNE+1:
							getString(R.string.junio);
							break;
						case Calendar.JULY+1:
							getString(R.string.julio);
							break;
						case Calendar.AUGUST+1:
							getString(R.string.agosto);
							break;
						case Calendar.SEPTEMBER+1:
							getString(R.string.septiembre);
							break;
						case Calendar.OCTOBER+1:
							getString(R.string.octubre);
							break;
						case Calendar.NOVEMBER+1:
							getString(R.string.noviembre);
							break;
						case Calendar.DECEMBER+1:
							getString(R.string.diciembre);
							break;
					}
					// Month and day are zero-padded: "3" becomes "03", "03" parses to 3 and also
					// becomes "03", and values of 10 or more are kept as read.
					item.setMesIni(Integer.parseInt(fechaAcomodada[1]) < 10 ? "0" + Integer.parseInt(fechaAcomodada[1]): fechaAcomodada[1] );
					item.setDiaIni(Integer.parseInt(fechaAcomodada[2]) < 10 ? "0" + Integer.parseInt(fechaAcomodada[2]): fechaAcomodada[2] );
				}

				if(cursor.getString(cursor.getColumnIndex("fechafin")).compareToIgnoreCase("1900-01-01") != 0 ){
					fechaAcomodada = cursor.getString(cursor.getColumnIndex("fechafin")).split("-");
					Calendar gc = Calendar.getInstance();
					gc.set(Calendar.YEAR,Integer.parseInt(fechaAcomodada[0]));
					gc.set(Calendar.MONTH,Integer.parseInt(fechaAcomodada[1]) - 1);
					gc.set(Calendar.DAY_OF_MONTH,Integer.parseInt(fechaAcomodada[2]));
					// The year, month and day strings are concatenated and parsed as one int, for
					// example "2020"+"07"+"15" gives 20200715.
					item.setFechaCompletaFin(Integer.parseInt(fechaAcomodada[0]+fechaAcomodada[1]+fechaAcomodada[2]));
					// The month is turned back to 1-based and padded, so Calendar.MONTH 6 gives
					// "7" and then "07".
					String mes = String.valueOf(gc.get(Calendar.MONTH) + 1);
					String dia = String.valueOf( gc.get(Calendar.DAY_OF_MONTH));
					item.setAnioFin(String.valueOf( gc.get(Calendar.YEAR) ));
					if (mes.length() == 1) mes = "0" + mes;
					item.setMesFin(mes);
					if (dia.length() == 1) dia = "0" + dia;
					item.setDiaFin(dia);
				}

				// A row is skipped only when its id equals that of the last item added, so
				// repeated rows for one id collapse only when they are adjacent in the cursor.
				if (listaItems.size()> 0) {
					if (listaItems.get(listaItems.size() - 1).getId() != item.getId()) {
						listaItems.add(item);
					}
				} else {
					listaItems.add(item);
				}

			} while (cursor.moveToNext());

		}

		if(listaItems.size()>0) {
			// The day labels use the same "dia-mes-anio" form that filtrar compares against. They
			// are built before sorting, in query order, with one entry per event.
			String fechasEventos[] = new String[listaItems.size()];
			for (int j = 0; j < listaItems.size(); j++) {
				fechasEventos[j] = listaItems.get(j).getDiaIni() + "-" + listaItems.get(j).getMesIni() + "-" + listaItems.get(j).getAnioIni();
			}

			// Orders by start date plus horaIni, parsed as "yyyy/MM/dd HH:mm"; for example,
			// 2020/07/15 10:00 sorts before 2020/07/15 18:30.
			Collections.sort(listaItems, (item1, item2) -> {
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
				try {
					c1.setTime(sdf.parse(item1.getAnioIni() + "/" + item1.getMesIni() + "/" + item1.getDiaIni() + " " + item1.getHoraIni()));
					c2.setTime(sdf.parse(item2.getAnioIni() + "/" + item2.getMesIni() + "/" + item2.getDiaIni() + " " + item2.getHoraIni()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The millisecond difference is compared rather than returned, so a long is never
				// narrowed to the int result.
				if (c1.getTimeInMillis() - c2.getTimeInMillis() < 0) {
					return -1;
				} else if (c1.getTimeInMillis() - c2.getTimeInMillis() > 0) {
					return 1;
				} else {
					return 0;
				}
			});

			customSpinnerFiltro.setListaDiasDeEventos(fechasEventos);


		}

		customSpinnerFiltro.setItemsUnoSin(listaEntidades);
		customSpinnerFiltro.setEventos(true);
		customSpinnerFiltro.setFilterListener(filtro ->{
			if (filtro != null && !filtro.equals(getString(R.string.todos).toUpperCase())) {

				filtroUno = filtro;

				listaItemsFinal = filtrar(listaItems);

				AdapterEventos adapterEventos = new AdapterEventos(ActivityEventos.this, 0, listaItemsFinal);
				listaEventos.setAdapter(adapterEventos);

			} else {

				filtroUno = null;

				listaItemsFinal = filtrar(listaItems);

				AdapterEventos adapterEventos = new AdapterEventos(ActivityEventos.this, 0, listaItemsFinal);
				listaEventos.setAdapter(adapterEventos);

			}
			checkData();
		});

		// Date filter: null or the "cualquier_fecha" label clears filtroDos. Otherwise the chosen
		// day string is kept for exact matching in filtrar.
		customSpinnerFiltro.setFilterOrderListener(new onFilterOrderListener() {
			@Override
			public void onFilter(String filtro) {
				if (filtro != null && !filtro.equals(getString(R.string.cualquier_fecha))) {

					filtroDos = filtro;

					listaItemsFinal = filtrar(listaItems);

					AdapterEventos adapterEventos = new AdapterEventos(ActivityEventos.this, 0, listaItemsFinal);
					listaEventos.setAdapter(adapterEventos);

				} else {

					filtroDos = null;

					listaItemsFinal = filtrar(listaItems);

					AdapterEventos adapterEventos = new AdapterEventos(ActivityEventos.this, 0, listaItemsFinal);
					listaEventos.setAdapter(adapterEventos);

				}
				checkData();
			}
		});

		if (  cursor != null  ){  cursor.close(); }

		final TextView cabeceraNoTePierdas = (TextView) findViewById(R.id.cabecera_no_te_pierdas);
		cabeceraNoTePierdas.setTypeface(Typefaces.getHelveticaCnThTypeface());

		final View cabeceraEventos = findViewById(R.id.contenedor_fondo_categoria);
		cabeceraEventos.setBackgroundColor(getResources().getColor(R.color.fondo_categoria3));
		((ImageView)cabeceraEventos.findViewById(R.id.icono_categoria)).setImageResource(R.drawable.ic_eventos);
		String[] projection = new String[]{
				"nombre",
				"descripcion"
		};

		// The header's title and subtitle come from category -11's nombre and descripcion in the
		// current language.
		cursor = getContentResolver().query(AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri(Lang.getLanguage(ActivityEventos.this), -11), projection,null,null,null);
		if( cursor != null && cursor.moveToFirst() ){
			((TextView)cabeceraEventos.findViewById(R.id.texto_titulo)).setText(cursor.getString(0));
			((TextView)cabeceraEventos.findViewById(R.id.texto_subtitulo)).setText(cursor.getString(1));

			((TextView)cabeceraEventos.findViewById(R.id.texto_titulo)).setTypeface(Typefaces.getHelveticaCnThTypeface());
			((TextView)cabeceraEventos.findViewById(R.id.texto_subtitulo)).setTypeface(Typefaces.getHelveticaCnThTypeface());
		}
		if ( cursor != null ){ cursor.close(); }

		AdapterView.OnItemClickListener onItemListaClick = (parent, view, position, id) -> {
			// The placeholder header takes list position 0, so the header count is subtracted to
			// get the index into listaItemsFinal.
			CategoriasYFichas item1 = listaItemsFinal.get(position - listaEventos.getHeaderViewsCount());


			if (item1 != null) {

				Intent intent = new Intent(ActivityEventos.this, DetallesFichaActivity.class);

				Bundle bundle = new Bundle();
				// The detail screen receives the events' parent category -11 and the chosen item's
				// id.
				bundle.putInt("categoria_padre_padre", -11);
				bundle.putInt("ficha", item1.getId());

				intent.putExtras(bundle);
				startActivity(intent);

			}
		};

		// Stable partition: each group keeps the date order produced by the sort above.
		final ArrayList<CategoriasYFichas> listaTemporalNoAlDia = new ArrayList<>();
		final ArrayList<CategoriasYFichas> listaTemporalAlDia = new ArrayList<>();

		// Events that start and end on the same day go first
		for (int k = 0; k < listaItems.size(); k++) {
			CategoriasYFichas elemento = listaItems.get(k);
			// Only day and month are compared, not the year.
			if (elemento.getDiaIni().equals(elemento.getDiaFin()) && elemento.getMesIni().equals(elemento.getMesFin())) {
				listaTemporalAlDia.add(elemento);
			} else {
				listaTemporalNoAlDia.add(elemento);
			}
		}

		// listaItems is refilled in place because the filter listeners hold this same list object.
		listaItems.clear();
		for (int k = 0; k < listaTemporalAlDia.size(); k++) {
			listaItems.add(listaTemporalAlDia.get(k));
		}
		for (int k = 0; k < listaTemporalNoAlDia.size(); k++) {
			listaItems.add(listaTemporalNoAlDia.get(k));
		}

		listaEventos.setOnItemClickListener(onItemListaClick);
		LinearLayout cabeceraPlaceHolder = new LinearLayout(this);
		// An empty 200dp header row reserves space for the category header drawn behind the list;
		// it is not selectable.
		cabeceraPlaceHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) Util.dpToPixel(200,this)));
		listaEventos.addHeaderView(cabeceraPlaceHolder, null, false);

		// Until a filter runs, listaItemsFinal is the same object as listaItems.
		listaItemsFinal = listaItems;
		checkData();

		listaEventos.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {}
			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				// Moves the header at half the scroll speed of the list
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cabeceraEventos.getLayoutParams();
				// The header height is raised to at least the filter height.
				float alto = Util.dpToPixel(200, ActivityEventos.this);
				float altoFiltro = getResources().getDimension(R.dimen.alto_filtro);
				if(alto < altoFiltro){
					alto = altoFiltro;
				}
				int top = 0;
				View v = absListView.getChildAt(0);
				if (v != null) {
					// Estimates how far the list has scrolled. For example, with alto 600,
					// altoFiltro 100, row height 150, position 2 and a row top of -50: 600-100-150
					// gives 350, and 350+50+300 gives 700.
					if ( absListView.getFirstVisiblePosition() > 0){
						top = Math.round(alto - altoFiltro - v.getHeight());
					}
					top += -v.getTop() + absListView.getFirstVisiblePosition() * v.getHeight();
				}
				// The header moves up by half the scroll distance; in the example above, topMargin
				// becomes -350.
				params.topMargin = Math.round((-1 * top)/2f);
				cabeceraEventos.setLayoutParams(params);
			}
		});
	}

	/**
	 * The events with the entity filtroUno whose start day is filtroDos ("dia-mes-anio"); a null filter
	 * lets every event through. Each event is added once, in the list's order.
	 */
	private ArrayList<CategoriasYFichas> filtrar(ArrayList<CategoriasYFichas> listaItems) {
		ArrayList<CategoriasYFichas> filtrados = new ArrayList<>();
		for (CategoriasYFichas elemento : listaItems) {
			String fechaDeValidez = elemento.getDiaIni() + "-" + elemento.getMesIni() + "-" + elemento.getAnioIni();
			// An entity matches only when it equals, exactly, one of the event's entity strings.
			if ((filtroUno == null || Arrays.asList(elemento.getEntidades()).contains(filtroUno))
					&& (filtroDos == null || fechaDeValidez.equals(filtroDos))) {
				filtrados.add(elemento);
			}
		}
		return filtrados;
	}

	/**
	 * Shows text_no_data instead of the list when listaItemsFinal is null or empty.
	 */
	private void checkData() {
		TextView texto_no_hay_datos = (TextView) findViewById(R.id.text_no_data);
		texto_no_hay_datos.setTypeface(Typefaces.getHelveticaCnThTypeface());

		if (this.listaItemsFinal == null || this.listaItemsFinal.size() == 0) {

			listaEventos.setVisibility(View.GONE);
			texto_no_hay_datos.setVisibility(View.VISIBLE);

		} else {

			listaEventos.setVisibility(View.VISIBLE);
			texto_no_hay_datos.setVisibility(View.GONE);

		}
	}

	@Override
	public void onBackPressed() {
		// Media is released and Config.puedeClick cleared on every back press, even when the press
		// only closes a panel or a filter.
		MediaManager.liberarEspacio(Long.MAX_VALUE);
		Config.puedeClick = false;
		// Back closes an open menu panel first, then an open filter; the activity is finished only
		// when neither is open.
		if (!menu.cerrarPanel()) {
			if( customSpinnerFiltro.isClickPrimero() || customSpinnerFiltro.isClickSegundo() ){
				customSpinnerFiltro.cerrarFiltros();
			}else {
				super.onBackPressed();
			}
		}
	}

}
