package com.fennebex.astorgadecerca.ui.lista_mapa;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.PointsEllipsizeTextView;
import com.fennebex.astorgadecerca.util.Typefaces;
import com.fennebex.astorgadecerca.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Clase ficha de opcion en el mapa
 */
public class FilaListaMapa extends FrameLayout {

    /**
     * Base ms-per-pixel factor used in animar before dividing by the pan speed and by 1.5.
     */
    private static final float VELOCIDAD_ANIMACION = 0.5f;

    private LinearLayout capaInferior;
    private LinearLayout capaSuperior;

    private TextView titulo, aviso;
    private boolean tituloSubtituloBuilt, imagenBuilt, franjaBuilt, flechaBuild;
    private boolean TextoPreciosBuilt, botonLlamarBuilt, botonAvisameBuilt,
            botonCancelarAvisoBuilt;
    private boolean botonDetallesBuilt, botonFavoritoBuilt, botonLlevameBuilt, botonCompartirBuilt;
    private View franjaIz;
    private TextView dia;
    private TextView mes;
    private TextView subtitulo;
    private ImageView imagen;
    private ImageView flecha;
    private ImageView mascara;
    private TextView txtPrecio;
    private LinearLayout tituloYSubtitulo, linearSubTitulo;
    private LinearLayout fecha;
    private FrameLayout contenedorImagen;
    private boolean fechaBuilt;

    //------------------------------- BOTONES ---------------------------------------------------//
    private LinearLayout botonLlamar;
    private ImageView imagenLlamar;
    private TextView textoLlamar;

    private LinearLayout botonLlevame;
    private ImageView imagenLlevame;
    private TextView textoLlevame;

    private LinearLayout botonFavoritos;
    private ImageView imagenFavorito;
    private TextView textoFavorito;

    private LinearLayout botonDetallesFicha;
    private ImageView imagenDetallesFicha;
    private TextView textoDetallesFicha;

    private LinearLayout botonCompartir;
    private ImageView imagenConpartir;
    private TextView textoConpartir;

    private LinearLayout avisame, avisameImgTxt;
    private ImageView campana;
    private TextView textoAvisame;
    private View separadorAvisame;
    private TextView cancelarAviso;
    private boolean avisoSeleccionado;

    /**
     * margenMaximo bounds the upper layer's left margin. margenBase is the margin when the current
     * touch began. desplazamiento is the raw horizontal finger travel since then.
     */
    private int margenMaximo, desplazamiento, margenBase;

    private long momentoUltimoDesplazamiento;
    private Point inicioToque, posicionUltimoDesplazamiento;
    private View.OnClickListener openListener, closeListener, panStart, clickListener;
    private boolean abierto, openClickEnabled, seMovio, longPressed;
    /**
     * Last measured horizontal finger speed in px per ms. Its sign gives the direction.
     */
    private float velocidadMovimiento;
    private TextView cabecera;

    private boolean panCancelled, paning;


    public FilaListaMapa(Context context) {
        super(context);
        buildCapas();
    }

    public FilaListaMapa(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildCapas();
    }

    public FilaListaMapa(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildCapas();
    }

    /**
     * Creacion de la distribucion de las capas
     */
    private void buildCapas() {
        // The maximum opening is four button widths. For example, a 60 px button gives 240 px.
        margenMaximo = Math.round(getContext().getResources().getDimension(R
                .dimen.ancho_boton_fila_lista_mapa) * 4);
        margenMaximo = Math.round(getContext().getResources().getDimension(R
                .dimen.ancho_boton_fila_lista_mapa) * 4);

        // The lower layer is added first so it lies beneath the upper layer in the FrameLayout's
        // drawing order. The buttons only show where the upper layer has slid away.
        buildCapaInferior();
        buildCapaSuperior();
    }

    /**
     * Introducir un titulo a la cabecera del item
     *
     * @param texto El titulo a introducir.
     */
    public void setTitulo(String texto) {
        if (!tituloSubtituloBuilt) {
            buildTituloSubtitulo();
        }
        titulo.setText(texto);
    }

    /**
     * Introducir un mensaje en la cabecera del item
     *
     * @param texto El mensaje a introducir.
     */
    public void setAviso(String texto) {
        if (!tituloSubtituloBuilt) {
            buildTituloSubtitulo();
        }
        aviso.setText(texto);
    }

    /**
     * Poner la fuente del titulo en negrita
     *
     * @param negrita true si se desea poner el texto en negrita, false en caso contrario.
     */
    public void negritaTitulo(boolean negrita) {
        // The title must already exist, that is, setTitulo, setAviso or setSubtitulo was called
        // first.
        if (negrita) {
            titulo.setTypeface(Typefaces.getNormalTypeface(), Typeface.BOLD);
        } else {
            titulo.setTypeface(Typefaces.getNormalTypeface(), Typeface.NORMAL);
        }
    }

    /**
     * Introducir un subtitulo, en la cabecera del item, con el texto que llega por parametro, hay
     * que tener en cuenta que solo se muestra una linea de subtitulo
     *
     * @param texto     El subtitulo a introducri
     * @param tachado   true si se desea que el texto se tache, false en caso contrario
     */
    public void setSubtitulo(String texto, boolean tachado) {
        if (!tituloSubtituloBuilt) {
            buildTituloSubtitulo();
        }
        // A blank or whitespace-only subtitle hides the subtitle row and centres the title
        // vertically with no top margin. texto must not be null.
        if (texto.trim().equals("")) {
            linearSubTitulo.setVisibility(View.GONE);
            tituloYSubtitulo.setGravity(Gravity.CENTER_VERTICAL);
            titulo.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titulo
                    .getLayoutParams();
            params.topMargin = 0;
            titulo.setLayoutParams(params);
            capaSuperior.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            linearSubTitulo.setVisibility(View.VISIBLE);
            subtitulo.setText(texto);
            if (tachado) {
                // OR and AND-NOT change only the strike-through bit and keep the other paint
                // flags.
                subtitulo.setPaintFlags(subtitulo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                subtitulo.setPaintFlags(subtitulo.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * Introducir una fecha, en la cabecera del item
     *
     * @param dia Dia de la fecha a introducir
     * @param mes Mes de la fecha a introducir, solo se muestran sus tres primeras letras.
     */
    public void setFecha(String dia, String mes) {
        if (!fechaBuilt) {
            buildFecha();
        }
        // dia must be a numeric string, otherwise parseInt throws. A value of 0 or less hides the
        // whole date block.
        if (Integer.parseInt(dia) > 0) {
            fecha.setVisibility(View.VISIBLE);
            this.dia.setText(dia);
            // The month is cut to three characters. For example, "Septiembre" becomes "Sep".
            if (mes.length() > 3)
                mes = mes.substring(0, 3);
            this.mes.setText(mes);
        } else {
            fecha.setVisibility(GONE);
        }
    }

    /**
     * Poner una imagen en la parte izquierda de la cabecera
     *
     * @param url La url de la imagen a introducir, o "borrar" para ocultarla
     */
    public void setImagen(String url) {
        if (!imagenBuilt) {
            buildImagen();
        }
        // The literal "borrar" hides the image container instead of loading. The views are built
        // even then.
        if (!url.equals("borrar")) {
            contenedorImagen.setVisibility(View.VISIBLE);
            // Picasso loads a square of tamano_imagen_fila_lista_mapa, centre-cropped, shows the
            // loader icon meanwhile, and replaces it with the lost-image icon if the load fails.
            Picasso.with(getContext())
                    .load(url)
                    .resizeDimen(R.dimen.tamano_imagen_fila_lista_mapa, R.dimen
                            .tamano_imagen_fila_lista_mapa)
                    .centerCrop()
                    .placeholder(R.drawable.icon_image_loader)
                    .into(imagen, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            imagen.setImageDrawable(getResources().getDrawable(R.drawable
                                    .icon_image_lost));
                        }
                    });
        } else {
            contenedorImagen.setVisibility(View.GONE);
        }
    }

    /**
     * Introduce una franja en el item del lado izquierdo del mismo, para darle un color
     *
     * @param color El color de la franja en entero
     */
    public void setFranjaIz(int color) {
        if (!franjaBuilt) {
            buildFranjaIz();
        }
        franjaIz.setBackgroundColor(color);
    }

    /**
     * Botón para llamar al establecimiento asociado con el item
     *
     * @param listener un evento click listener para que se lance en el evento click de este boton
     */
    public void setBotonLlamar(View.OnClickListener listener) {
        if (!botonLlamarBuilt) {
            buildBotonLlamar();
        }
        if (botonLlamar != null) {
            // A null listener hides the button. A non-null one only sets the listener and leaves
            // visibility as it is.
            if (listener == null) {
                botonLlamar.setVisibility(GONE);
            } else {
                botonLlamar.setOnClickListener(listener);
            }
        }
    }

    /**
     * Botón Llévame para mostrar la ruta a seguir desde la posición actual hasta el establecimientro
     * del item
     *
     * @param listener un evento click listener para que se ejecute en el evento click de este botón
     */
    public void setBotonLlevame(View.OnClickListener listener) {
        if (!botonLlevameBuilt) {
            buildBotonLlevame();
        }
        if (botonLlevame != null) {
            // Same rule as the call button: null hides, non-null only sets the listener.
            if (listener == null) {
                botonLlevame.setVisibility(GONE);
            } else {
                botonLlevame.setOnClickListener(listener);
            }
        }
    }

    /**
     * Botón para añadir a favoritos el establecimiento asociado al item
     *
     * @param listener un evento click listener para que se ejecute en el evento click de este
     * botón
     */
    public void setBotonFavoritos(View.OnClickListener listener) {
        if (!botonFavoritoBuilt) {
            buildBotonFavorito();
        }
        if (botonFavoritos != null) {
            // Here a null listener only clears the click action; the button stays visible.
            botonFavoritos.setOnClickListener(listener);
        }
    }

    /**
     * Botón para llevar a la ficha de los detalles del establecimiento asociado al item
     *
     * @param listener un evento click listener para que se ejecute en el evento click de este
     * botón
     */
    public void setBotonDetallesFicha(View.OnClickListener listener) {
        if (!botonDetallesBuilt) {
            buildBotonDetalles();
        }
        botonDetallesFicha.setOnClickListener(listener);
    }

    /**
     * Botón para compartir la ficha del establecimiento
     *
     * @param listener un evento click listener para que se ejecute en el evento click de este
     *                 botón
     */
    public void setBotonConpartir(View.OnClickListener listener) {
        if (!botonCompartirBuilt) {
            buildBotonCompartir();
        }
        if (botonCompartir != null) {
            botonCompartir.setOnClickListener(listener);
        }
    }

    /**
     * Botón Avísame y su botón de cancelar aviso; si el listener es null se ocultan ambos
     *
     * @param listener un evento click listener para que se ejecute en el evento click de este
     *                 botón
     */
    public void setBotonAvisame(View.OnClickListener listener) {
        // The Avísame and cancel views share one listener, so the listener has to tell them apart,
        // for example by isAvisoSeleccionado. Exactly one of the two is visible. Both live in the
        // upper layer, so they slide with the row.
        if (listener != null) {
            if (!botonAvisameBuilt) {
                buildAvisame();
            }
            if (!botonCancelarAvisoBuilt) {
                buildCancelarAviso();
            }
            avisame.setOnClickListener(listener);
            cancelarAviso.setOnClickListener(listener);
            if (!avisoSeleccionado) {
                cancelarAviso.setVisibility(GONE);
                avisame.setVisibility(VISIBLE);
            } else {
                cancelarAviso.setVisibility(VISIBLE);
                avisame.setVisibility(GONE);
            }
        } else {
            // A null listener hides both views if they exist and builds nothing.
            if (avisame != null)
                avisame.setVisibility(GONE);
            if (cancelarAviso != null)
                cancelarAviso.setVisibility(GONE);
        }
    }

    /**
     * Habilita o deshabilita la posibilidad de mover la capa superior a personalizar y abrir la
     * capa de botones inferior correspondiente
     *
     * @param enabled indicamos true para habilitar el Pan, false para desabilitar el Pan
     */
    public void setPanEnabled(boolean enabled) {
        final FilaListaMapa ficha = this;
        if (enabled) {
            // While the pan is enabled, this listener sees every touch on the upper layer before
            // its click and long-click listeners. handled starts as the inverse of isClickable(),
            // so on a clickable row DOWN returns false and the click and long-click detection
            // still run. Once the drag has moved, handled becomes true.
            capaSuperior.setOnTouchListener((view, event) -> {
                boolean handled = !ficha.isClickable();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops any open/close animation still running on this row, so it does not
                        // fight the new drag. margenBase then reads the margin where that
                        // animation was interrupted.
                        ficha.clearAnimation();
                        ficha.longPressed = false;
                        ficha.seMovio = false;
                        ficha.panCancelled = false;
                        // Raw screen coordinates are used because the view under the finger is
                        // itself moving, so view-local coordinates would drift with it.
                        ficha.inicioToque = new Point(Math.round(event.getRawX()),
                                Math.round(event.getRawY()));
                        ficha.margenBase = ((LayoutParams)
                                ficha.capaSuperior.getLayoutParams()).leftMargin;
                        ficha.momentoUltimoDesplazamiento = event.getEventTime();
                        ficha.posicionUltimoDesplazamiento = new Point(ficha.inicioToque);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // panCancelled is set by a long press or by cancellPan. It freezes the
                        // drag for the rest of the gesture and also skips the snap on release.
                        if (!ficha.panCancelled) {
                            long timeDiff = event.getEventTime();
                            Point incremental = new Point(Math.round(event.getRawX()),
                                    Math.round(event.getRawY()));
                            // The speed is in px per ms and is only recomputed when the event time
                            // has advanced, so two events with the same timestamp cannot divide by
                            // zero. It is measured from the last sample, not from the start, so
                            // the release speed reflects the final flick.
                            if (timeDiff - ficha.momentoUltimoDesplazamiento > 0) {
                                ficha.velocidadMovimiento = (float) (incremental.x - ficha
                                        .posicionUltimoDesplazamiento.x) / (timeDiff - ficha
                                        .momentoUltimoDesplazamiento);
                                ficha.momentoUltimoDesplazamiento = timeDiff;
                            }
                            ficha.posicionUltimoDesplazamiento = incremental;
                            ficha.desplazamiento = Math.round(event.getRawX() - ficha.inicioToque
                                    .x);
                            // The layer margin is kept within [0, margenMaximo]: 0 is closed,
                            // margenMaximo fully shows the buttons.
                            int margenLeft = ficha.margenBase + ficha.desplazamiento;
                            if (margenLeft > ficha.margenMaximo) {
                                margenLeft = ficha.margenMaximo;
                            }
                            if (margenLeft < 0) {
                                margenLeft = 0;
                            }
                            // The 10 px threshold is measured on the clamped margin, not on the
                            // finger. So a leftward drag on a closed row, which clamps to 0, never
                            // starts a pan and stays a tap. Once seMovio is set, the layer follows
                            // the finger even inside the threshold.
                            if (Math.abs(margenLeft - ficha.margenBase) > 10 || ficha.seMovio) {
                                if (!ficha.seMovio) {
                                    // panStart is fired once per gesture, on the move that first
                                    // crosses the threshold.
                                    ficha.panStart.onClick(ficha);
                                }
                                ficha.paning = true;
                                ficha.seMovio = true;
                                LayoutParams params = (LayoutParams) ficha.capaSuperior
                                        .getLayoutParams();
                                params.leftMargin = margenLeft;
                                // Same rule as in animar: the negative right margin shifts the
                                // layer rather than narrowing it.
                                params.rightMargin = -params.leftMargin;
                                ficha.capaSuperior.setLayoutParams(params);
                            }
                            handled |= ficha.seMovio;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a gesture that actually moved and was not cancelled settles the
                        // layer; a plain tap leaves this to clickAction.
                        if (ficha.seMovio && !ficha.panCancelled) {
                            // A release faster than 1 px/ms decides by direction alone: positive
                            // opens, negative closes, wherever the layer is. Slower releases snap
                            // to the nearer end. With margenMaximo 240, a release at margin 130
                            // opens and one at 110 closes.
                            if (Math.abs(ficha.velocidadMovimiento) >= 1.0f) {
                                if (ficha.velocidadMovimiento > 0.0f)
                                    ficha.abrir(ficha.velocidadMovimiento);
                                else
                                    ficha.cerrar(ficha.velocidadMovimiento);
                            } else if (((LayoutParams) ficha.capaSuperior.getLayoutParams())
                                    .leftMargin > ficha.margenMaximo / 2) {
                                ficha.abrir(0);
                            } else {
                                ficha.cerrar(0);
                            }
                        }
                        ficha.paning = false;
                }
                return handled;
            });
        } else {
            capaSuperior.setOnTouchListener(null);
        }
    }

    /**
     * Habilita y deshabilita la capa de los botones al realizar un "click largo"
     *
     * @param enabled indicamos true para habilitar el "click largo", false para desabilitarlo
     */
    public void setOpenLongPressEnabled(boolean enabled) {
        // The row itself is made clickable whatever the flag, which makes the pan listener's
        // initial handled value false.
        setClickable(true);
        final FilaListaMapa ficha = this;
        if (enabled) {
            // A long press toggles open/closed only if the finger has not started a pan. It then
            // sets panCancelled so later moves do not drag. longPressed makes the click that
            // follows skip its own toggle.
            capaSuperior.setOnLongClickListener(view -> {
                ficha.longPressed = true;
                if (!ficha.seMovio) {
                    ficha.panCancelled = true;
                    if (ficha.abierto)
                        ficha.cerrar();
                    else
                        ficha.abrir();
                }
                // Returning true consumes the long click, so the framework does not also deliver a
                // normal click for it.
                return true;
            });
        } else {
            capaSuperior.setOnLongClickListener(null);
        }
    }

    /**
     * Enables toggling the buttons with a plain tap on the upper layer; see clickAction.
     */
    public void setOpenOnClickEnabled(boolean enabled) {
        openClickEnabled = enabled;
    }

    /**
     * Realiza la acción al clickar sobre el item, es decir abre o cierra los botones, pero en caso
     * de que el click fuese producido tras un evento Pan o bien un click largo, no haria nada.
     * Tambien ejecuta el click listener asignado si no hubo Pan.
     */
    private void clickAction() {
        // A tap toggles only when it was not a pan, not a long press, and tap-to-open is enabled.
        if (!seMovio && !longPressed && openClickEnabled) {
            if (abierto)
                cerrar();
            else
                abrir();
        }
        // The external click listener still runs after a long press; only a pan suppresses it.
        if (clickListener != null && !seMovio)
            clickListener.onClick(this);
    }

    /**
     * Construye la capa superior del item
     */
    private void buildCapaSuperior() {
        capaSuperior = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        capaSuperior.setLayoutParams(params);
        capaSuperior.setOrientation(LinearLayout.HORIZONTAL);
        capaSuperior.setBackgroundColor(Color.rgb(255, 255, 255));
        capaSuperior.setClickable(true);
        final FilaListaMapa ficha = this;
        capaSuperior.setOnClickListener(view -> ficha.clickAction());
        capaSuperior.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        addView(capaSuperior);
    }

    /**
     * Introduce la parte derecha del item con información de precios.
     *
     * @param cadena El texto como mensaje del item.
     * @param color El color que se quiere mostrar en dicho mensaje.
     */
    public void setTextoPrecios(String cadena, int color) {
        // The price view is built on the first non-blank call only, so blank calls before that do
        // nothing. Its background colour is fixed at that first call, and later calls change only
        // the text.
        if (!TextoPreciosBuilt && !cadena.trim().equals("")) {
            LinearLayout linear = new LinearLayout(getContext());
            linear.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f));
            txtPrecio = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources()
                            .getDimension(R.dimen.ancho_flecha_menu_ficha));
            params.rightMargin = 30;
            txtPrecio.setLayoutParams(params);
            txtPrecio.setMinimumWidth((int) getResources().getDimension(R.dimen.ancho_minimo_precio));
            txtPrecio.setPadding(10, 0, 10, 0);
            txtPrecio.setGravity(Gravity.CENTER);
            txtPrecio.setTextColor(getContext().getResources().getColor(R.color.blanco));
            txtPrecio.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.tamano_letra_precio_bolsa));
            txtPrecio.setBackgroundColor(color);
            txtPrecio.setTypeface(Typefaces.getNormalTypeface());
            linear.setGravity(Gravity.RIGHT);
            linear.addView(txtPrecio);
            capaSuperior.addView(linear);
            TextoPreciosBuilt = true;
        }
        if (cadena != null && txtPrecio != null) {
            // Once built, only an exactly empty string hides the price; whitespace is shown as is.
            if (cadena.equals("")) {
                txtPrecio.setVisibility(View.GONE);
            } else {
                txtPrecio.setVisibility(View.VISIBLE);
                txtPrecio.setText(cadena);
            }
        }
    }

    /**
     * Introduce una flecha (mas, menos, igual) a la parte derecha del item.
     *
     * @param signo El mensaje como flecha.
     */
    public void setFlecha(String signo) {
        // The arrow is built on the first non-blank sign. Blank signs hide an existing arrow.
        if (!flechaBuild) {
            if (!signo.trim().equals("")) {
                flecha = new ImageView(getContext());
                flecha.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams paramsFlecha = new LinearLayout.LayoutParams(
                        0, LayoutParams.MATCH_PARENT, 0.15f);
                paramsFlecha.setMargins(20, 30, 10, 30);
                flecha.setLayoutParams(paramsFlecha);
                flecha.setScaleType(ScaleType.FIT_CENTER);
                capaSuperior.addView(flecha);
                flechaBuild = true;
            } else {
                if (flecha != null) {
                    flecha.setVisibility(View.GONE);
                }
            }
        } else {
            if (flecha != null && signo.trim().equals("")) {
                flecha.setVisibility(View.GONE);
            }
        }
        if (flecha != null && !signo.trim().equals("")) {
            flecha.setVisibility(View.VISIBLE);
            // Only "mas", "igual" and "menos" choose a drawable. Any other non-blank sign makes
            // the arrow visible with whatever drawable it had.
            if (signo.trim().equals("mas")) {
                flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable
                        .bolsa_1));
            } else if (signo.trim().equals("igual")) {
                flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable
                        .bolsa_0));
            } else if (signo.trim().equals("menos")) {
                flecha.setImageDrawable(getContext().getResources().getDrawable(R.drawable
                        .bolsa_2));
            }
        }
    }

    /**
     * Construye el titulo y subtitulo
     */
    private void buildTituloSubtitulo() {
        tituloYSubtitulo = new LinearLayout(getContext());
        tituloYSubtitulo.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the title block take whatever width the other children of
        // the upper layer leave.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LayoutParams.MATCH_PARENT, 1f);
        // The title gets its own left margin only if no image or date has been built yet, so the
        // order of the setters changes the layout.
        if (imagen == null && fecha == null)
            params.leftMargin = Math.round(getContext().getResources().getDimension(R.dimen
                    .margen_titulo_fila_lista));
        tituloYSubtitulo.setLayoutParams(params);
        capaSuperior.addView(tituloYSubtitulo);
        // Añadimos la imagen de fondo al item
        if (Integer.valueOf(Build.VERSION.SDK) >= 16) {
            tituloYSubtitulo.setBackground(getResources().getDrawable(R.drawable
                    .item_fondo_lista_gris));
        } else {
            tituloYSubtitulo.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .item_fondo_lista_gris));
        }
        // Build order matters: the title sits above a horizontal row where the subtitle comes
        // first and the red notice follows it.
        buildTitulo();
        buildLinearSubtitulo();
        buildSubtitulo();
        buildAviso();
        tituloSubtituloBuilt = true;
    }

    /**
     * Construye el contenedor horizontal del subtitulo
     */
    private void buildLinearSubtitulo() {
        linearSubTitulo = new LinearLayout(getContext());
        linearSubTitulo.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearSubTituloParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearSubTitulo.setLayoutParams(linearSubTituloParams);
        tituloYSubtitulo.addView(linearSubTitulo);
    }

    /**
     * Construye del subtitulo
     */
    private void buildSubtitulo() {
        subtitulo = new TextView(getContext());
        LinearLayout.LayoutParams subtituloParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subtituloParams.topMargin = Math.round(getContext().getResources()
                .getDimension(R.dimen.margen_superior_subtitulo_ficha_mapa));
        subtitulo.setLayoutParams(subtituloParams);
        subtitulo.setTypeface(Typefaces.getNormalTypeface());
        subtitulo.setSingleLine(true);
        subtitulo.setMaxLines(1);
        subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension
                (R.dimen.tamano_Sub_bolsa_ficha_mapa));
        linearSubTitulo.addView(subtitulo);
    }

    /**
     * Construye el mensaje del subtitulo
     */
    private void buildAviso() {
        aviso = new PointsEllipsizeTextView(getContext());
        LinearLayout.LayoutParams avisoParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        avisoParams.setMargins((int) getContext().getResources().getDimension(R.dimen
                .tamano_subtitulo_ficha_mapa), 0, (int) getContext().getResources().getDimension(R.dimen
                .tamano_subtitulo_ficha_mapa), 0);
        avisoParams.topMargin = Math.round(getContext().getResources()
                .getDimension(R.dimen.margen_superior_subtitulo_ficha_mapa));
        aviso.setLayoutParams(avisoParams);
        aviso.setTextColor(getContext().getResources().getColor(R.color.rojo_bolsa));
        aviso.setTypeface(Typefaces.getNormalTypeface());
        aviso.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.tamano_Sub_bolsa_ficha_mapa));
        aviso.setSingleLine(true);
        aviso.setMaxLines(1);
        linearSubTitulo.addView(aviso);
    }

    /**
     * Construye el titulo
     */
    private void buildTitulo() {
        titulo = new PointsEllipsizeTextView(getContext());
        titulo.setTextColor(getResources().getColor(R.color.morado_claro));
        LinearLayout.LayoutParams tituloParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tituloParams.topMargin = Math.round(getContext().getResources()
                .getDimension(R.dimen.margen_superior_titulo_ficha_mapa));
        titulo.setLayoutParams(tituloParams);
        titulo.setTypeface(Typefaces.getNormalTypeface());
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.tamano_titulo_ficha_mapa));
        tituloYSubtitulo.addView(titulo);
    }

    /**
     * Construye la fecha izquierda de la cabecera del item
     */
    private void buildFecha() {
        // If the title block already exists, its top margin is dropped so it lines up beside the
        // date column.
        LinearLayout.LayoutParams paramsTituloYSubtitulo;
        if (tituloYSubtitulo != null) {
            paramsTituloYSubtitulo = (LinearLayout.LayoutParams) tituloYSubtitulo
                    .getLayoutParams();
            paramsTituloYSubtitulo.topMargin = 0;
            tituloYSubtitulo.setLayoutParams(paramsTituloYSubtitulo);
        }

        // The date column is as wide as the row image, so rows with a date or with an image align.
        int anchoFecha = Math.round(getContext().getResources().getDimension(R.dimen
                .tamano_imagen_fila_lista_mapa));
        fecha = new LinearLayout(getContext());
        fecha.setLayoutParams(new ViewGroup.LayoutParams(anchoFecha, LayoutParams.MATCH_PARENT));
        fecha.setOrientation(LinearLayout.VERTICAL);
        fecha.setGravity(Gravity.CENTER_VERTICAL);
        fecha.setBackgroundResource(R.drawable.item_fondo_lista_gris);

        capaSuperior.addView(fecha);
        // The day is added before the month, so it appears above it.
        buildDia();
        buildMes();
        fechaBuilt = true;
    }

    /**
     * Construye el mes de la fecha de la cabecera del item
     */
    private void buildMes() {
        mes = new TextView(getContext());
        mes.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mes.setTypeface(Typefaces.getNormalTypeface());
        mes.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.tamano_fecha_evento_pequeno));
        mes.setGravity(Gravity.CENTER_HORIZONTAL);
        mes.setTextColor(getResources().getColor(R.color.morado_claro));
        fecha.addView(mes);
    }

    /**
     * Construye el dia de la fecha de la cabecera del item
     */
    private void buildDia() {
        dia = new TextView(getContext());
        dia.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        dia.setTypeface(Typefaces.getTitleTypeface());
        dia.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(R.dimen.tamano_dia_evento_pequeno));

        dia.setGravity(Gravity.CENTER_HORIZONTAL);
        dia.setTextColor(getResources().getColor(R.color.morado_claro));

        fecha.addView(dia);
    }

    /**
     * Construye la imagen izquierda de la cabecera del item
     */
    private void buildImagen() {
        // Same as buildFecha: an existing title block loses its top margin once an image sits
        // beside it.
        LinearLayout.LayoutParams paramsTituloYSubtitulo;
        if (tituloYSubtitulo != null) {
            paramsTituloYSubtitulo = (LinearLayout.LayoutParams) tituloYSubtitulo.getLayoutParams();
            paramsTituloYSubtitulo.topMargin = 0;
            tituloYSubtitulo.setLayoutParams(paramsTituloYSubtitulo);
        }

        Resources res = getContext().getResources();
        int anchoImagen = Math.round(res.getDimension(R.dimen.tamano_imagen_fila_lista_mapa));
        int margenImagen = Math.round(res.getDimension(R.dimen.margen_imagen_fila_lista_mapa));

        contenedorImagen = new FrameLayout(getContext());
        LinearLayout.LayoutParams paramsFrameImagen = new LinearLayout.LayoutParams(anchoImagen,
                anchoImagen);
        paramsFrameImagen.topMargin = margenImagen;
        paramsFrameImagen.bottomMargin = margenImagen;
        paramsFrameImagen.leftMargin = margenImagen;
        paramsFrameImagen.rightMargin = margenImagen;
        contenedorImagen.setLayoutParams(paramsFrameImagen);

        capaSuperior.addView(contenedorImagen);
        // Building an image also gives the whole upper layer the grey list background.
        capaSuperior.setBackgroundResource(R.drawable.item_fondo_lista_gris);

        imagen = new ImageView(getContext());
        imagen.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        imagen.setScaleType(ScaleType.CENTER_CROP);
        contenedorImagen.addView(imagen);

        // The mask is added after the image, so it is drawn over it.
        mascara = new ImageView(getContext());
        mascara.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mascara.setImageResource(R.drawable.item_mascara);
        mascara.setScaleType(ScaleType.CENTER_CROP);
        contenedorImagen.addView(mascara);

        imagenBuilt = true;
    }

    /**
     * Construye la franja izquierda cromática de la cabecera del item
     */
    private void buildFranjaIz() {
        int anchoFranja = Math.round(getContext().getResources().getDimension(R.dimen
                .ancho_franja_item_lista));
        franjaIz = new View(getContext());
        franjaIz.setLayoutParams(new ViewGroup.LayoutParams(anchoFranja, LayoutParams.MATCH_PARENT));
        capaSuperior.addView(franjaIz);
        franjaBuilt = true;
    }

    /*---------------------------- CONSTRUCCIÓN DE BOTONES -----------------------------------*/

    /**
     * Construye la capa inferior donde esta la botoniera
     */
    private void buildCapaInferior() {
        capaInferior = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        capaInferior.setLayoutParams(params);
        capaInferior.setOrientation(LinearLayout.HORIZONTAL);
        capaInferior.setBackgroundColor(Color.rgb(0, 0, 0));
        capaInferior.setClickable(true);
        addView(capaInferior);
    }

    /**
     * Construye el botón para realizar una llamada al establecimiento asociado al item, muestra
     * una imagen y una leyenda
     */
    private void buildBotonLlamar() {
        // Every button is appended to the lower layer on first use, so the on-screen order follows
        // the order of the first setter calls.
        if (capaInferior != null) {
            Resources res = getContext().getResources();
            int anchoImagenLlamar = Math.round(res.getDimension(R.dimen
                    .tamano_imagen_boton_fila_lista_mapa));
            int anchoBotonLlamar = Math.round(res.getDimension(R.dimen
                    .ancho_boton_fila_lista_mapa));
            int tamanoTextoBotonLlamar = Math.round(res.getDimension(R.dimen
                    .tamano_texto_boton_ficha));
            int margenBoton = Math.round(res.getDimension(R.dimen.margen_boton_fila_lista_mapa));

            botonLlamar = new LinearLayout(getContext());
            botonLlamar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            botonLlamar.setOrientation(LinearLayout.VERTICAL);
            botonLlamar.setGravity(Gravity.CENTER);
            capaInferior.addView(botonLlamar);

            imagenLlamar = new ImageView(getContext());
            imagenLlamar.setLayoutParams(new ViewGroup.LayoutParams(anchoImagenLlamar,
                    anchoImagenLlamar));
            imagenLlamar.setImageResource(R.drawable.llamar_blanco);
            botonLlamar.addView(imagenLlamar);

            textoLlamar = new TextView(getContext());
            LinearLayout.LayoutParams paramsTextoLlamar = new LinearLayout.LayoutParams(
                    anchoBotonLlamar, LayoutParams.WRAP_CONTENT);
            paramsTextoLlamar.topMargin = margenBoton;
            textoLlamar.setLayoutParams(paramsTextoLlamar);
            textoLlamar.setText(R.string.llamar);
            textoLlamar.setTypeface(Typefaces.getNormalTypeface());
            textoLlamar.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoTextoBotonLlamar);
            textoLlamar.setTextColor(Color.rgb(255, 255, 255));
            textoLlamar.setGravity(Gravity.CENTER);

            botonLlamar.addView(textoLlamar);

            botonLlamarBuilt = true;
        }
    }

    /**
     * Construye el botón para mostrar como llegar desde la posición actual al establecimiento
     * asociado al item, muestra una imagen y una leyenda
     */
    private void buildBotonLlevame() {
        if (capaInferior != null) {
            Resources res = getContext().getResources();
            int anchoImagenLlevame = Math.round(res.getDimension(R.dimen
                    .tamano_imagen_boton_fila_lista_mapa));
            int anchoBotonLlevame = Math.round(res.getDimension(R.dimen
                    .ancho_boton_fila_lista_mapa));
            int tamanoTextoBotonLlevame = Math.round(res.getDimension(R.dimen
                    .tamano_texto_boton_ficha));
            int marginBotonLlevame = Math.round(res.getDimension(R.dimen
                    .margen_boton_fila_lista_mapa));

            botonLlevame = new LinearLayout(getContext());
            botonLlevame.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            botonLlevame.setOrientation(LinearLayout.VERTICAL);
            botonLlevame.setGravity(Gravity.CENTER);
            capaInferior.addView(botonLlevame);

            imagenLlevame = new ImageView(getContext());
            imagenLlevame.setLayoutParams(new ViewGroup.LayoutParams(anchoImagenLlevame,
                    anchoImagenLlevame));
            imagenLlevame.setImageResource(R.drawable.llevame_blanco);
            botonLlevame.addView(imagenLlevame);

            textoLlevame = new TextView(getContext());
            LinearLayout.LayoutParams paramsTextoLlevame = new LinearLayout.LayoutParams(
                    anchoBotonLlevame, LayoutParams.WRAP_CONTENT);
            paramsTextoLlevame.topMargin = marginBotonLlevame;
            textoLlevame.setLayoutParams(paramsTextoLlevame);
            textoLlevame.setText(R.string.llevame);
            textoLlevame.setTypeface(Typefaces.getNormalTypeface());
            textoLlevame.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoTextoBotonLlevame);
            textoLlevame.setTextColor(Color.rgb(255, 255, 255));
            textoLlevame.setGravity(Gravity.CENTER);

            botonLlevame.addView(textoLlevame);

            botonLlevameBuilt = true;
        }
    }

    /**
     * Construye el botón para añadir el establecimiento asociado al item a la lista de favoritos
     */
    private void buildBotonFavorito() {
        if (capaInferior != null) {
            Resources res = getContext().getResources();
            int anchoImagenFavoritos = Math.round(res.getDimension(R.dimen
                    .tamano_imagen_boton_fila_lista_mapa));
            int anchoBotonFavoritos = Math.round(res.getDimension(R.dimen
                    .ancho_boton_fila_lista_mapa));
            int tamanoTextoBotonFavoritos = Math.round(res.getDimension(R.dimen
                    .tamano_texto_boton_ficha));
            int margenBotonFavoritos = Math.round(res.getDimension(R.dimen
                    .margen_boton_fila_lista_mapa));

            botonFavoritos = new LinearLayout(getContext());
            botonFavoritos.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            botonFavoritos.setId(R.id.boton_favorito);
            botonFavoritos.setOrientation(LinearLayout.VERTICAL);
            botonFavoritos.setGravity(Gravity.CENTER);
            capaInferior.addView(botonFavoritos);

            imagenFavorito = new ImageView(getContext());
            imagenFavorito.setLayoutParams(new ViewGroup.LayoutParams(anchoImagenFavoritos,
                    anchoImagenFavoritos));
            imagenFavorito.setImageResource(R.drawable.toggle_favoritos_blanco);
            botonFavoritos.addView(imagenFavorito);

            textoFavorito = new TextView(getContext());
            LinearLayout.LayoutParams paramsBotonFavoritos = new LinearLayout.LayoutParams(
                    anchoBotonFavoritos, LayoutParams.WRAP_CONTENT);
            paramsBotonFavoritos.topMargin = margenBotonFavoritos;
            textoFavorito.setLayoutParams(paramsBotonFavoritos);
            textoFavorito.setText(R.string.favorito);
            textoFavorito.setTypeface(Typefaces.getNormalTypeface());
            textoFavorito.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoTextoBotonFavoritos);
            textoFavorito.setTextColor(Color.rgb(255, 255, 255));
            textoFavorito.setGravity(Gravity.CENTER);

            botonFavoritos.addView(textoFavorito);

            botonFavoritoBuilt = true;
        }
    }

    /**
     * Construye el botón para ver los detalles del establecimiento asociado al item
     */
    private void buildBotonDetalles() {
        if (capaInferior != null) {
            Resources res = getContext().getResources();
            int anchoImagenDetalles = Math.round(res.getDimension(R.dimen
                    .tamano_imagen_boton_fila_lista_mapa));
            int anchoBotonDetalles = Math.round(res.getDimension(R.dimen
                    .ancho_boton_fila_lista_mapa));
            int tamanoTextoBotonDetalles = Math.round(res.getDimension(R.dimen
                    .tamano_texto_boton_ficha));
            int margenBotonFicha = Math.round(res.getDimension(R.dimen
                    .margen_boton_fila_lista_mapa));

            botonDetallesFicha = new LinearLayout(getContext());
            botonDetallesFicha.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            botonDetallesFicha.setOrientation(LinearLayout.VERTICAL);
            botonDetallesFicha.setGravity(Gravity.CENTER);
            capaInferior.addView(botonDetallesFicha);

            imagenDetallesFicha = new ImageView(getContext());
            imagenDetallesFicha.setLayoutParams(new ViewGroup.LayoutParams(anchoImagenDetalles,
                    anchoImagenDetalles));
            imagenDetallesFicha.setImageResource(R.drawable.detalles_blanco);
            botonDetallesFicha.addView(imagenDetallesFicha);

            textoDetallesFicha = new TextView(getContext());
            LinearLayout.LayoutParams paramsBotonDetalles = new LinearLayout.LayoutParams(
                    anchoBotonDetalles, LayoutParams.WRAP_CONTENT);
            paramsBotonDetalles.topMargin = margenBotonFicha;
            textoDetallesFicha.setLayoutParams(paramsBotonDetalles);
            textoDetallesFicha.setText(R.string.detalles);
            textoDetallesFicha.setTypeface(Typefaces.getNormalTypeface());
            textoDetallesFicha.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoTextoBotonDetalles);
            textoDetallesFicha.setTextColor(Color.rgb(255, 255, 255));
            textoDetallesFicha.setGravity(Gravity.CENTER);

            botonDetallesFicha.addView(textoDetallesFicha);

            botonDetallesBuilt = true;
        }
    }

    /**
     * Construye el botón para compartir el establecimiento asociado al item
     */
    private void buildBotonCompartir() {
        if (capaInferior != null) {
            Resources res = getContext().getResources();
            int anchoImagenCompartir = Math.round(res.getDimension(R.dimen
                    .tamano_imagen_boton_fila_lista_mapa));
            int anchoBotonCompartir = Math.round(res.getDimension(R.dimen
                    .ancho_boton_fila_lista_mapa));
            int tamanoTextoBotonCompartir = Math.round(res.getDimension(R.dimen
                    .tamano_texto_boton_ficha));
            int margenBotonCompartir = Math.round(res.getDimension(R.dimen
                    .margen_boton_fila_lista_mapa));

            botonCompartir = new LinearLayout(getContext());
            botonCompartir.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams
                    .WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            botonCompartir.setOrientation(LinearLayout.VERTICAL);
            botonCompartir.setGravity(Gravity.CENTER);
            capaInferior.addView(botonCompartir);

            imagenConpartir = new ImageView(getContext());
            imagenConpartir.setLayoutParams(new ViewGroup.LayoutParams(anchoImagenCompartir,
                    anchoImagenCompartir));
            imagenConpartir.setImageResource(R.drawable.compartir_blanco);
            botonCompartir.addView(imagenConpartir);

            textoConpartir = new TextView(getContext());
            LinearLayout.LayoutParams paramsBotonCompartir = new LinearLayout.LayoutParams(
                    anchoBotonCompartir, LayoutParams.WRAP_CONTENT);
            paramsBotonCompartir.topMargin = margenBotonCompartir;
            textoConpartir.setLayoutParams(paramsBotonCompartir);
            textoConpartir.setText(R.string.compartir);
            textoConpartir.setTypeface(Typefaces.getNormalTypeface());
            textoConpartir.setTextSize(TypedValue.COMPLEX_UNIT_PX, tamanoTextoBotonCompartir);
            textoConpartir.setTextColor(Color.rgb(255, 255, 255));
            textoConpartir.setGravity(Gravity.CENTER);

            botonCompartir.addView(textoConpartir);

            botonCompartirBuilt = true;
        }
    }

    /**
     * Construye el botón de cancelar aviso que un usuario realizo, muestra una leyenda.
     */
    private void buildCancelarAviso() {
        // The cancel view is the same square as Avísame, the row height on each side.
        int anchoBotonAvisame = Math.round(getResources().getDimension(R.dimen
                .alto_fila_lista_mapa));

        cancelarAviso = new TextView(getContext());
        cancelarAviso.setGravity(Gravity.CENTER);
        if (!avisoSeleccionado) {
            cancelarAviso.setVisibility(GONE);
        }

        LinearLayout.LayoutParams avisameParams =
                new LinearLayout.LayoutParams(anchoBotonAvisame, anchoBotonAvisame);
        cancelarAviso.setLayoutParams(avisameParams);

        cancelarAviso.setClickable(true);

        cancelarAviso.setText(R.string.Avisado);
        cancelarAviso.setTypeface(Typefaces.getNormalTypeface());
        cancelarAviso.setTextColor(getResources().getColor(R.color.morado_claro));

        capaSuperior.addView(cancelarAviso);

        botonCancelarAvisoBuilt = true;
    }

    /**
     * Construye el botón de avísame que un usuario puede seleccionar, muestra una imagen y una
     * leyenda.
     */
    private void buildAvisame() {
        // The Avísame button is a square whose side is the row height.
        int anchoBotonAvisame = Math.round(getResources().getDimension(R.dimen
                .alto_fila_lista_mapa));

        avisame = new LinearLayout(getContext());
        avisame.setOrientation(LinearLayout.HORIZONTAL);
        avisame.setBackgroundResource(R.color.gris_claro);
        if (avisoSeleccionado) {
            avisame.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams avisameParams =
                new LinearLayout.LayoutParams(anchoBotonAvisame, anchoBotonAvisame);
        avisame.setLayoutParams(avisameParams);
        avisame.setClickable(true);

        capaSuperior.addView(avisame);

        // The separator is added before the image and text, so it sits on the button's left edge.
        buildSeparadorAvisame();
        buildAvisameImgTxt();

        botonAvisameBuilt = true;
    }

    private void buildAvisameImgTxt() {
        avisameImgTxt = new LinearLayout(getContext());
        LinearLayout.LayoutParams avisameImgTxtPara = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT);
        avisameImgTxt.setLayoutParams(avisameImgTxtPara);
        avisameImgTxt.setOrientation(LinearLayout.VERTICAL);
        avisame.addView(avisameImgTxt);

        buildCampana();
        buildTextoAvisame();
    }

    private void buildTextoAvisame() {
        textoAvisame = new TextView(getContext());
        LinearLayout.LayoutParams textoAvisameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams
                        .WRAP_CONTENT);
        textoAvisameParams.bottomMargin = Math.round(getResources().getDimension(R.dimen.margen_imagen_fila_lista_mapa));
        textoAvisame.setLayoutParams(textoAvisameParams);
        textoAvisame.setText(R.string.avisame);
        textoAvisame.setTextColor(getResources().getColor(R.color.negro));
        textoAvisame.setTypeface(Typefaces.getNormalTypeface());
        textoAvisame.setGravity(Gravity.CENTER);

        avisameImgTxt.addView(textoAvisame);
    }

    private void buildCampana() {
        int margenAvisame = Math.round(getResources().getDimension(R.dimen.margen_imagen_fila_lista_mapa));
        campana = new ImageView(getContext());
        // Height 0 with weight 1 gives the bell all the height the text below leaves.
        LinearLayout.LayoutParams paramsCampana = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1f);
        campana.setLayoutParams(paramsCampana);
        campana.setScaleType(ImageView.ScaleType.FIT_CENTER);
        campana.setImageResource(R.drawable.avisame_gris);
        campana.setPadding(margenAvisame, margenAvisame, margenAvisame, margenAvisame);
        avisameImgTxt.addView(campana);
    }

    private void buildSeparadorAvisame() {
        separadorAvisame = new View(getContext());
        LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(Math.round(Util.dpToPixel(1f, getContext())),
                LayoutParams
                        .MATCH_PARENT);
        separadorAvisame.setLayoutParams(viewparams);
        separadorAvisame.setBackgroundResource(R.color.gris);

        avisame.addView(separadorAvisame);
    }

    /**
     * Expects the Avísame and cancel views to exist already, that is, setBotonAvisame was called
     * with a listener.
     */
    public void setAvisoSeleccionado(boolean avisame) {
        avisoSeleccionado = avisame;
        if (avisoSeleccionado) {
            this.avisame.setVisibility(View.GONE);
            cancelarAviso.setVisibility(View.VISIBLE);
        } else {
            this.avisame.setVisibility(View.VISIBLE);
            cancelarAviso.setVisibility(View.GONE);
        }
    }

    public boolean isAvisoSeleccionado() {
        return avisoSeleccionado;
    }

    /**
     * Cierra los botones auxiliares.
     */
    public void cerrar() {
        cerrar(0.0f);
    }

   /**
    * Abre los botones auxiliares.
    */
    public void abrir() {
        abrir(0.0f);
    }

   /**
    * Cierra los botones auxiliares con una velocidad auxiliar, esta velocidad viene
    * determinada por el PAN con el que se haya cerrado.
    * @param velocidadPan es la distancia recorrida entre el tiempo
    */
    public void cerrar(float velocidadPan) {
        // The listener fires before the animation starts. abierto changes at once, not when the
        // animation ends.
        if (closeListener != null)
            closeListener.onClick(this);
        animar(((MarginLayoutParams) capaSuperior.getLayoutParams()).leftMargin, 0,
                Math.abs(velocidadPan));
        abierto = false;
    }

    /**
     * Abre los botones auxiliares con una velocidad auxiliar, esta velocidad viene
     * determinada por el PAN con el que se haya abierto.
     * @param velocidadPan es la distancia recorrida entre el tiempo
     */
    public void abrir(float velocidadPan) {
        // Same as cerrar: openListener runs first, and abierto is true as soon as the animation is
        // started.
        if (openListener != null)
            openListener.onClick(this);
        animar(((MarginLayoutParams) capaSuperior.getLayoutParams()).leftMargin, margenMaximo,
                Math.abs(velocidadPan));
        abierto = true;
    }

    /**
     * Dependiendo de la velocidad, crea la animación, desplazando el item.
     * @param posicionAct es la posición inicial del item
     * @param posicionFinal es la posición final del item que se desplazara
     * @param velocidad la velocidad a la que se desplazara
     */
    private void animar(final int posicionAct, final int posicionFinal, float velocidad) {
        clearAnimation();
        // The duration is distance times 0.5 / speed / 1.5 ms per px. A speed of 0 counts as 1.
        // Example: 240 px at speed 0 gives 240 * 0.333 ≈ 80 ms, and at 2 px/ms gives 240 * 0.1667
        // ≈ 40 ms. A faster fling therefore settles faster.
        float factorVelocidad = VELOCIDAD_ANIMACION / (velocidad != 0 ? velocidad : 1f) / 1.5f;
        float duracion = Math.abs(posicionFinal - posicionAct) * factorVelocidad;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                MarginLayoutParams params = (MarginLayoutParams) capaSuperior.getLayoutParams();
                params.leftMargin = Math.round(posicionAct + (posicionFinal - posicionAct) *
                        interpolatedTime);
                // rightMargin is always the negative of leftMargin, so the upper layer keeps its
                // full width and slides over the buttons instead of being squeezed.
                params.rightMargin = -params.leftMargin;
                capaSuperior.setLayoutParams(params);
            }
        };
        a.setDuration(Math.round(duracion));
        a.setInterpolator(new AccelerateInterpolator(0.5f));
        // The animation runs on this FrameLayout, not on the layer, so the clearAnimation in
        // ACTION_DOWN and at the start of animar cancels it.
        startAnimation(a);
    }

    /**
     * Modifica el icono del boton Favorito para que se muestre cuando lo esta o no
     *
     * @param activo boolean que nos indica si es favorito o no
     */
    public void setEstadoFavorito(boolean activo) {
        if (imagenFavorito != null) {
            // Favourite state is stored inverted in the icon's enabled flag: disabled means
            // favourite.
            imagenFavorito.setEnabled(!activo);
        }
    }

    /**
     * Recoje el estado actual del boton de Favorito.
     *
     * @return true si es favorito, false en caso contrario
     */
    public boolean getEstadoFavorito() {
        // Without a favourite button the state is always false.
        if (imagenFavorito != null) {
            return !imagenFavorito.isEnabled();
        }
        return false;
    }

    /**
     * Cancela el Pan en curso y devuelve el item a su posicion cerrada.
     */
    public void cancellPan() {
        // Only acts during a drag. It always animates back to 0 at the default speed and, unlike
        // cerrar, does not notify closeListener.
        if (paning) {
            panCancelled = true;
            animar(((MarginLayoutParams) capaSuperior.getLayoutParams()).leftMargin, 0, 0);
            abierto = false;
        }

    }

    /**
     * Evento click listener cuando se abre la botonera.
     * @param openListener el evento click que se quiere establecer.
     */
    public void setOpenListener(View.OnClickListener openListener) {
        this.openListener = openListener;
    }

    /**
     * Evento click listener cuando se cierra la botonera.
     * @param closeListener el evento click que se quiere establecer.
     */
    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Evento click listener cuando se produce el Pan.
     * @param panStart el evento click que se quiere establecer.
     */
    public void setPanStart(View.OnClickListener panStart) {
        this.panStart = panStart;
    }

    /**
     * Evento click listener cuando se produce el click.
     * @param clickListener el evento click que se quiere establecer.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Overridden to store the listener instead of registering it on this FrameLayout. It is
        // invoked from clickAction, so only clicks on the upper layer reach it, and only when
        // there was no pan.
        this.clickListener = clickListener;
    }

    /*-------------------------------- IMAGENES --------------------------------------------------*/

    /**
     * Recoje la mascara de la imagen si la hay, o una imagen vacia en caso contrario
     *
     * @return mascara de la imagen.
     */
    public ImageView getMascara() {
        // Without an image this returns a new ImageView that is not attached, so changes to it
        // show nothing.
        if (mascara != null) {
            return mascara;
        } else {
            return new ImageView(getContext());
        }
    }

    /**
     * Recoje el contenedor de titulo y subtitulo
     *
     * @return Contenedor de titulo y subtitulo.
     */
    public LinearLayout getTituloYSubtitulo() {
        return tituloYSubtitulo;
    }

    /**
     * Recoje el contenedor superior de titulos
     *
     * @return Contenedor superior de titulos
     */
    public LinearLayout getCapaSuperior() {
        return capaSuperior;
    }

    /**
     * Convierte el item de cabecera de ficha a item de cabecezera de lista, totalmente diferente.
     * @param texto recoje el texto que se le quiere atribuir como cabecera.
     * @param esCabecera si estara activada o no
     */
    public void modoCabecera(String texto, boolean esCabecera) {
        if (fecha != null && franjaIz != null && contenedorImagen != null) {
            LinearLayout.LayoutParams franjaLParams = (LinearLayout.LayoutParams) franjaIz
                    .getLayoutParams();
            // The stripe gets a 25 px gap from the title only when both the date and the image are
            // hidden; otherwise they already separate it.
            if (fecha.getVisibility() == View.GONE && contenedorImagen.getVisibility() == View
                    .GONE) {
                franjaLParams.rightMargin = 25;
            } else {
                franjaLParams.rightMargin = 0;
            }
            franjaIz.setLayoutParams(franjaLParams);
        } else if (franjaIz != null) {
            LinearLayout.LayoutParams franjaIzParams = (LinearLayout.LayoutParams) franjaIz
                    .getLayoutParams();
            franjaIzParams.rightMargin = 0;
            franjaIz.setLayoutParams(franjaIzParams);
        }
        if (esCabecera) {
            // Header mode hides both layers. The header view is created once and added last, so it
            // lies above them.
            if (capaInferior != null) {
                capaInferior.setVisibility(View.GONE);
                capaSuperior.setVisibility(View.GONE);
            }
            if (cabecera == null) {
                cabecera = new TextView(getContext());
                RelativeLayout.LayoutParams paramsCabecera = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .MATCH_PARENT);
                cabecera.setLayoutParams(paramsCabecera);
                cabecera.setBackgroundColor(getContext().getResources().getColor(R.color.negro));
                cabecera.setTextColor(getContext().getResources().getColor(R.color.blanco));
                cabecera.setTypeface(Typefaces.getNormalTypeface(), Typeface.BOLD);
                cabecera.setGravity(Gravity.CENTER_VERTICAL);
                cabecera.setPadding(25, 0, 0, 0);
                cabecera.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                        .getDimension(R.dimen.tamano_letra_titulo_barra));
                addView(cabecera);
            }
            cabecera.setText(texto);
            cabecera.setVisibility(View.VISIBLE);
        } else {
            if (capaInferior != null) {
                capaInferior.setVisibility(View.VISIBLE);
                capaSuperior.setVisibility(View.VISIBLE);
            }
            if (cabecera != null) {
                cabecera.setVisibility(View.GONE);
            }
        }
    }
}
