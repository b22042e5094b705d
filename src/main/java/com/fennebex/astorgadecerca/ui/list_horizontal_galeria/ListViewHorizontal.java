package com.fennebex.astorgadecerca.ui.list_horizontal_galeria;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Lista horizontal: coloca de izquierda a derecha solo las vistas del adaptador que se ven
 * (reciclando las que salen), se desplaza con el dedo, lanzando o con scrollTo(x), y avisa de la
 * pulsación de un elemento con su posición en el adaptador.
 */
public class ListViewHorizontal extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Desplazamiento actual: la x del contenido que queda en el borde izquierdo. */
    private int x;
    /** Mayor desplazamiento posible; se conoce cuando se coloca el último elemento. */
    private int maxX = Integer.MAX_VALUE;
    /** Posición en el adaptador del primer hijo, y x (en el contenido) de su borde izquierdo. */
    private int primero;
    private int izquierda;
    private boolean arrastrando;
    private final LinkedList<View> recicladas = new LinkedList<>();
    private final Scroller scroller;
    private final GestureDetector gestos;

    private final DataSetObserver observador = new DataSetObserver() {
        @Override
        public void onChanged() {
            reiniciar();
        }

        @Override
        public void onInvalidated() {
            reiniciar();
        }
    };

    public ListViewHorizontal(Context context) {
        this(context, null);
    }

    public ListViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestos = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                arrastrando = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                arrastrando = true;
                x += Math.round(distanceX);
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(x, 0, Math.round(-velocityX), 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only x is compared: GaleriaJHS forwards touches measured on a taller layer.
                for (int i = 0; i < getChildCount(); i++) {
                    View hijo = getChildAt(i);
                    if (e.getX() >= hijo.getLeft() && e.getX() < hijo.getRight()) {
                        performItemClick(hijo, primero + i, adapter.getItemId(primero + i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observador);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observador);
        reiniciar();
        recicladas.clear();
        x = 0;
        scroller.forceFinished(true);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Desplaza suavemente la lista hasta la x dada (limitada al contenido).
     */
    public void scrollTo(int x) {
        scroller.startScroll(this.x, 0, x - this.x, 0);
        requestLayout();
    }

    public int getScroll() {
        return x;
    }

    /** Quita todos los hijos; se vuelven a pedir al adaptador en la siguiente colocación. */
    private void reiniciar() {
        for (int i = 0; i < getChildCount(); i++) recicladas.offer(getChildAt(i));
        removeAllViewsInLayout();
        primero = 0;
        izquierda = 0;
        maxX = Integer.MAX_VALUE;
        requestLayout();
    }

    /** Pide al adaptador la vista de la posición, la mide y, si indice >= 0, la añade ahí. */
    private View obtener(int posicion, int indice, int alto, int modoAlto) {
        View hijo = adapter.getView(posicion, recicladas.poll(), this);
        LayoutParams lp = hijo.getLayoutParams();
        if (lp == null) lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        hijo.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(alto, lp.height == LayoutParams.MATCH_PARENT ? modoAlto : MeasureSpec.AT_MOST));
        if (indice >= 0) addViewInLayout(hijo, indice, lp, true);
        return hijo;
    }

    private void reciclar(int indice) {
        recicladas.offer(getChildAt(indice));
        removeViewInLayout(getChildAt(indice));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the list is as tall as its first element.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View hijo = getChildCount() > 0 ? getChildAt(0) : obtener(0, -1, MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec));
            if (getChildCount() == 0) recicladas.offer(hijo);
            setMeasuredDimension(getMeasuredWidth(), resolveSize(hijo.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) return;
        if (scroller.computeScrollOffset()) x = scroller.getCurrX();
        int ancho = getWidth(), alto = getHeight(), total = adapter.getCount();
        int derecha = izquierda;
        for (int i = 0; i < getChildCount(); i++) derecha += getChildAt(i).getMeasuredWidth();

        // hasta el borde derecho; al llegar al último se sabe cuánto se puede desplazar
        while (derecha < x + ancho && primero + getChildCount() < total) {
            derecha += obtener(primero + getChildCount(), getChildCount(), alto, MeasureSpec.EXACTLY).getMeasuredWidth();
        }
        if (primero + getChildCount() == total) maxX = Math.max(0, derecha - ancho);
        if (x > maxX || x < 0) {
            x = Math.max(0, Math.min(x, maxX));
            scroller.forceFinished(true);
        }
        // hasta el borde izquierdo
        while (izquierda > x && primero > 0) {
            izquierda -= obtener(--primero, 0, alto, MeasureSpec.EXACTLY).getMeasuredWidth();
        }
        // fuera los que ya no se ven
        while (getChildCount() > 0 && izquierda + getChildAt(0).getMeasuredWidth() <= x) {
            izquierda += getChildAt(0).getMeasuredWidth();
            primero++;
            reciclar(0);
        }
        while (getChildCount() > 0 && derecha - getChildAt(getChildCount() - 1).getMeasuredWidth() >= x + ancho) {
            derecha -= getChildAt(getChildCount() - 1).getMeasuredWidth();
            reciclar(getChildCount() - 1);
        }

        int posX = izquierda - x;
        for (int i = 0; i < getChildCount(); i++) {
            View hijo = getChildAt(i);
            hijo.layout(posX, 0, posX + hijo.getMeasuredWidth(), hijo.getMeasuredHeight());
            posX += hijo.getMeasuredWidth();
        }
        invalidate();
        if (!scroller.isFinished()) post(this::requestLayout);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean gesto = gestos.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || gesto;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the finger drags, the touched element gets a cancel and the list takes the gesture.
        return arrastrando;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
