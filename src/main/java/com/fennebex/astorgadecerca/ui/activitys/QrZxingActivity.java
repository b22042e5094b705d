/*
 * Shows a camera preview that scans QR codes and, on the first decoded text, opens WebViewActivity
 * as a CONCURSO page and closes itself. The camera objects are built in onCreate after the layout
 * is set and released in onDestroy. The return type read from the launching extras decides two
 * things: where the web page goes back to, and what the back key does here.
 * Config.lector_qr_activo is a shared flag that is true while this screen is showing. It is
 * cleared on back and on destroy.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.shyyko.zxing.quick.camera.CameraManager;
import com.shyyko.zxing.quick.camera.CaptureHandler;
import com.shyyko.zxing.quick.camera.PreviewCallback;
import com.shyyko.zxing.quick.camera.view.BoundingView;
import com.shyyko.zxing.quick.camera.view.CameraPreviewView;

public class QrZxingActivity extends Activity implements TieneIdioma {
		// resultado para saber si abrir la ficha o ir al menu tras acabar de mirar
		// el tiempo
		public static final int FICHA = 1;
		/**
		 * Only FICHA is tested against the extra, so any other value, including a missing one,
		 * behaves as INICIO.
		 */
		public static final int INICIO = 0;
		// tipo de retorno para saber si retornar a la ficha o al menu
		public static final String TAG_TIPO_ATRAS = "tipo_atras";
		// id de la ficha con la que llamamos
		public static final String TAG_ID = "id";

		// string con el idioma actual de la activity
		private String idiomaActualActivity = "";

		// datos para volver correctamente
		private int tipoAtras;
		private int id;

		// views
		private MultipleSlidingPaneLayout menu;
		private LinearLayout barra;

		// QR

	    private CameraManager cameraManager;

	    /**
	     * Holds a CaptureHandler that receives preview frames through PreviewCallback and reports
	     * decoded text to OnDecoded.
	     */
	    private Handler captureHandler;

	    private CameraPreviewView cameraPreview;

	    private BoundingView boundary;

	    private class OnDecoded implements CaptureHandler.OnDecodedCallback {


	        @Override
	        public void onDecoded(String text) {
	            // Here we will use a simple intent to view the results
	        	Intent i = new Intent(QrZxingActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(WebViewActivity.TAG_URL, text);
				bundle.putInt(WebViewActivity.TAG_TIPO, WebViewActivity.CONCURSO);
				// Converts this screen's return type into WebViewActivity's own constants so the
				// web page knows where back leads.
				if (tipoAtras == FICHA)
					bundle.putInt(WebViewActivity.TAG_TIPO_ATRAS, WebViewActivity.FICHA);
				else
					bundle.putInt(WebViewActivity.TAG_TIPO_ATRAS, WebViewActivity.INICIO);
				i.putExtras(bundle);
				// With a negative request code Android delivers no result, so this acts as a plain
				// start. finish() then removes the scanner, and back from the web page skips it.
				startActivityForResult(i, -1);
				finish();

	        }
	    }
	    @Override
	    public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			// liberamos la memoria
			MediaManager.liberarEspacio(Long.MAX_VALUE);
			setContentView(R.layout.activity_qr);
			// Set again in onResume because onBackPressed clears it even when the activity stays
			// visible.
			Config.lector_qr_activo = true;
			cargarIntent();
			// Must run after setContentView, because initQR looks up the preview and bounding
			// views.
			this.initQR();
			// get views
			getViews();
			initViews();
	        // Set the this as the current context
	        Config.actividadActual = this;


	    }

		@Override
		protected void onResume() {
			super.onResume();
			Config.lector_qr_activo = true;
			// cerramos el menú
			MenuInicializer.cerrarTodaLaConfiguracion(menu);
			setLocale();
		}




	    /**
		 * Obtiene las views de la activity actual
		 *
		 */
		private void getViews() {
			menu = (MultipleSlidingPaneLayout) findViewById(R.id.sliding_panels);
			barra = (LinearLayout) findViewById(R.id.action_bar);
		}

		/**
		 * Inicia las views de la activity actual
		 *
		 */
		private void initViews() {
			MenuInicializer.initMenu(menu, this);
			BarraInicializer.initBarra(barra, menu, " ", this, null);
		}

		private void  initQR() {


	        cameraManager = new CameraManager();
	        // The handler is created before the first frame is requested, so the PreviewCallback
	        // has somewhere to send each frame.
	        captureHandler = new CaptureHandler(cameraManager, this, new OnDecoded());
	        cameraManager.requestNextFrame(new PreviewCallback(captureHandler, cameraManager));
	        cameraPreview = (CameraPreviewView) findViewById(R.id.camera_preview);
	        cameraPreview.setClickable(true);
	        cameraPreview.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	               // Tapping the preview asks the camera to refocus.
	               QrZxingActivity.this.cameraManager.focus();
	            }

	        });

	        cameraPreview.setCameraManager(cameraManager);
	        boundary = (BoundingView) findViewById(R.id.bounding_view);
	        boundary.setCameraManager(cameraManager);

	        // This will take care of setting the aspect ratio of the preview to that of the
	        // device's camera.
	        cameraPreview.post(new Runnable() {
	            @Override
	            public void run() {
	                // Measured sizes are only known after layout, which is why this runs inside
	                // post().
	                float previewWidth = cameraPreview.getMeasuredWidth();
	                float previewHeight = cameraPreview.getMeasuredHeight();
	                float cameraRatio = 1.33333333f;
	                float previewRatio = previewHeight / previewWidth;
	                if (previewRatio != cameraRatio) {
	                    ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
	                    // Stretches the view to a 4:3 height/width ratio. For 720x900, the ratio
	                    // 1.25 is below 1.333, so the height becomes round(720*1.3333)=960. For
	                    // 720x1280, the ratio 1.78 is above, so the width becomes
	                    // round(1280/1.3333)=960.
	                    if (previewRatio < cameraRatio) {
	                        layoutParams.height = Math.round(previewWidth * cameraRatio);
	                    } else {
	                        layoutParams.width = Math.round(previewHeight / cameraRatio);
	                    }
	                    cameraPreview.setLayoutParams(layoutParams);
	                }
	            }
	        });
		}
		/**
		 * Carga el intent
		 *
		 */
		private void cargarIntent() {
			Intent i;
			Bundle extras;
			i = getIntent();
			extras = i.getExtras();

				// getInt yields 0 when the key is absent, which equals INICIO.
				tipoAtras = extras.getInt(TAG_TIPO_ATRAS);
				id = extras.getInt(TAG_ID);

		}
		@Override
		public void setLocale() {
			// Skips relabelling when the language stored on the last pass still matches.
			if (idiomaActualActivity.equals(Lang.getLanguage(this)))
				return;
			MenuInicializer.setLocale(menu);
			String titulo = getString(R.string.lector_qr);
			String atras = getString(R.string.atras);
			BarraInicializer.setLocale(barra, atras, titulo);

			idiomaActualActivity = Lang.getLanguage(this);
		}
		@Override
		public void onBackPressed() {
			// The first back press closes an open sliding panel; navigation happens only when no
			// panel was closed.
			if (!menu.cerrarPanel()) {
				if (tipoAtras == FICHA)
					super.onBackPressed();
				else {
					Intent i = new Intent(this, ActivityPrincipal.class);
					// CLEAR_TOP brings an existing ActivityPrincipal forward and drops the
					// activities above it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
			// Cleared on every back press, including one that only closed a panel.
			Config.lector_qr_activo = false;
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Frees the camera so other apps and later scanner instances can open it.
			cameraManager.release();
			Config.lector_qr_activo = false;
		}
}
