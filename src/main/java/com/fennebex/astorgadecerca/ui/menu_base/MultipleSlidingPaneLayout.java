package com.fennebex.astorgadecerca.ui.menu_base;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class MultipleSlidingPaneLayout extends ViewGroup
{
	private static final int MENU = 1;
	private static final int CONTENIDO = 2;
	private static final int SUPER = 3;

	private boolean animando, seMovio, clickFuera, superOnTouch;

	private Point posicionToqueInicial, referenciaDeteccionToque;
	private Point posicionMovimiento;

	private int numPanelesDeslizables, panelesTotalmenteDesplazados;
	private int movimientoTotal, elementoRecibiendoToque;

	private long timestampUltimoEvento;
	private long velocidadSlide;

	private int espacioIzquierda;
	private OnPaneChangedListener onPaneChangedListener;
	private View touchedChild;

	public MultipleSlidingPaneLayout(Context context)
	{
		super(context);
		// ViewGroups skip drawing by default; this turns it back on.
		setWillNotDraw(false);
		// By default only one pane may be opened by dragging left.
		numPanelesDeslizables = 1;
	}

	public MultipleSlidingPaneLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		numPanelesDeslizables = 1;
	}

	public MultipleSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		numPanelesDeslizables = 1;
	}

	public int getNumPanelesDeslizables()
	{
		return numPanelesDeslizables;
	}

	public void setNumPanelesDeslizables(int numPanelesDeslizables)
	{
		this.numPanelesDeslizables = numPanelesDeslizables;
	}

	public int getEspacioIzquierda()
	{
		return espacioIzquierda;
	}

	/**
	 * Define el espacio a la izquierda que no desplazara mas el segundo layout
	 * 
	 * @param espacioIzquierda El espacio en pixeles
	 */
	public void setEspacioIzquierda(int espacioIzquierda)
	{
		this.espacioIzquierda = espacioIzquierda;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Touches are dropped while a pane animates.
		if (animando)
			return false;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// The first call records the start points and clickFuera; the second, with
			// superOnTouch set, lets the plain ViewGroup handling see the down event.
			onTouchEvent(ev);
			superOnTouch = true;
			onTouchEvent(ev);
			superOnTouch = false;
			// The front pane starts at x = espacioIzquierda once any pane is displaced, so the
			// event is shifted into its coordinates.
			ev.setLocation(panelesTotalmenteDesplazados < 1 ? ev.getX() : ev.getX() - espacioIzquierda, ev.getY());
			// Children are indexed from the end: the last child is the first front pane, and each
			// fully displaced pane exposes the one before it.
			getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados).dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a receiver is chosen, every move until up or cancel goes only to it; 0 means
			// none yet.
			if (elementoRecibiendoToque != 0)
				switch (elementoRecibiendoToque)
				{
				case MENU:
					onTouchEvent(ev);
					return true;
				case CONTENIDO:
					ev.setLocation(panelesTotalmenteDesplazados < 1 ? ev.getX() : ev.getX() - espacioIzquierda, ev.getY());
					touchedChild.dispatchTouchEvent(ev);
					return true;
				case SUPER:
					superOnTouch = true;
					onTouchEvent(ev);
					superOnTouch = false;
					return true;
				default:
					return false;
				}
			else if (Math.abs(posicionToqueInicial.x - ev.getX()) > 10 || Math.abs(posicionToqueInicial.y - ev.getY()) > 10)
			{
				onTouchEvent(ev);
				if (seMovio)
				{
					elementoRecibiendoToque = MENU;
					return true;
				}
				boolean res = false;
				if (!clickFuera)
				{
					ev.setLocation(panelesTotalmenteDesplazados < 1 ? ev.getX() : ev.getX() - espacioIzquierda, ev.getY());
					touchedChild = getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados);
					res = touchedChild.dispatchTouchEvent(ev);
					elementoRecibiendoToque = CONTENIDO;
				}
				if (res)
				{
					elementoRecibiendoToque = CONTENIDO;
					return true;
				}
				superOnTouch = true;
				res = onTouchEvent(ev);
				superOnTouch = false;
				if (res)
				{
					elementoRecibiendoToque = SUPER;
					return true;
				}
			}
			break;
		default:
			switch (elementoRecibiendoToque)
			{
			case MENU:
				onTouchEvent(ev);
				break;
			case CONTENIDO:
				ev.setLocation(panelesTotalmenteDesplazados < 1 ? ev.getX() : ev.getX() - espacioIzquierda, ev.getY());
				touchedChild.dispatchTouchEvent(ev);
				break;
			case SUPER:
				superOnTouch = true;
				onTouchEvent(ev);
				superOnTouch = false;
				break;
			default:
				// A tap that never crossed the threshold closes a pane when it lands in the left
				// strip, otherwise it goes to the front pane.
				if (panelesTotalmenteDesplazados > 0 && ev.getX() <= espacioIzquierda)
				{
					cerrarPanel();
				}
				else
				{
					ev.setLocation(panelesTotalmenteDesplazados < 1 ? ev.getX() : ev.getX() - espacioIzquierda, ev.getY());
					getChildAt(getChildCount() - 1 - panelesTotalmenteDesplazados).dispatchTouchEvent(ev);
				}
				break;
			}
			// Per-gesture state is cleared on up, cancel and any other action.
			clickFuera = false;
			elementoRecibiendoToque = 0;
			touchedChild = null;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (superOnTouch)
			return super.onTouchEvent(event);
		int accion = event.getAction();
		switch (accion)
		{
		case MotionEvent.ACTION_DOWN:// Primera fase de diferenciación, en la cual obtenemos todos
										// los puntos necesarios para decidir
										// que acción tomar

			if (panelesTotalmenteDesplazados > 0 && event.getX() <= espacioIzquierda)
				clickFuera = true;
			// Guardamos la posición de ese momento
			posicionToqueInicial = new Point(Math.round(event.getX()), Math.round(event.getY()));
			posicionMovimiento = new Point(Math.round(event.getX()), Math.round(event.getY()));
			referenciaDeteccionToque = new Point(Math.round(event.getX()), Math.round(event.getY()));
			return seMovio;

		case MotionEvent.ACTION_MOVE:// Cuando el dedo se empieza a mover, se realiza la acción por
										// defecto siempre y cuando se haya producido un movimiento
										// suficientemente grande

			if (posicionMovimiento != null)
				// Velocidad en pixeles por segundo
				velocidadSlide = (long) (((double) event.getX() - (double) posicionMovimiento.x) * 1000.0 / (double) (event.getEventTime() - timestampUltimoEvento));
			timestampUltimoEvento = event.getEventTime();

			posicionMovimiento = new Point(Math.round(event.getX()), Math.round(event.getY()));

			// While vertical motion dominates, the reference follows the finger so the comparison
			// only uses the latest step.
			if (Math.abs(posicionMovimiento.y - referenciaDeteccionToque.y) > Math.abs(posicionMovimiento.x - referenciaDeteccionToque.x) && !seMovio)
			{
				referenciaDeteccionToque = new Point(Math.round(event.getX()), Math.round(event.getY()));
				return false;
			}
			// Comprobamos que el panel no este completamente abierto y que se haya producido un
			// desplazamiento de 10px mínimo, el cual se ha de compensar si el usuario arrastra el
			// dedo hasta la nueva posición
			if (!seMovio && Math.abs(posicionToqueInicial.x - posicionMovimiento.x) > 10 && movimientoTotal == 0)
				// Comprobamos si el ultimo movimiento ha desplazado a la izquierda
				if (posicionToqueInicial.x - posicionMovimiento.x > 0)
				{
					// Comprobamos que el panel ya no esta completamente abierto
					if (panelesTotalmenteDesplazados >= numPanelesDeslizables)
						return false;
					seMovio = true;
				}
				else if (panelesTotalmenteDesplazados > 0 && clickFuera)
				{
					seMovio = true;
					// Reopening from the strip resumes the previous pane at full travel. With
					// width 1000, espacioIzquierda 200, a touch at x 100 becomes 900, so a move to
					// x 120 gives movimientoTotal 780.
					posicionToqueInicial.x += getMeasuredWidth();
					if (panelesTotalmenteDesplazados > 0)
						posicionToqueInicial.x -= espacioIzquierda;
					panelesTotalmenteDesplazados--;
				}
				else
					return false;
			if (seMovio)
			{
				// Calculamos el desplazamiento total desde que ha empezado el toque
				movimientoTotal = posicionToqueInicial.x - posicionMovimiento.x;
				// Limitamos el desplazamiento al ancho disponible
				if (movimientoTotal > getMeasuredWidth() - espacioIzquierda)
					movimientoTotal = getMeasuredWidth() - espacioIzquierda;
				// movimientoTotal stays within 0 and the width minus espacioIzquierda.
				if (movimientoTotal < 0)
					movimientoTotal = 0;
				requestLayout();
				return true;
			}
			return seMovio;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:// Una vez se ha dejado de tocar la pantalla entra en acción la
									// combrobación, la cual según los parametros decidirá si cerrar
									// el panel actual o abrir el anterior

			if (clickFuera && !seMovio)
				cerrarPanel();
			else if (Math.abs(velocidadSlide) < 200)// Velocidad insuficiente
			{
				if (movimientoTotal > (getMeasuredWidth() - espacioIzquierda) / 2)
					animar(false);
				else
					animar(true);
			}
			else
			// Hay velocidad suficiente
			{
				if (velocidadSlide > 0)
					animar(true, velocidadSlide);
				else
					animar(false, velocidadSlide);
			}
			seMovio = false;
			velocidadSlide = 0;
			return true;
		default:
			return false;
		}
	}

	/**
	 * Coloca el último layout a la izquierda del todo para que pueda recibir los eventos.
	 * 
	 * @return Cierto si se ha cerrado el último layout abierto, falso si todos están cerrados
	 */
	public boolean cerrarPanel()
	{
		if (panelesTotalmenteDesplazados > 0)
		{
			// The previous pane is put back at full travel and animated to 0.
			movimientoTotal = getMeasuredWidth() - espacioIzquierda;
			panelesTotalmenteDesplazados--;
			animar(true);
			return true;
		}
		return false;
	}

	/**
	 * Coloca el último layout totalmente a la derecha haciéndolo visible y permitiendo al usuario
	 * ver las opciones contenidas. Si todos los paneles están abiertos no hará nada.
	 */
	public void abrirPanel()
	{
		// At most getChildCount() - 1 panes can be displaced, leaving one always in front.
		if (panelesTotalmenteDesplazados < getChildCount() - 1)
		{
			movimientoTotal = 0;
			animar(false);
		}
	}

	/**
	 * Crea una animación para cerrar el panel
	 * 
	 * @param cierre Cierto si la animación es de cierre, falso si es de apertura
	 */
	private void animar(boolean cierre)
	{
		animar(cierre, 0);
	}

	/**
	 * Crea una animación para cerrar el panel con una velocidad determinada
	 * 
	 * @param cierre Cierto si la animación es de cierre, falso si es de apertura
	 * @param velocidad Velocidad a la cual la animación tendra que desplazar el panel en 1000 *
	 *            desplazamiento
	 */
	private void animar(boolean cierre, long velocidad)
	{
		animando = true;

		velocidad = Math.abs(velocidad);

		final int posFinal = cierre ? 0 : getMeasuredWidth() - espacioIzquierda;
		final int posInicial = movimientoTotal;

		Animation anim = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (animando)
				{
					MultipleSlidingPaneLayout.this.movimientoTotal = (int) (posInicial + (posFinal - posInicial) * interpolatedTime);
					if (MultipleSlidingPaneLayout.this.movimientoTotal > getMeasuredWidth() - espacioIzquierda)
						MultipleSlidingPaneLayout.this.movimientoTotal = getMeasuredWidth() - espacioIzquierda;
					if (MultipleSlidingPaneLayout.this.movimientoTotal < 0)
						MultipleSlidingPaneLayout.this.movimientoTotal = 0;
					requestLayout();
				}
			}
		};
		anim.setInterpolator(new LinearInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animando = false;
				// Ending past half travel counts one more displaced pane and resets
				// movimientoTotal to 0, since it always measures the pane at index
				// panelesTotalmenteDesplazados.
				if (movimientoTotal > (getMeasuredWidth() - espacioIzquierda) / 2)
				{
					if (panelesTotalmenteDesplazados < getChildCount() - 1)
						panelesTotalmenteDesplazados++;
					movimientoTotal = 0;
					requestLayout();
				}
				if (onPaneChangedListener != null)
				{
					// Index of the child now in front.
					int position = getChildCount() - 1 - panelesTotalmenteDesplazados;
					onPaneChangedListener.OnPaneChangedListener(position, getChildAt(position));
				}
			}
		});
		// Full travel takes 200 ms without a speed; with one the time is 200000 * fraction /
		// speed, so half travel at 500 px/s takes 200 ms.
		float difunidad = (float) Math.abs(posFinal - posInicial) / (getMeasuredWidth() - espacioIzquierda);
		float duracion;
		if (velocidad > 0)
			duracion = (difunidad * 200) / (velocidad / 1000.0F);
		else
			duracion = 200 * difunidad;
		anim.setDuration(Math.round(duracion));
		startAnimation(anim);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(count - i - 1);

			// Only the last child gets the full width; the others leave espacioIzquierda free.
			final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(i > 0 ? (getMeasuredWidth() - espacioIzquierda) : getMeasuredWidth(), View.MeasureSpec.EXACTLY);

			final int childHeightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY);

			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int count = getChildCount();

		for (int i = 0; i < count; i++)
		{
			final View child = getChildAt(count - i - 1);
			r = getMeasuredWidth();
			l = 0;
			if (i < panelesTotalmenteDesplazados)
			{

				// Displaced panes share the left strip of width espacioIzquierda and shrink as the
				// front pane moves. With width 1000, espacioIzquierda 200 and one displaced pane,
				// r is 200 at movimientoTotal 0 and 100 at full travel.
				r = (int) ((i + 1) * (espacioIzquierda / (float) panelesTotalmenteDesplazados - espacioIzquierda * ((float) movimientoTotal / (getMeasuredWidth() - espacioIzquierda)) / (panelesTotalmenteDesplazados + 1) / (float) panelesTotalmenteDesplazados));
				l = r - getMeasuredWidth() + l;
			}
			else if (i == panelesTotalmenteDesplazados)
			{
				l -= movimientoTotal;
				r = r + l;
			}
			if (i > 0)
			{
				// Shifting only the left edge keeps these panes at the width minus
				// espacioIzquierda they were measured to.
				l += espacioIzquierda;
			}
			child.layout(l, 0, r, getMeasuredHeight());
		}

	}

	public void setOnPaneChangedListener(OnPaneChangedListener listener)
	{
		onPaneChangedListener = listener;
	}

	public int getPanelesTotalmenteDesplazados()
	{
		return panelesTotalmenteDesplazados;
	}
}
