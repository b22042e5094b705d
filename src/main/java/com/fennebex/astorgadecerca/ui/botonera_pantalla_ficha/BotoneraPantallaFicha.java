/*
 * Builds a side menu that slides sideways: a vertical panel of optional action buttons next to an
 * edge strip with an arrow, all inside one horizontal row that onLayout shifts left by pxEscondido
 * pixels. A touch on the visible part starts a drag that moves pxEscondido between 0 (fully shown)
 * and escondidoMaximo (hidden). Releasing animates it to one end, chosen by fling speed or by
 * position. Buttons start hidden; setButton reveals one, attaches its listener and shows its
 * section header, adding a separator once both sections are in use. setLocale fills every label
 * and can be called again after a language change.
 */
package com.fennebex.astorgadecerca.ui.botonera_pantalla_ficha;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.activitys.TieneIdioma;
import com.fennebex.astorgadecerca.util.Util;

public class BotoneraPantallaFicha extends FrameLayout implements TieneIdioma {
	/**
	 * Lowest speed, in pixels per millisecond, for any slide animation; also the speed of plain
	 * open, close and snap slides.
	 */
	public static final float VELOCITY_MAGNETISMO = 2.0F;
	/**
	 * Ids accepted by setButton; each selects one button, and any other value is ignored there.
	 */
	public static final int LLEVAME = 0;
	public static final int LLAMAME = 1;
	public static final int FAVORITO = 2;
	public static final int COMPARTIR = 3;
	public static final int IMAGENES = 4;
	public static final int COMERCIOS_CERCANOS = 5;
	public static final int AUDIO = 6;
	public static final int VIDEO = 7;
	public static final int VER_RUTA = 8;
	public static final int PROMOCIONES = 9;
	public static final int E_MAIL = 10;

	private TextView tituloMedia, opciones;
	private ImageView flecha;
	private LinearLayout menu, borde, todo, mediaYOpciones;
	private ScrollView mediaYOpcionesScroll;
	
	private BotonMenuFicha 	cerrar,
		galeria,
		audio,
		video,
		llevame,
		llamar,
		favorito,
		compartir,
		comerciosCercanos,
		ruta,
		promociones,
		correo;
	
	private View separadorBotonera;

	
	// controles de la animacion
	private boolean	seMovio,
		arrastreIniciado = false;
	private int	escondidoMaximo,
		pxEscondido,
		escondidoInicial;
	/**
	 * Event time of the previous drag step, in milliseconds, used as the divisor of the drag
	 * speed.
	 */
	private long tiempoUltimoEvento;
	/**
	 * toqueAnt is the last drag x, inicioToque the x that drag offsets are measured from, and
	 * velocity the last speed in pixels per millisecond, positive when moving right.
	 */
	private float 	toqueAnt,
		inicioToque,
		velocity;

	/**
	 * The header flags are set once a section header is shown, so the separator appears only when
	 * both are; scrollSeMovio marks that the inner list scrolled during the current gesture.
	 */
	private boolean mostrandoTituloMedia, mostrandoTituloOpciones, scrollSeMovio;
	/**
	 * Changed only when a slide animation ends, so it can lag behind a drag in progress.
	 */
	private boolean cerrado = true;
	
	public BotoneraPantallaFicha(Context context, AttributeSet attrs) {
		super(context, attrs);
		build();
	}
	
	public BotoneraPantallaFicha(Context context){
		super(context);
		build();
	}
	
	private void build() {
		escondidoMaximo = Math.round(dim(R.dimen.menu_ficha_oculto));
		pxEscondido = escondidoMaximo;

		todo = new LinearLayout(getContext());
		
		// Width wraps menu plus border, so the measured width is what onLayout and the DOWN test
		// in touch use.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		
		todo.setLayoutParams(lp);
		todo.setOrientation(LinearLayout.HORIZONTAL);
		addView(todo);
		
		buildMenu();
		buildBorde();
		setLocale();
	}



	private void buildBorde() {
		borde = new LinearLayout(getContext());
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.MATCH_PARENT);
		
		borde.setLayoutParams(lp);
		borde.setBackgroundResource(R.drawable.lateral);
		todo.addView(borde);
		buildFlecha();
	}
	
	private void buildFlecha() {
		flecha = new ImageView(getContext());
		flecha.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		int tops = 
				Math.round(dim(R.dimen.padding_vertical_flecha_menu_ficha)),
			derecha = 
				Math.round(dim(R.dimen.padding_derecha_flecha_menu_ficha));
		
		flecha.setPadding(0, tops, derecha, tops);
		flecha.setImageResource(R.drawable.flecha_derecha);
		cerrado = true;
		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(
				Math.round(dim(R.dimen.ancho_flecha_menu_ficha)), 
				Math.round(dim(R.dimen.alto_flecha_menu_ficha)));
		
		lp.topMargin = Math.round(dim(R.dimen.margen_top_flecha_menu_ficha));

		flecha.setLayoutParams(lp);
		
		final BotoneraPantallaFicha este = this;
		
		// The arrow toggles by the cerrado flag, which changes only when an animation ends, so a
		// tap during a slide acts on the old state.
		flecha.setOnClickListener(view -> {
			if (este.isCerrado()) este.abrir();
			else este.cerrar();
		});
		
		borde.addView(flecha);
	}

	private void buildMenu() {
		menu = new LinearLayout(getContext());
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundResource(R.drawable.fondo_lateral);
		
		ViewGroup.LayoutParams lpMenu =
				new ViewGroup.LayoutParams(
					Math.round(dim(R.dimen.ancho_menu_ficha)), 
					LayoutParams.MATCH_PARENT);

		
		menu.setLayoutParams(lpMenu);
		todo.addView(menu);
		
		// Order of addition is top-to-bottom order: scrolling list, separator line, then the close
		// button below the list.
		buildMediaYOpcionesScroll();

		// creamos un separador
		View ruleta = new View(getContext());

		lpMenu = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT,
				Math.round(dim(R.dimen.alto_separador_menu)));
		
		ruleta.setLayoutParams(lpMenu);
		ruleta.setBackgroundResource(R.drawable.separador);
		menu.addView(ruleta);

		// boton para cerrar el menu
		cerrar = new BotonMenuFicha(getContext());
		cerrar.setImagenId(R.drawable.cerrar_sesion_blanco);
		
		
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		cerrar.setLayoutParams(lp);
		
		final BotoneraPantallaFicha este = this;
		cerrar.setOnClickListener(view -> {
			este.cerrar();
		});

		menu.addView(cerrar);
	
	}

	private void buildMediaYOpcionesScroll() {
		// Any scroll of the inner list flags the gesture, so dispatchTouchEvent stops feeding it
		// to the drag logic until the finger lifts.
		mediaYOpcionesScroll = new ScrollView(getContext()){
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				scrollMenu();
		    }
		};

		// Height 0 with weight 1 lets the scroll area take whatever height is left after the
		// separator and close button.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				0, 1.0f);
		mediaYOpcionesScroll.setLayoutParams(lp);
		mediaYOpcionesScroll.setVerticalScrollBarEnabled(false);
		menu.addView(mediaYOpcionesScroll);
		
		buildMediaYOpciones();
	}

	/**
	 * Media buttons, a hidden separator, then option buttons, each GONE until setButton or a
	 * header method shows it.
	 */
	private void buildMediaYOpciones() {
		mediaYOpciones = new LinearLayout(getContext());
		mediaYOpciones.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mediaYOpciones.setLayoutParams(lp);
		
		mediaYOpcionesScroll.addView(mediaYOpciones);
		
		buildTituloMedia();
		buildGaleria();
		buildAudio();
		buildVideo();
		
		// separador entre bloques
		separadorBotonera = new View(getContext());
		lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 
				Math.round(dim(R.dimen.alto_separador_menu)));
		separadorBotonera.setLayoutParams(lp);
		separadorBotonera.setBackgroundResource(R.drawable.separador);
		separadorBotonera.setVisibility(View.GONE);
		mediaYOpciones.addView(separadorBotonera);
		
		buildTituloOpciones();
		buildLlevame();
		buildLlamar();
		buildFavoritos();
		buildCompartir();
		buildComerciosCercanos();
		buildRuta();
		buildPromociones();
		buildCorreo();
	}

	/**
	 * Same pattern as the other button builders: full width, bottom margin, and GONE until its
	 * setter reveals it.
	 */
	private void buildCorreo() {
		correo = new BotonMenuFicha(getContext());
		correo.setImagenId(R.drawable.correo_blanco);
		
		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		correo.setLayoutParams(lp);
		
		mediaYOpciones.addView(correo);
		
		correo.setVisibility(View.GONE);
	}

	private void buildPromociones() {
		promociones = new BotonMenuFicha(getContext());
		promociones.setImagenId(R.drawable.promociones_blanco);
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		promociones.setLayoutParams(lp);
		mediaYOpciones.addView(promociones);
		promociones.setVisibility(View.GONE);
	}


	private void buildRuta() {
		ruta = new BotonMenuFicha(getContext());
		ruta.setImagenId(R.drawable.ruta_blanco);
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		ruta.setLayoutParams(lp);
		mediaYOpciones.addView(ruta);
		ruta.setVisibility(View.GONE);
	}

	private void buildComerciosCercanos() {
		comerciosCercanos = new BotonMenuFicha(getContext());
		comerciosCercanos.setImagenId(R.drawable.comercio_blanco);
		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		comerciosCercanos.setLayoutParams(lp);
		mediaYOpciones.addView(comerciosCercanos);
		comerciosCercanos.setVisibility(View.GONE);
	}

	private void buildCompartir() {
		compartir = new BotonMenuFicha(getContext());
		compartir.setImagenId(R.drawable.compartir_blanco);
	
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		compartir.setLayoutParams(lp);
		mediaYOpciones.addView(compartir);
		compartir.setVisibility(View.GONE);
	}

	private void buildFavoritos() {
		favorito = new BotonMenuFicha(getContext());
		favorito.setImagenId(R.drawable.toggle_favoritos_blanco_invertido);
	
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		favorito.setLayoutParams(lp);
		
		mediaYOpciones.addView(favorito);
		
		favorito.setVisibility(View.GONE);
	}

	private void buildLlamar() {
		llamar = new BotonMenuFicha(getContext());
		llamar.setImagenId(R.drawable.llamar_blanco);
	
		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		llamar.setLayoutParams(lp);
		
		mediaYOpciones.addView(llamar);
		
		llamar.setVisibility(View.GONE);
	}

	private void buildLlevame() {
		llevame = new BotonMenuFicha(getContext());
		llevame.setImagenId(R.drawable.llevame_blanco);
		
		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		
		llevame.setLayoutParams(lp);
		mediaYOpciones.addView(llevame);

		llevame.setVisibility(View.GONE);
	}

	private void buildTituloOpciones() {
		opciones = new TextView(getContext());
		
		opciones.setTextColor(col(R.color.titulos_menu_ficha));
		opciones.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				Math.round(dim(R.dimen.tamano_texto_titulo_menu_ficha)));

		// Left padding is the icon padding plus the icon box side; the margin dimension is reused
		// as top and bottom padding.
		int margenIzquierda = 
				Math.round(getResources().getDimension(R.dimen.padding_icono_boton_menu_ficha)) +
						Math.round(getResources().getDimension(R.dimen.alto_botones_menu)),
			margenDerecha = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		
		opciones.setPadding(margenIzquierda, margenDerecha, 0, margenDerecha);
		
		LinearLayout.LayoutParams lp = 
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		opciones.setLayoutParams(lp);
		mediaYOpciones.addView(opciones);
		opciones.setVisibility(View.GONE);
	}

	private void buildVideo() {
		video = new BotonMenuFicha(getContext());
		video.setImagenId(R.drawable.video_blanco);

		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		video.setLayoutParams(lp);
		
		mediaYOpciones.addView(video);
		
		video.setVisibility(View.GONE);
	}

	private void buildAudio() {
		audio = new BotonMenuFicha(getContext());
		audio.setImagenId(R.drawable.audio_blanco);
		
		LinearLayout.LayoutParams lp =
			new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		audio.setLayoutParams(lp);
		mediaYOpciones.addView(audio);
		
		audio.setVisibility(View.GONE);
	}

	private void buildGaleria() {
		galeria = new BotonMenuFicha(getContext());
		galeria.setImagenId(R.drawable.imagenes_blanco);

		LinearLayout.LayoutParams lp =
				new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = Math.round(dim(R.dimen.margen_boton_menu_ficha));
	
		galeria.setLayoutParams(lp);
		mediaYOpciones.addView(galeria);
		
		galeria.setVisibility(View.GONE);
	}

	private void buildTituloMedia() {
		tituloMedia = new TextView(getContext());
		
		tituloMedia.setTextColor(col(R.color.titulos_menu_ficha));
		tituloMedia.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				Math.round(dim(R.dimen.tamano_texto_titulo_menu_ficha)));

		// Unlike the options header, this one is indented with a left margin rather than left
		// padding.
		int margenIzquierdo = 0, margenVertical = Math.round(dim(R.dimen.margen_boton_menu_ficha));
		tituloMedia.setPadding(margenIzquierdo, margenVertical, 0, margenVertical);
		
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		lp.leftMargin = Math.round(dim(R.dimen.margen_cabecera_menu_ficha));
		tituloMedia.setLayoutParams(lp);

		mediaYOpciones.addView(tituloMedia);
		tituloMedia.setVisibility(View.GONE);
	}

	/**
	 * Resource dimensions come back already in pixels, so callers round them for pixel-based APIs.
	 */
	private float dim(int id){
		return getResources().getDimension(id);
	}
	
	private int col(int id){
		return getResources().getColor(id);
	}

	/**
	 * Rewrites every label from string resources, so the current resource configuration decides
	 * the language.
	 */
	@Override
	public void setLocale() {
		tituloMedia.setText(R.string.multimedia);
		cerrar.setTextoId(R.string.cerrar_y_continuar);
		galeria.setTextoId(R.string.imagenes);
		audio.setTextoId(R.string.audio);
		video.setTextoId(R.string.video);
		opciones.setText(R.string.operaciones_de_la_ficha);
		llevame.setTextoId(R.string.llevame);
		llamar.setTextoId(R.string.llamar);
		favorito.setTextoId(R.string.favorito);
		compartir.setTextoId(R.string.compartir);
		comerciosCercanos.setTextoId(R.string.comercios_cercanos);
		ruta.setTextoId(R.string.ver_ruta);
		promociones.setTextoId(R.string.promociones);
		correo.setTextoId(R.string.e_mail);
	}

	/**
	 * Each known id reveals its button, sets its listener and shows its section header: IMAGENES,
	 * AUDIO and VIDEO go to the media section, the rest to the options section. Calling again for
	 * the same id replaces the listener.
	 */
	public void setButton(int boton, OnClickListener ocl) {
		switch(boton){
		case BotoneraPantallaFicha.AUDIO:
			setAudio(ocl);
			break;
		case BotoneraPantallaFicha.COMERCIOS_CERCANOS:
			setComercios(ocl);
			break;
		case BotoneraPantallaFicha.COMPARTIR:
			setCompartir(ocl);
			break;
		case BotoneraPantallaFicha.FAVORITO:
			setfavorito(ocl);
			break;
		case BotoneraPantallaFicha.IMAGENES:
			setImagenes(ocl);
			break;
		case BotoneraPantallaFicha.LLAMAME:
			setLlamar(ocl);
			break;
		case BotoneraPantallaFicha.LLEVAME:
			setLlevame(ocl);
			break;
		case BotoneraPantallaFicha.VER_RUTA:
			setRuta(ocl);
			break;
		case BotoneraPantallaFicha.VIDEO:
			setVideo(ocl);
			break;
		case BotoneraPantallaFicha.PROMOCIONES:
			setPromociones(ocl);
			break;
		case BotoneraPantallaFicha.E_MAIL:
			setEmail(ocl);
			break;
		}
	}

	private void setEmail(OnClickListener ocl) {
		showTituloOpciones();
		correo.setVisibility(View.VISIBLE);
		correo.setOnClickListener(ocl);
	}

	private void setPromociones(OnClickListener ocl) {
		showTituloOpciones();
		promociones.setVisibility(View.VISIBLE);
		promociones.setOnClickListener(ocl);
	}

	private void setRuta(OnClickListener ocl) {
		showTituloOpciones();
		ruta.setVisibility(View.VISIBLE);
		ruta.setOnClickListener(ocl);
	}

	private void setVideo(OnClickListener ocl) {
		showTituloMedia();
		video.setVisibility(View.VISIBLE);
		video.setOnClickListener(ocl);
	}

	private void setAudio(OnClickListener ocl) {
		showTituloMedia();
		audio.setVisibility(View.VISIBLE);
		audio.setOnClickListener(ocl);
	}

	private void setComercios(OnClickListener ocl) {
		showTituloOpciones();
		comerciosCercanos.setVisibility(View.VISIBLE);
		comerciosCercanos.setOnClickListener(ocl);
	}

	private void setImagenes(OnClickListener ocl) {
		showTituloMedia();
		galeria.setVisibility(View.VISIBLE);
		galeria.setOnClickListener(ocl);
	}

	private void setCompartir(OnClickListener ocl) {
		showTituloOpciones();
		compartir.setVisibility(View.VISIBLE);
		compartir.setOnClickListener(ocl);
	}

	private void setfavorito(OnClickListener ocl) {
		showTituloOpciones();
		favorito.setVisibility(View.VISIBLE);
		favorito.setOnClickListener(ocl);
	}

	private void setLlamar(OnClickListener ocl) {
		showTituloOpciones();
		llamar.setVisibility(View.VISIBLE);
		llamar.setOnClickListener(ocl);
	}

	private void setLlevame(OnClickListener ocl) {
		showTituloOpciones();
		llevame.setVisibility(View.VISIBLE);
		llevame.setOnClickListener(ocl);
	}

	/**
	 * The flag makes repeat calls do nothing; if the options header is already up, the separator
	 * between the two sections appears now.
	 */
	private void showTituloMedia() {
		if (!mostrandoTituloMedia) {
			tituloMedia.setVisibility(View.VISIBLE);
			if (mostrandoTituloOpciones)
				separadorBotonera.setVisibility(View.VISIBLE);
			
			mostrandoTituloMedia = true;
		}
	}
	
	private void showTituloOpciones() {
		if (!mostrandoTituloOpciones) {
			opciones.setVisibility(View.VISIBLE);
			if (mostrandoTituloMedia)
				separadorBotonera.setVisibility(View.VISIBLE);
			
			mostrandoTituloOpciones = true;
		}
	}

	/**
	 * Child 0 of a BotonMenuFicha is its icon; true disables only the icon, while the button's own
	 * click listener is untouched.
	 */
	public void setFavoritoActivo(boolean activo) {
		favorito.getChildAt(0).setEnabled(!activo);
	}
	
    /**
     * Runs the drag logic first, then passes the event to children unless a drag is under way, so
     * buttons get taps but not drags; returns true if either side consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

    	// preguntamos si debemos interceptar el evento
    	boolean ret = false;
    	
    	// Once the inner list has scrolled in this gesture, the drag code sees no more of its
    	// events, so vertical scrolling and sliding don't compete.
    	if (!scrollSeMovio)
    		ret |= touch(e);
    	
    	// si se esta arrastrando el menu no enviamos el evento
    	// a los hijos
    	if (!seMovio) ret |= super.dispatchTouchEvent(e);

    	// si levantamos el click de pulsar, se reactiva el arrastre
    	if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
    		// Flags are cleared after touch has handled the UP or CANCEL, so the release logic
    		// still sees this gesture's state.
    		arrastreIniciado = false;
    		seMovio = false;
    		scrollSeMovio = false;
    	}
    	

    	return ret;
    }

	private void scrollMenu() {
		scrollSeMovio = true;

	}

	/**
	 * Returns whether the event belongs to the drag. Only x matters; times are event times in
	 * milliseconds.
	 */
	private boolean touch(MotionEvent e) {
    	// recojemos el punto en X (el de Y no nos interesa)
    	float x = e.getX();
    	// recojemos el tiempo
    	long t = e.getEventTime();
    	boolean consumir = false;
    	
    	
    	switch (e.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// si no hay punteros sobre el menu -> fuera
    		if (e.getX() > todo.getWidth() - pxEscondido) break;
    		// hay puntero, comenzamos tratamiento de arrastre
    		
    		arrastreIniciado = true;
    		// Zero speed makes a press without drag fall back to the position rule on release;
    		// clearAnimation below stops any running slide so the finger takes over from the
    		// current pxEscondido.
    		velocity = 0;
    		consumir = true;
    		
    		// cancelamos animaciones si hay pendientes
    		clearAnimation();
    		
    		inicioToque = x;
    		toqueAnt = inicioToque;
    		escondidoInicial = pxEscondido;
    		tiempoUltimoEvento = e.getEventTime();
    		
    		break;
    		
    	case MotionEvent.ACTION_MOVE:
    		// si no estamos en modo arrastre -> fuera
    		if (!arrastreIniciado) break;
    		consumir = true;
    		
    		float diferencia = x - inicioToque;
    		
    		// Movement under the Util.dpToPixel(15) threshold is left to the children as a tap.
    		// When crossed, the origin is reset to the current x so the menu starts moving from
    		// there instead of jumping by the threshold; seMovio then keeps events from the
    		// children until release.
    		if (Math.abs(diferencia) > Util.dpToPixel(15, getContext()) && !seMovio){
    			// se acaba de mover, empieza el arrastre
    			inicioToque = x;
        		toqueAnt = inicioToque;
        		escondidoInicial = pxEscondido;
        		tiempoUltimoEvento = e.getEventTime();
    			seMovio = true;
    			break;
    		}
    		
    		if (!seMovio) break;
    		
    		// calculamos velocidad
    		velocity = (x - toqueAnt) / (t - tiempoUltimoEvento);
    		// Speed uses only the last step: moving 12 px in 8 ms gives 1.5 px/ms.
    		tiempoUltimoEvento = t;
    		toqueAnt = x;
    		
       		
    		// posicion actual = posicion escondida inicial - diferencia
    		pxEscondido = Math.round(escondidoInicial - diferencia);

    		// si consigue sacar el menu de la pantalla paramos
    		if (pxEscondido < 0)
    			pxEscondido = 0;
    		
    		// With escondidoInicial 200 and a 50 px drag right, diferencia is 50 and pxEscondido
    		// becomes 150; values beyond either end are clamped, so the row never goes past fully
    		// open or fully hidden.
    		if (pxEscondido > escondidoMaximo)
    			pxEscondido = escondidoMaximo;
    		
    		// onLayout reads pxEscondido, so each move repositions the row.
    		requestLayout();
    		
    		break;
    		
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_CANCEL:
    		if (!arrastreIniciado) break;
    		consumir = true;
    			
    		// A release faster than 0.4 px/ms decides by direction alone: right opens (target 0),
    		// left closes. Otherwise position decides: with escondidoMaximo 240 the cutoff is 120,
    		// so pxEscondido 150 closes and 100 opens.
    		if (Math.abs(velocity) > 0.4f){
    			if (velocity > 0)
    				animar(0, velocity);
    			else
    				animar(escondidoMaximo, velocity);
    			
    			break;
    		}
    		
    		// la animacion decide si se esconde o se abre segun
    		// si esta escondido mas de la mitad
    		if (pxEscondido > escondidoMaximo / 2)
    			animar(escondidoMaximo, VELOCITY_MAGNETISMO);
    		else
    			animar(0, VELOCITY_MAGNETISMO);
    		
    		break;
    	}
    	
    	return consumir;
	}

	/**
	 * Slides pxEscondido linearly from its current value to posicionFinal. Any speed below
	 * VELOCITY_MAGNETISMO, a negative fling speed included, is raised to it; duration is distance
	 * over speed, so 300 px at 2 px/ms takes 150 ms.
	 */
	private void animar( final int posicionFinal, float velocidad ){
    	if (velocidad < VELOCITY_MAGNETISMO)
    		velocidad = VELOCITY_MAGNETISMO;
       	
       	final float posInicial = pxEscondido;
		int duracion = Math.round(Math.abs(posInicial - posicionFinal) / Math.abs(velocidad));
		
		Animation animacion = new Animation(){
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				
				// The start value is captured once when the animation is built; each frame
				// interpolates from it to the target and asks for a new layout.
				int pos = 
						Math.round((posicionFinal - posInicial) * interpolatedTime + posInicial);
				
		    	pxEscondido = pos;
		    	requestLayout();
			}
		};

		animacion.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The arrow image and cerrado follow the end point: target 0 means open, any other
				// target closed.
				if (posicionFinal == 0) {
					flecha.setImageResource(R.drawable.flecha_izquierda);
					cerrado = false;
				} else {
					flecha.setImageResource(R.drawable.flecha_derecha);
					cerrado = true;
				}
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
				
		animacion.setDuration(duracion);
		animacion.setInterpolator(new LinearInterpolator());

		// Played on this view, the animation drives applyTransformation; the transformation itself
		// is left unchanged, only pxEscondido moves.
		startAnimation(animacion);
    	
    }

    /**
     * Slides at the minimum speed; the arrow and cerrado update when the slide ends.
     */
    public void cerrar(){
    	animar(escondidoMaximo, VELOCITY_MAGNETISMO);
    }
    
    public void abrir(){
    	animar(0, VELOCITY_MAGNETISMO);
    }
    
    public boolean isCerrado() {
    	return cerrado;
    }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	
    	int desp = pxEscondido;
    	
    	// desplazamos a la izquierda la parte que esta escondida
    	l = -desp;
    	
    	final int childCount = getChildCount();
    	int d = 0;
    	View v;
    	for (int i = 0; i < childCount; i++){
    		v = getChildAt(i);
    		
    		if (i > 0)
    			d += getChildAt(i - 1).getMeasuredWidth();
    		else
    			d = l;
    		
            v.layout(d, 0, d + v.getMeasuredWidth(), b - t);
    	}

	}

}
