package com.fennebex.astorgadecerca.ui.scroll_fichas_base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Control para mostrar fichas con un mecanismo de desplazamiento tipo carrusel
 */
public class ScrollFichas extends RelativeLayout {
    private AdapterFichasBase adapter;
    private FichaClickListener fichaClickListener;
    private View.OnTouchListener onTouchListener;
    private DataSetObserver observer;

    /**
     * encima and debajo count the header slots shown above and below the current ficha.
     * primerIndiceFicha and ultimoIndiceFicha are the adapter indices of the first and last child
     * views. All indices are wrapped into [0, numFichas).
     */
    private int numFichas, elementosOcultos, fichaActual, encima, debajo, primerIndiceFicha,
            ultimoIndiceFicha;
    /**
     * posZero is the drag offset from rest, in header units of pixels. recalcularElementos keeps
     * it below one header height by turning whole headers into steps.
     */
    private float duracionAnim, posZero, ultimoDesplazamiento, posicionInicioGesto,
            altoContenidoFicha, margenTopPrimero, ultimoMovimientoAnim;
    private boolean seMovio, UltimoDesplAbajo, cargaInicialHecha, animando;

    private double timestampUltimoEvento;
    private List<LayoutParams> parametros;

    /**
     * Constructor para XML
     */
    public ScrollFichas(Context context, AttributeSet attrs) {
        super(context, attrs);
        crearObserver();
        init();
    }

    public ScrollFichas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        crearObserver();
        init();
    }

    public ScrollFichas(Context context) {
        super(context);
        crearObserver();
        init();
    }

    /**
     * Inicializa el control
     */
    private void init() {
        duracionAnim = 0.2f;
        if (!cargaInicialHecha) {
            final ScrollFichas fichas = this;
            post(() -> {
                // Runs after the current message, so it can load once an adapter with items is
                // set. It runs only once.
                if (fichas.adapter != null && fichas.adapter.getCount() > 0) {
                    fichas.cargarElementos();
                    fichas.cargaInicialHecha = true;
                }
            });
        }
    }

    private void crearObserver() {
        observer = new DataSetObserver() {
            @Override
            public void onChanged() {

                // setScrollFichasSource resets fichaActual to 0, so the index is saved and
                // restored. If the list shrank it moves to the last ficha, and nothing happens
                // when it is empty.
                int posicionActual = fichaActual;
                setScrollFichasSource(adapter);
                if (adapter.getCount() > posicionActual)
                    SetFicha(posicionActual, false);
                else if (adapter.getCount()>0)
                    SetFicha(adapter.getCount() - 1, false);
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Content height is the control height minus every header slot: above, below and the
        // current one. Example: 800 high, 2 above, 3 below, header 60 gives 800 - 6*60 = 440.
        if (adapter != null) {
            // Obtenemos el alto del contenido
            float medida = getMeasuredHeight() - ((adapter.getCabecerasDebajoCalculadas() +
                    adapter.getCabecerasEncimaCalculadas() + 1) * adapter.getAltoCabecera());
            if (altoContenidoFicha != medida) {
                // Si el tamaño del contenido ha cambiado
                altoContenidoFicha = medida;
                MoverElementos();
            }
        }

        // Se miden los hijos con el tamaño completo del control
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured at the full control size. Their real height and position come
            // from onLayout.
            measureChild(child, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /**
     * Establece el adaptador de las fichas
     *
     * @param scrollFichaArray Adaptador a establecer
     */
    public void setScrollFichasSource(AdapterFichasBase scrollFichaArray) {
        // The old adapter is unregistered first so it no longer triggers rebuilds.
        if (observer != null && adapter != null)
            adapter.removeDatasetObserver(observer);

        // Borramos todas las fichas previas
        final int tam = getChildCount();
        // The count is read once and index 0 is removed each time, since removeView shrinks the
        // child list.
        for (int i = 0; i < tam; i++) {
            View v = getChildAt(0);
            if (v instanceof FichaBase)
                adapter.detruirFicha(-1, (FichaBase) v);
            removeView(v);
        }

        adapter = scrollFichaArray;
        adapter.addDatasetObserver(observer);

        // Si no hay fichas, nos vamos
        if (adapter.getCount() > 0) {

            // Obtenemos el alto del contenido
            float medida = getMeasuredHeight() - ((adapter.getCabecerasDebajoCalculadas() +
                    adapter.getCabecerasEncimaCalculadas() + 1) * adapter.getAltoCabecera());

            if (altoContenidoFicha != medida)
                // Si el tamaño del contenido ha cambiado
                altoContenidoFicha = medida;

            // Fichas cargadas fuera de la vista a cada lado
            elementosOcultos = 2;

            // El numero de fichas por encima es la cantidad de cabeceras antes de las fichas
            if (adapter.getEsInfinito()) {
                encima = adapter.getCabecerasEncimaCalculadas();
                debajo = adapter.getCabecerasDebajoCalculadas();
            } else {
                encima = 0;
                debajo = adapter.getCabecerasDebajoCalculadas() + adapter.getCabecerasEncimaCalculadas();
            }

            numFichas = adapter.getCount();

            // Views are built only once a content height is known.
            if (altoContenidoFicha != 0)
                cargarElementos();
            fichaActual = 0;
            MoverElementos();
        }
    }

    /**
     * Borra todas las fichas y las vuelve a cargar con los parametros necesarios para alinear
     * correctamente
     */
    private void cargarElementos() {
        int fichaInicial;
        // Borramos todas las fichas previas
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof FichaBase)
                adapter.detruirFicha(-1, (FichaBase) v);
        }
        removeAllViews();

        // Ahora vamos a usar el algoritmo que desplaza los elementos atrás y adelante para
        // determinar cuales son los primeros y ultimos en verse

        if (adapter.getEsInfinito())
            // Aqui caben mas los elementos del inicio, por tanto el primero
            // sera un poco más antes del otro caso
            fichaInicial = -(adapter.getCabecerasEncimaCalculadas() + elementosOcultos);
        else
            fichaInicial = -elementosOcultos;

        primerIndiceFicha = fichaInicial;

        // Asegurarse que se mantiene dentro de los limites
        while (primerIndiceFicha < 0)
            primerIndiceFicha += numFichas;
        while (primerIndiceFicha >= numFichas)
            primerIndiceFicha -= numFichas;

        int fichaFinal = adapter.getCabecerasDebajoCalculadas() + elementosOcultos;
        if (!adapter.getEsInfinito())
            fichaFinal = adapter.getCabecerasDebajoCalculadas() +
                    elementosOcultos + adapter.getCabecerasEncimaCalculadas();

        ultimoIndiceFicha = fichaFinal;
        // Asegurarse que se mantiene dentro de los limites
        while (ultimoIndiceFicha < 0)
            ultimoIndiceFicha += numFichas;
        while (ultimoIndiceFicha >= numFichas)
            ultimoIndiceFicha -= numFichas;

        for (int i = fichaInicial; i <= fichaFinal; i++) {
            // With fewer fichas than views, the same adapter index is requested for several
            // children.
            int im = i;
            while (im < 0)
                im += numFichas;
            while (im >= numFichas)
                im -= numFichas;

            FichaBase child = adapter.getFicha(im, getContext());
            // Each child is one header plus the content area tall.
            child.setAltoTotal(altoContenidoFicha + adapter.getAltoCabecera());

            // Añadir los parametros vacíos (necesario para la medida de la ficha)
            child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.round(child.getAltoTotal())));

            this.addView(child);
        }

        MoverElementos();
    }

    /**
     * Carga el siguiente elemento al principio o al final según el sentido del desplazamiento
     *
     * @param arriba Indica si se carga encima o debajo del contenido actual
     */
    private void cargarElemento(boolean arriba) {
        int inicial;
        View aguja;

        if (arriba) {
            inicial = primerIndiceFicha - 1;

            ultimoIndiceFicha--;
            primerIndiceFicha--;

            aguja = this.getChildAt(getChildCount() - 1);

            // La ficha real es la anterior a la primera
            Math.round(-adapter.getAltoCabecera() * elementosOcultos);

        } else {
            inicial = ultimoIndiceFicha + 1;

            ultimoIndiceFicha++;
            primerIndiceFicha++;

            aguja = this.getChildAt(0);

            // La ficha real es la posterior a la ultima
            getMeasuredHeight();
        }

        while (inicial < 0)
            inicial += numFichas;
        while (inicial >= numFichas)
            inicial -= numFichas;

        while (ultimoIndiceFicha < 0)
            ultimoIndiceFicha += numFichas;
        while (ultimoIndiceFicha >= numFichas)
            ultimoIndiceFicha -= numFichas;

        while (primerIndiceFicha < 0)
            primerIndiceFicha += numFichas;
        while (primerIndiceFicha >= numFichas)
            primerIndiceFicha -= numFichas;

        // Borramos la aguja
        if (aguja instanceof FichaBase)
            adapter.detruirFicha(arriba ? (ultimoIndiceFicha + 1) % numFichas
                    : (primerIndiceFicha - 1 + numFichas) % numFichas, (FichaBase) aguja);

        removeView(aguja);

        FichaBase child = adapter.getFicha(inicial, getContext());
        child.setAltoTotal(altoContenidoFicha + adapter.getAltoCabecera());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(child.getAltoTotal()));
        params.height = Math.round(child.getAltoTotal());
        child.setLayoutParams(params);

        if (arriba)
            addView(child, 0);
        else
            addView(child);

        // The child at position elementosOcultos+encima is the one whose content is shown.
        // dispatchTouchEvent uses the same position.
        fichaActual = primerIndiceFicha + elementosOcultos + encima;

        // Asegurarse que se mantiene dentro de los limites
        while (fichaActual < 0)
            fichaActual += numFichas;
        while (fichaActual >= numFichas)
            fichaActual -= numFichas;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // An outside listener sees every event first. If it returns true, all internal handling is
        // skipped.
        boolean eventoConsumido = onTouchListener != null && onTouchListener.onTouch(this, ev);

        if (!eventoConsumido && adapter != null && adapter.getCount() > 0) {
            // Si el evento se presenta en la zona de las cabeceras, se pasa a este
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Nos hemos clicado
                onTouchEvent(ev);
                // Tratar el evento en la generica
                if (ev.getY() > adapter.getAltoCabecera() * encima
                        && ev.getY() <= adapter.getAltoCabecera() * (encima + 1) + altoContenidoFicha) {

                    // Se ha clicado en el contenido, lo mandamos a él
                    FichaBase child = (FichaBase) getChildAt(encima + elementosOcultos);
                    if (child != null) {
                        // offsetLocation changes ev itself, so the child receives coordinates
                        // relative to its own top.
                        ev.offsetLocation(0, -child.getTop());
                        child.dispatchTouchEvent(ev);
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // seMovio is set by onTouchEvent during MOVE. After a drag, UP only snaps with
                // inertia. Without a drag it counts as a tap on the content or on a header.
                if (seMovio) {

                    // Escaneamos el movimiento en el touchevent y luego le decimos que busque la inercia
                    seMovio = false;

                    // Se ha movido
                    MagnetismoInercia(true, ev.getEventTime());
                } else {
                    // Tratar el evento en la generica
                    if (ev.getY() > adapter.getAltoCabecera() * encima
                            && ev.getY() <= adapter.getAltoCabecera() * (encima + 1) + altoContenidoFicha) {

                        // Se ha clicado en el contenido, lo mandamos a él
                        FichaBase child = (FichaBase) getChildAt(encima + elementosOcultos);
                        if (child != null) {
                            ev.offsetLocation(0, -child.getTop());
                            // The listener is notified only when the child does not consume the
                            // tap.
                            if (!child.dispatchTouchEvent(ev) && fichaClickListener != null)
                                fichaClickListener.fichaSeleccionada(fichaActual, child);

                        }

                    } else {
                        // Se ha clicado la cabecera, nos vamos a su ficha
                        CambiarPestaña(ev.getY());
                    } // if
                } // else
            } else { // ACTION_MOVE y el resto
                onTouchEvent(ev);
            }
        }// if

        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are ignored while an animation runs.
        if (animando || adapter == null || adapter.getCount() <= 0)
            return false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ultimoDesplazamiento = 0;
                timestampUltimoEvento = (double) ev.getEventTime();
                posicionInicioGesto = ev.getY();
                break;
            case (MotionEvent.ACTION_UP):

                // Escaneamos el movimiento en el dispatchtouchevent y luego le decimos que busque la inercia

                return false;
            case (MotionEvent.ACTION_MOVE): {
                // Ver si el movimiento es más de 1 y pasar a true seMovio (para empezar a mover fichas)
                float desp = (ev.getY() - posicionInicioGesto) /
                        ((adapter.getAltoCabecera() + altoContenidoFicha) / adapter.getAltoCabecera());
                if (seMovio || Math.abs(desp) > 1) {
                    // El desplazamiento relativo se calcula substrayenedo el anterior
                    // Si es positivo se gira abajo y al reves
                    if (desp != ultimoDesplazamiento) {
                        UltimoDesplAbajo = desp > ultimoDesplazamiento;
                    }
                    // desp is measured from the gesture start, so only its change since the
                    // previous MOVE is added.
                    posZero += desp - ultimoDesplazamiento;
                    recalcularElementos();
                    seMovio = true;
                    MoverElementos();
                    // MagnetismoInercia compares against this time to decide whether the finger
                    // still had speed.
                    timestampUltimoEvento = (double) ev.getEventTime();
                } // if

                // El desplazamiento relativo de esta operación se convertirá en el desplazamiento
                ultimoDesplazamiento = desp;
            }
            break;
            case (MotionEvent.ACTION_CANCEL):
                // Evento cancelado
                // Se ha movido
                if (seMovio) {
                    seMovio = false;
                    // Animación
                    Animar(Math.abs(posZero / adapter.getAltoCabecera()) * duracionAnim, posZero < 0,
                            1);
                }
                break;
        } // switch

        return true;
    }

    void recalcularElementos() {
        // Each pass turns one whole header of offset into one step and removes it from posZero, or
        // cuts it with % at a fixed end. Either way the loop ends. Example: header 60, posZero 130
        // gives two steps and leaves 10.
        while (Math.abs(posZero) >= adapter.getAltoCabecera()) {
            // A positive offset moves towards the previous ficha. In finite mode this first moves
            // a header from above to below (encima--, debajo++). It recycles a view only when no
            // such move applies.
            if (posZero > 0) {
                if (fichaActual > encima || adapter.getEsInfinito()) {
                    if (fichaActual >= adapter.getCount() - 1 - debajo &&
                            debajo != adapter.getCabecerasDebajoCalculadas() && !adapter.getEsInfinito()) {
                        if (primerIndiceFicha == adapter.getCount() - elementosOcultos && encima == 0) {
                            // Elemento fijo
                            posZero %= adapter.getAltoCabecera();
                        } else {
                            encima--;
                            debajo++;
                            fichaActual--;
                            posZero -= adapter.getAltoCabecera();
                        }
                    } else {
                        if (Math.round(Math.abs(posZero)) >= Math.round(adapter.getAltoCabecera())) {
                            cargarElemento(true);
                            posZero -= adapter.getAltoCabecera();
                        }
                    }
                } else {
                    if (primerIndiceFicha == adapter.getCount() - elementosOcultos && encima == 0) {
                        // Elemento fijo
                        posZero %= adapter.getAltoCabecera();
                    } else {
                        encima--;
                        debajo++;
                        fichaActual--;
                        posZero -= adapter.getAltoCabecera();
                    }
                }
            } else {
                // The mirror case for a negative offset, moving towards the next ficha.
                if (fichaActual < adapter.getCount() - 1 - debajo || adapter.getEsInfinito()) {
                    if (fichaActual <= encima && encima != adapter.getCabecerasEncimaCalculadas()
                            && !adapter.getEsInfinito()) {
                        if (ultimoIndiceFicha == elementosOcultos - 1 && debajo == 0) {
                            // Elemento fijo
                            posZero %= adapter.getAltoCabecera();
                        } else {
                            encima++;
                            debajo--;
                            fichaActual++;
                            posZero += adapter.getAltoCabecera();
                        }
                    } else {
                        if (Math.round(Math.abs(posZero)) >= Math.round(adapter.getAltoCabecera())) {
                            cargarElemento(false);
                            posZero += adapter.getAltoCabecera();
                        }
                    }
                } else {
                    if (ultimoIndiceFicha == elementosOcultos - 1 && debajo == 0) {
                        // Elemento fijo
                        posZero %= adapter.getAltoCabecera();
                    } else {
                        encima++;
                        debajo--;
                        fichaActual++;
                        posZero += adapter.getAltoCabecera();
                    }
                }
            }
        }
    }

    /**
     * Mueve los elementos a la posicion establecida
     */
    private void MoverElementos() {
        // Se recorren todos los elementos y se aplica el desplazamiento (traducido a pixeles)
        if (adapter != null) {

            // Si se ha desplazado demasiado y el contenido es limitado, el primer elemento ha de mantenerse clavado
            // Lo mismo para el último: la comprobación final
            if ((posZero < 0 && debajo == 0 || posZero > 0 && encima == 0) && !adapter.getEsInfinito())
                posZero = 0;

            parametros = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                FichaBase child = (FichaBase) getChildAt(i);

                // Obtenemos la posicion del objeto tras el desplazamiento
                float posicion = adapter.getAltoCabecera() * (i - elementosOcultos) + posZero;

                // El alpha de los elementos es máximo cuando el top es igual al tamaño de la
                // cabecera de todos los elementos mayores (si no, cero)
                if (posicion >= adapter.getAltoCabecera() * (encima - 1) &&
                        posicion <= adapter.getAltoCabecera() * encima) {
                    child.animacionMostrar((posicion - adapter.getAltoCabecera() * (encima - 1)) /
                            ((float) adapter.getAltoCabecera()));
                } else if (posicion > adapter.getAltoCabecera() * encima &&
                        posicion <= adapter.getAltoCabecera() * (encima + 1)) {
                    child.animacionMostrar((adapter.getAltoCabecera() -
                            (posicion - adapter.getAltoCabecera() * encima)) / ((float) adapter.getAltoCabecera()));
                } else {
                    child.animacionMostrar(0);
                }
            }
        }
        // Positions are applied in onLayout via getTopDeFicha.
        this.requestLayout();
    }

    void Animar(final float duracion, final boolean positivo, final int valor) {
        animando = true;
        // El responsable de realizar el movimiento
        ultimoMovimientoAnim = 0;
        final float desplazamientoTotal;

        // The total is chosen so posZero ends on a whole multiple of the header. Example: header
        // 60, posZero 20: positivo moves 40 to reach 60, otherwise -20 to reach 0.
        if (posZero > 0)
            desplazamientoTotal = positivo ? adapter.getAltoCabecera() * valor - posZero :
                    adapter.getAltoCabecera() * (valor - 1) - posZero;
        else if (posZero < 0)
            desplazamientoTotal = positivo ? -adapter.getAltoCabecera() * (valor - 1) - posZero :
                    -adapter.getAltoCabecera() * valor - posZero;
        else
            desplazamientoTotal = positivo ? adapter.getAltoCabecera() * valor - posZero :
                    -adapter.getAltoCabecera() * valor - posZero;

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (animando) {
                    // interpolatedTime is cumulative, so only the increase since the last frame is
                    // added to posZero.
                    float desplazamientoActual = desplazamientoTotal * interpolatedTime;

                    // Calculamos el movimiento que ha de hacerse:
                    posZero += desplazamientoActual - ultimoMovimientoAnim;
                    ultimoMovimientoAnim = desplazamientoActual;

                    recalcularElementos();
                    MoverElementos();

                    // Fin de la animación: se ajustan los elementos al desplazamiento final
                    if (interpolatedTime >= 1 && animando) {
                        // Si tiene una pequeña diferencia, la añadida fruto de la animación
                        // se debe extraer y cambiar los elementos
                        posZero = Math.round(posZero);

                        // The sum is nonzero exactly when the rounded posZero is nonzero. Only
                        // then is a last step applied before resetting.
                        if ((posZero > 0 ? 1 : Math.max(0, posZero)) +
                                (posZero < 0 ? -1 : Math.min(0, posZero)) != 0)
                            recalcularElementos();
                        posZero = 0;
                        MoverElementos();
                        animando = false;
                    }
                }
            }
        };

        // Seconds are turned into milliseconds per step and multiplied by the number of steps.
        anim.setDuration((long) ((duracion * 1000)) * valor);
        anim.setInterpolator(new LinearInterpolator());
        this.startAnimation(anim);
    }

    void MagnetismoInercia(boolean fingerUp, long timeStamp) {
        // Si fingerUp es falso, la inercia quedará constante acompañando al movimiento del dedo
        // (se irá resetenado tras cada movimiento). Si no, se aplicará magnética. Cabe destacar
        // que si swipe queda desactivado (o parado tras un up), se activará siempre el magnetismo

        boolean caso = false;
        float tiempoAnim = 0;

        // Calculo del caso
        if ((double) timeStamp - timestampUltimoEvento > 100 || timeStamp == -1) {
            // El evento se ha quedado en medio por lo que se considera que no hubo velocidad
            if (posZero < 0) {
                if (Math.abs(posZero) < adapter.getAltoCabecera() / 2f) {
                    // Caso 3: tiende hacia abajo (que aplica a negativos porque va de 0 a altoctl)
                    tiempoAnim = Math.abs(posZero) / (float) adapter.getAltoCabecera() * duracionAnim;
                    caso = true;
                } else {
                    // Caso 2: muy bajo va hacia arriba
                    tiempoAnim = Math.abs(posZero + adapter.getAltoCabecera()) / (float) adapter.getAltoCabecera() * duracionAnim;
                }
            } else {
                if (posZero > adapter.getAltoCabecera() / 2f) {
                    // Caso 3: muy alto a 0
                    tiempoAnim = Math.abs(adapter.getAltoCabecera() - posZero) / (float) adapter.getAltoCabecera() * duracionAnim;
                    caso = true;
                } else {
                    // Caso 2: muy bajo va hacia arriba
                    tiempoAnim = Math.abs(posZero) / (float) adapter.getAltoCabecera() * duracionAnim;
                }
            }
        } else {
            // El evento sigue estando presente y existe una velocidad: podemos mirar si el solape
            // es mayor que el 50% y aplicar un efecto de velocidad siguiendo esa tendencia

            if (!UltimoDesplAbajo) {
                if (posZero <= 0) {
                    tiempoAnim = Math.abs(posZero + adapter.getAltoCabecera()) / (float) adapter.getAltoCabecera() * duracionAnim;
                } else {
                    tiempoAnim = Math.abs(posZero) / (float) adapter.getAltoCabecera() * duracionAnim;
                }
            } else {
                if (posZero >= 0) {
                    tiempoAnim = Math.abs(adapter.getAltoCabecera() - posZero) / (float) adapter.getAltoCabecera() * duracionAnim;
                    caso = true;
                } else {
                    tiempoAnim = Math.abs(posZero) / (float) adapter.getAltoCabecera() * duracionAnim;
                    caso = true;
                }
            }
        }

        // Si el movimiento es o estaba finalizado sin aplicación directa, se cambia el caso
        if (!fingerUp || posZero == 0) {
            posZero = 0;
            MoverElementos();
        } else
            // Y ahora, la animación correspondiente hasta llegar a 0
            Animar(tiempoAnim, caso, 1);
    }

    void CambiarPestaña(float posicion) {
        // Calculo del numero de veces que se ha de aplicar el evento
        // Corregir la posicion teniendo en cuenta cuando se da más allá del área de fichas
        if (posicion > adapter.getAltoCabecera() * (encima + 1) + altoContenidoFicha)
            posicion -= altoContenidoFicha;
        else if (posicion > adapter.getAltoCabecera() * encima)
            posicion = adapter.getAltoCabecera() * encima;

        int pestañaObjetivo = (int) (posicion / adapter.getAltoCabecera());
        int diferencia = encima - pestañaObjetivo;

        // Ahora, la animación correspondiente hasta llegar hasta la pestaña seleccionada
        // Si la animación es por encima o por debajo se indica según la diferencia
        // Damos una velocidad según el número de movimientos que haya (si hay más, mas rápido)
        float duracionTotal = duracionAnim / ((float) Math.abs(diferencia) / 1.5f);

        // Si la diferencia es positiva, la animación se mueve en sentido positivo
        Animar(duracionTotal, diferencia > 0, Math.abs(diferencia));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter != null) {
            parametros = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                FichaBase child = (FichaBase) getChildAt(i);

                // Se obtienen los parametros y se modifica el top (left
                // ha de ser nulo)
                LayoutParams params = (LayoutParams) child.getLayoutParams();

                // Cada elemento está condicionado al orden y posición inicial,
                // más el "desplazamiento virtual" actual
                float posicion = getTopDeFicha(child, i);
                child.layout(0, Math.round(posicion), right - left,
                        Math.round(params.height + posicion));
            }
        }
    }

    private float getTopDeFicha(FichaBase child, int elemento) {
        if ((posZero < 0 && debajo == 0 || posZero > 0 && encima == 0) && !adapter.getEsInfinito())
            posZero = 0;

        // Obtenemos la posicion del objeto tras el desplazamiento
        float posicion = adapter.getAltoCabecera() * (elemento - (float) elementosOcultos) + posZero;

        // Si tiene una animación de movimiento, se le actualiza
        if (adapter.getPermitirAnimacionMov()) {
            // The value is 1 at the current slot and drops by 1/max(above, below) per header away.
            // The divisor is kept at least 1.
            int minimo = Math.max(adapter.getCabecerasEncimaCalculadas(), adapter.getCabecerasDebajoCalculadas());
            if (minimo == 0) minimo = 1;
            child.animacionMovimiento(1f - Math.abs((float) (posicion / adapter.getAltoCabecera()) - (float) encima)
                    * (1f / (float) minimo));
        }

        // Past the headers above, a slot is stretched by (header+content)/header so the current
        // ficha opens to show its content. Beyond the content area it is compressed back. Example:
        // header 60, content 400, encima 2: posicion 180 maps to 580, just under the content.
        if (posicion > encima * adapter.getAltoCabecera())
            posicion = (posicion - encima * adapter.getAltoCabecera()) *
                    ((adapter.getAltoCabecera() + altoContenidoFicha) / adapter.getAltoCabecera()) +
                    encima * adapter.getAltoCabecera();
        if (posicion > (encima + 1) * adapter.getAltoCabecera() + altoContenidoFicha)
            posicion = (posicion - ((encima + 1) * adapter.getAltoCabecera() + altoContenidoFicha)) /
                    ((adapter.getAltoCabecera() + altoContenidoFicha) / adapter.getAltoCabecera()) +
                    ((encima + 1) * adapter.getAltoCabecera() + altoContenidoFicha);

        // Recorte incorporado para topes y arrastres

        // Si la lista de fichas es infinita, los limites se descartan y todo es igual
        if (!adapter.getEsInfinito()) {
            // Children are laid out from index 0, so the first child's top is known when the later
            // ones are checked.
            if (elemento == 0)
                margenTopPrimero = posicion;

            // Si se encuentra en la parte de las cabeceras superiores, se mueve todo
            // (excepto el último arriba)
            if (fichaActual < adapter.getCabecerasEncimaCalculadas()) {
                // Cabecera de abajo no seleccionada
                posicion -= posZero;
            } else if (fichaActual == adapter.getCabecerasEncimaCalculadas() &&
                    margenTopPrimero >= -adapter.getAltoCabecera() * elementosOcultos) {
                // Cabecera de abajo seleccionada que no se desplazará (el primerIndice)
                posicion -= posZero;
            } else if (fichaActual > adapter.getCount() - adapter.getCabecerasDebajoCalculadas() - 1) {
                posicion -= posZero;
            } else if (fichaActual == adapter.getCount() - adapter.getCabecerasDebajoCalculadas() - 1 &&
                    margenTopPrimero <= Math.round(-(adapter.getAltoCabecera() * elementosOcultos))) {
                posicion -= posZero;
            }
        }
        return posicion;
    }

    /**
     * Establece el indice de la ficha a mostrar actualmente
     *
     * @param posicion  Indice de la ficha
     * @param animacion Indica si se desea cambiar con animación
     */
    public void SetFicha(int posicion, boolean animacion) {

        // Si no hay elementos, no se puede ir a ninguna ficha
        if (adapter != null) {

            // The index is clamped to the existing fichas.
            if (posicion < 0) posicion = 0;
            if (posicion > numFichas - 1) posicion = numFichas - 1;

            // Primero tenemos que ver el numero de veces que hay que desplazarse
            int cantidad;
            boolean positivo = false;

            // Si el contenido es infinito, podemos dar el giro por el lado que más interese
            // por velocidad
            if (adapter.getEsInfinito()) {

                // An infinite list goes the shorter way round. Example: 10 fichas, from 2 to 8
                // takes 4 steps back instead of 6 forward.
                cantidad = fichaActual - posicion;

                if (cantidad < 0) {
                    cantidad = Math.abs(cantidad);
                    positivo = cantidad < adapter.getCount() / 2;
                    if (!positivo) cantidad = adapter.getCount() - cantidad;
                } else {
                    positivo = cantidad > adapter.getCount() / 2;
                    if (positivo) cantidad = adapter.getCount() - cantidad;
                }

            } else {
                // En caso finito, es más sencillo de calcular
                cantidad = fichaActual - posicion;
                positivo = cantidad < 0;
                cantidad = Math.abs(cantidad);
            }

            if (animacion) {
                // Damos una velocidad según el número de movimientos (si hay más, mas rápido)
                float duracionTotal = duracionAnim /
                        (((float) Math.abs(cantidad)) / 1.5f);

                Animar(duracionTotal, !positivo, Math.abs(cantidad));

            } else {
                // Y aplicar el desplazamiento multiplicado por la cantidad
                posZero = adapter.getAltoCabecera() * cantidad * (positivo ? -1 : +1);
                recalcularElementos();
                posZero = 0;
                MoverElementos();
            }
        }
    }

    private int getVerticalMargins() {
        return getLayoutParams() instanceof MarginLayoutParams ?
                ((MarginLayoutParams) getLayoutParams()).topMargin +
                        ((MarginLayoutParams) getLayoutParams()).bottomMargin :
                0;
    }

    /**
     * Indica si se está desplazando o arrastrando actualmente (no en reposo. Válido para parar
     * respuesta a clicks al estar en reposo)
     *
     * @return Verdadero si está desplazándose, falso de no ser así
     */
    public boolean estaDesplazandose() {
        // Any leftover offset means a drag or animation is still in progress.
        return posZero != 0;
    }

    public float getDuracionAnim() {
        return duracionAnim;
    }

    public void setDuracionAnim(float duracionAnim) {
        this.duracionAnim = duracionAnim;
    }

    public AdapterFichasBase getAdapter() {
        return adapter;
    }

    public void setFichaClickListener(FichaClickListener fichaClickListener) {
        this.fichaClickListener = fichaClickListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public int getFichaActual() {
        return fichaActual;
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the adapter so it no longer holds this observer.
        if (observer != null && adapter != null)
            adapter.removeDatasetObserver(observer);
        super.finalize();
    }

}
