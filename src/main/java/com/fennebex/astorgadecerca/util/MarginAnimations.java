package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Esta clase gestiona las distintas animaciones para cambiar los margenes de una delemento
 * en la aplicación. Es decir, gestiona los cambios de los margenes de left, right, top y bottom
 * y realiza de forma estética un efecto visual que indique el movimiento del elemento.
 * 
 *
 */
public class MarginAnimations {
	/**
	 * Realiza un desplazamiento del margen izquierdo de un View con una animación
	 * 
	 *
	 */
	public static class AnimacionMargenLeft extends Animation{
		/**
		 * The layout params are read once in the constructor and then changed in place on every
		 * frame.
		 */
		private View view;
		private int margenOrigen, margenDestino;
		ViewGroup.MarginLayoutParams parametros;
		
		/**
		 * Efectúa la animación que desplazará de margen izquierdo el View seleccionado
		 * 
		 * @param view Vista a animar
		 * @param margenDestino Nuevo margen izquierdo sobre el que se va a animar
		 */
		public AnimacionMargenLeft(View view, int margenDestino){
			this.view = view;
			this.margenDestino = margenDestino;
			
			// The view's layout params must be MarginLayoutParams, or this cast throws. The start
			// margin is the one at construction time, not at animation start.
			parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			margenOrigen = parametros.leftMargin;
		}
		
		/**
		 * This constructor leaves view and parametros null. Only the View constructor sets up what
		 * applyTransformation uses.
		 */
		public AnimacionMargenLeft(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// This is linear interpolation truncated to int. For example, from 0 to 100 at time
			// 0.255 gives 25, and time 1 gives exactly margenDestino.
			parametros.leftMargin = (int)(margenOrigen + ((margenDestino - margenOrigen) * interpolatedTime));
			// Setting the params again makes the view lay out again, so each frame's margin
			// becomes visible.
			view.setLayoutParams(parametros);
		}
		
	}
	
	/**
	 * Realiza un desplazamiento del margen derecho de un View con una animación
	 * 
	 *
	 */
	public static class AnimacionMargenRight extends Animation{
		private View view;
		private int margenOrigen, margenDestino;
		ViewGroup.MarginLayoutParams parametros;
		
		/**
		 * Efectúa la animación que desplazará de margen derecho el View seleccionado
		 * 
		 * @param view Vista a animar
		 * @param margenDestino Nuevo margen derecho sobre el que se va a animar
		 */
		public AnimacionMargenRight(View view, int margenDestino){
			this.view = view;
			this.margenDestino = margenDestino;
			
			parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Same scheme as AnimacionMargenLeft, applied to rightMargin.
			margenOrigen = parametros.rightMargin;
		}
		
		public AnimacionMargenRight(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			parametros.rightMargin = (int)(margenOrigen + ((margenDestino - margenOrigen) * interpolatedTime));
			view.setLayoutParams(parametros);
		}
		
	}
	
	/**
	 * Realiza un desplazamiento del margen superior de un View con una animación
	 * 
	 *
	 */
	public static class AnimacionMargenTop extends Animation{
		private View view;
		private int margenOrigen, margenDestino;
		ViewGroup.MarginLayoutParams parametros;
		
		/**
		 * Efectúa la animación que desplazará de margen superior el View seleccionado
		 * 
		 * @param view Vista a animar
		 * @param margenDestino Nuevo margen superior sobre el que se va a animar
		 */
		public AnimacionMargenTop(View view, int margenDestino){
			this.view = view;
			this.margenDestino = margenDestino;
			
			parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Same scheme as AnimacionMargenLeft, applied to topMargin.
			margenOrigen = parametros.topMargin;
		}
		
		public AnimacionMargenTop(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			parametros.topMargin = (int)(margenOrigen + ((margenDestino - margenOrigen) * interpolatedTime));
			view.setLayoutParams(parametros);
		}
		
	}
	
	/**
	 * Realiza un desplazamiento del margen inferior de un View con una animación
	 * 
	 *
	 */
	public static class AnimacionMargenBottom extends Animation{
		private View view;
		private int margenOrigen, margenDestino;
		ViewGroup.MarginLayoutParams parametros;
		
		/**
		 * Efectúa la animación que desplazará de margen inferior el View seleccionado
		 * 
		 * @param view Vista a animar
		 * @param margenDestino Nuevo margen inferior sobre el que se va a animar
		 */
		public AnimacionMargenBottom(View view, int margenDestino){
			this.view = view;
			this.margenDestino = margenDestino;
			
			parametros = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Same scheme as AnimacionMargenLeft, applied to bottomMargin.
			margenOrigen = parametros.bottomMargin;
		}
		
		public AnimacionMargenBottom(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			parametros.bottomMargin = (int)(margenOrigen + ((margenDestino - margenOrigen) * interpolatedTime));
			view.setLayoutParams(parametros);
		}
		
	}

}
