/*
 * Scans barcodes from the camera preview with the ZBar library and shows the decoded text. Each
 * preview frame goes to the ImageScanner as a luminance image. On the first hit, the preview and
 * the frame callback stop until the scan button restarts them. Auto-focus repeats one second after
 * each focus completes, through a Handler, for as long as previewing stays true. The camera is
 * released in onPause and reopened with a fresh preview in onResume.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.util.CameraPreview;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrZbarActivity extends Activity implements TieneIdioma{

	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;


	Button scanButton;
	ImageScanner scanner;

	/**
	 * barcodeScanned gates the scan button. previewing gates the repeating auto-focus, so the loop
	 * stops once preview stops or the camera is released.
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;

	static {
		// Native library loaded once with the class, before onCreate builds the scanner.
		System.loadLibrary("iconv");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// Scans every third pixel column and row, trading detection for speed; symbol type 0
		// applies the setting to all types.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
		preview.addView(mPreview);


		scanText = (TextView)findViewById(R.id.scanText);

		scanButton = (Button)findViewById(R.id.ScanButton);

		scanButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Acts only after a result: restarts the frame callback, the preview and the focus
				// loop.
				if (barcodeScanned) {
					barcodeScanned = false;
					scanText.setText("Scanning...");
					mCamera.setPreviewCallback(previewCb);
					mCamera.startPreview();
					previewing = true;
					mCamera.autoFocus(autoFocusCB);
				}
			}
		});
	}


	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reopens the camera released in onPause and gives it a new preview.
		if (mCamera == null) {
			mCamera = getCameraInstance();
			FrameLayout preview = (FrameLayout)findViewById(R.id.cameraPreview);
			// The old preview view was bound to the released camera, so it is replaced with one
			// bound to the new camera.
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
			barcodeScanned = false;
			// Drops any focus run still queued from before the pause.
			autoFocusHandler.removeCallbacks(doAutoFocus);
			previewing = true;
			scanText.setText("Scanning...");
		}
	}

	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		}
		catch (Exception e){
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// previewing is cleared first so that a queued doAutoFocus does nothing on the
			// released camera.
			previewing = false;
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Skips focusing once the preview has stopped, which ends the one-second loop.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};


	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {


		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 is an 8-bit luminance format; the leading width*height bytes of the frame are
			// read as that plane.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// scanImage returns the number of symbols found. Any hit stops the preview, and the
			// text left on screen is that of the last symbol in the set.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					scanText.setText("barcode result " + sym.getData());
					barcodeScanned = true;
				}
			}
		}
	};

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Queues the next focus one second later, whether or not this focus succeeded.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	TextView scanText;

	/* (non-Javadoc)
	 * @see com.fennebex.astorgadecerca.ui.activitys.TieneIdioma#setLocale()
	 */
	@Override
	public void setLocale() {
	}



}
