/*
 * Groups static helpers used across the app: month names from string resources, pieces of the
 * current date and time, text width measurement and ellipsizing, scaling a video surface, colour
 * blending, unit conversion and flags kept in the private "global" shared preferences file. The
 * date helpers split one formatted string from myDateTime by space, slash and colon. Ellipsize
 * measures every candidate string through anchoTexto. Each preference setter pairs with a getter
 * that reads the same key.
 */
package com.fennebex.astorgadecerca.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Util {

	/**
	 * @param _context
	 * @param mes(1,
	 *            2, etc )
	 * @return Nombre en castellano escrito del mes
	 */
	public static String getMesEnTexto(Context _context, int mes) {
		// Any value outside 1 to 12, such as 0 or 13, falls to default and returns this empty
		// string.
		String nombre = "";
		switch (mes) {
		case 1:
			nombre = _context.getString(R.string.enero);
			break;
		case 2:
			nombre = _context.getString(R.string.febrero);
			break;
		case 3:
			nombre = _context.getString(R.string.marzo);
			break;
		case 4:
			nombre = _context.getString(R.string.abril);
			break;
		case 5:
			nombre = _context.getString(R.string.mayo);
			break;
		case 6:
			nombre = _context.getString(R.string.junio);
			break;
		case 7:
			nombre = _context.getString(R.string.julio);
			break;
		case 8:
			nombre = _context.getString(R.string.agosto);
			break;
		case 9:
			nombre = _context.getString(R.string.septiembre);
			break;
		case 10:
			nombre = _context.getString(R.string.octubre);
			break;
		case 11:
			nombre = _context.getString(R.string.noviembre);
			break;
		case 12:
			nombre = _context.getString(R.string.diciembre);
			break;
		default:
			break;
		}
		return nombre;
	}

	public static ArrayList<String> listaFichaBolsa;

	/**
	 * Returns the telephony device id, or Build.SERIAL when that id is null.
	 */
	public static String getDireccionMac(Context _context) {

		// unique device id.
		String deviceId = ((TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (deviceId != null) {
			return deviceId;
		} else {
			// hardware serial number as fallback
			deviceId = android.os.Build.SERIAL;
		}
		return deviceId;

	}

	/**
	 * @return fecha actual con formato yyyy-MM-dd
	 */
	public static String getFechaActualEnString() {
		final Calendar c = Calendar.getInstance();
		// Format argument 1 is reused for year, month and day, so one Calendar yields a
		// zero-padded year-month-day string.
		String date_time = String.format("%1$TY-%1$Tm-%1$Td", c);
		return date_time;

	}

	public static int getAnioActual() {
		final Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		// Formats with the "yyyy" pattern and parses the result back to an int.
		return Integer.parseInt(df.format(c.getTime()));
	}

	public static int getMesActual() {

		final Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("MM");
		// formateamos la fecha
		return Integer.parseInt(df.format(c.getTime())) - 1;

	}

	public static int getDiaActual() {

		final Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		SimpleDateFormat df = new SimpleDateFormat("dd");
		// formateamos la fecha
		return Integer.parseInt(df.format(c.getTime()));

	}

	/**
	 * Shortens text one trailing character at a time until its width plus the width of "..." fits
	 * targetWidth, and appends "..." only if something was removed.
	 */
	public static String Ellipsize(String text, Typeface fuente,
			float textsize, int targetWidth) {
		boolean truncated = false;
		String ellipsis = "...";
		float ew = anchoTexto(ellipsis, fuente, textsize);
		float textwidth = anchoTexto(text, fuente, textsize);
		// Text that already fits is returned unchanged, with no ellipsis.
		if (textwidth > targetWidth) {
			// The text is too wide, need to chop it
			while (textwidth + ew > targetWidth) {
				// For example, with a target of 100, an ellipsis 15 wide and text 120 wide,
				// characters are dropped until the text measures at most 85. Each step builds a
				// new Paint through anchoTexto, so the cost grows with the number of characters
				// removed.
				text = text.substring(0, text.length() - 1);
				truncated = true;
				// Stop early if the string will be empty
				if (text.length() < 1)
					break;
				textwidth = anchoTexto(text, fuente, textsize);
			}
		}
		return text + (truncated ? ellipsis : "");
	}

	/**
	 * Static method to compute the distance between 2 points
	 * 
	 * @param p1
	 * @param p2
	 * @return distance between the points, or 0 if either is null
	 */
	public static double distanciaEntrePuntos(Point p1, Point p2) {
		if (p1 == null || p2 == null) {
			return 0;
		}

		// Euclidean distance. For example, (0,0) and (3,4) give sqrt(9+16) = 5.
		return Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
	}

	public static float anchoTexto(String text, Typeface fuente, float textsize) {
		Paint paint = new Paint();
		paint.setTypeface(fuente);
		paint.setTextSize(textsize);
		// Paint.setTextSize takes pixels, so the returned width is in pixels.
		return paint.measureText(text);
	}

	public static float anchoTexto(TextView textView) {
		// TextView.getTextSize returns pixels, which matches what anchoTexto expects.
		float size = Util.anchoTexto(textView.getText().toString(),
				textView.getTypeface(), textView.getTextSize());
		return size;
	}

	public static void setVideoFitToFillAspectRatio(MediaPlayer mp,
			int videoWidth, int videoHeight, Activity activity, SurfaceView sv) {
		// A null player skips all work. sv and its layout params must not be null.
		if (mp != null) {
			// Get the dimensions of the SurfaceView
			int screenWidth = sv.getWidth();
			int screenHeight = sv.getHeight();

			// An AspectRatio Representation
			float screenProportion = (float) screenWidth / (float) screenHeight;
			float videoProportion = (float) videoWidth / (float) videoHeight;
			// We grab the layout parameters of the surfaceview element to alter
			// it.
			android.view.ViewGroup.LayoutParams lp = sv.getLayoutParams();

			// Whichever dimension is relatively tighter is kept, and the other is scaled to the
			// video's ratio. For example, a 1080x1920 surface (0.5625) with 1920x1080 video (about
			// 1.78) keeps width 1080 and sets height to round(1080*1080/1920) = 608.
			if (screenProportion < videoProportion) {
				// Keep the full width and scale the height
				lp.width = screenWidth;
				lp.height = Math.round(((float) screenWidth * (float) videoHeight)
						/ (float) videoWidth);

			} else {
				// Keep the full height and scale the width
				lp.width = Math
						.round((((float) screenHeight * (float) videoWidth) / (float) videoHeight));
				lp.height = screenHeight;

			}

			// Change the aspect-ratio
			sv.setLayoutParams(lp);

			// Asks for a new layout pass so the changed size takes effect.
			sv.requestLayout();

		}
	}

	public static float dpToPixel(float dp, Context context) {
		// Multiplies dp by the display density. At density 2, 16 dp gives 32 px.
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * ratio weights the background: 1 gives the background, 0 gives the foreground. Out-of-range
	 * ratios are clamped first. Each ARGB channel is mixed separately; for example, red 200 and 40
	 * at ratio 0.25 give round(50 + 30) = 80.
	 */
	public static int fusionarColores(int backgroundColor, int foregroundColor,
			float ratio) {

		if (ratio > 1f) {
			ratio = 1f;
		} else if (ratio < 0f) {
			ratio = 0f;
		}
		int a1 = Color.alpha(backgroundColor);
		int r1 = Color.red(backgroundColor);
		int g1 = Color.green(backgroundColor);
		int b1 = Color.blue(backgroundColor);

		int a2 = Color.alpha(foregroundColor);
		int r2 = Color.red(foregroundColor);
		int g2 = Color.green(foregroundColor);
		int b2 = Color.blue(foregroundColor);

		a1 = Math.round(a1 * ratio + a2 * (1 - ratio));
		r1 = Math.round(r1 * ratio + r2 * (1 - ratio));
		g1 = Math.round(g1 * ratio + g2 * (1 - ratio));
		b1 = Math.round(b1 * ratio + b2 * (1 - ratio));

		return Color.argb(a1, r1, g1, b1);
	}

	private static String myDateTime() {
		long yourmilliseconds = new Date().getTime();
		// The date, the time and their separators fixed by this pattern are what the split calls
		// in the methods below depend on.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Date resultdate = new Date(yourmilliseconds);

		return sdf.format(resultdate);
	}

	public static DateTime myFechaCompletaFormato(Context _context) {
		String[] myFechaHora = myDateTime().split(" ");
		String myFecha = myFechaHora[0];
		String myHora = myFechaHora[1];

		// Indexes 2, 1 and 0 of the date are year, month and day, passed in that order and
		// followed by hour, minute and second.
		return new DateTime(Integer.parseInt(myFecha.split("/")[2]),
				Integer.parseInt(myFecha.split("/")[1]),
				Integer.parseInt(myFecha.split("/")[0]),
				Integer.parseInt(myHora.split(":")[0]),
				Integer.parseInt(myHora.split(":")[1]),
				Integer.parseInt(myHora.split(":")[2]));

	}

	public static DateTime myFechaFormato(Context _context) {
		String myFecha = myDateTime().split(" ")[0];
		String myHora = myDateTime().split(" ")[1];

		return new DateTime(Integer.parseInt(myFecha.split("/")[2]),
				Integer.parseInt(myFecha.split("/")[1]),
				Integer.parseInt(myFecha.split("/")[0]));

	}

	public static String myDate(Context _context) {
		String myFecha = myDateTime().split(" ")[0];
		// Builds the day, two spaces, the month name from getMesEnTexto (month "03" parses to 3)
		// and two spaces before the year.
		return myFecha.split("/")[0]
				+ "  "
				+ Util.getMesEnTexto(_context, Integer.parseInt(myFecha
						.split("/")[1])) + "  " + myFecha.split("/")[2];

	}

	public static String myHour(Context _context) {

		String myHora = myDateTime().split(" ")[1];

		// Keeps the 24-hour hour and the minutes, and drops the seconds.
		return myHora.split(":")[0] + ":" + myHora.split(":")[1];

	}

	public static void setMostrarAyuda(Context _context, Boolean mostrar) {
		// commit() writes synchronously. Its success result is ignored here, as in every setter
		// below.
		_context.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putBoolean("ayuda", mostrar).commit();
	}

	public static boolean getMostrarAyuda(Context _context) {
		// Defaults to true when the key has never been written, as do the other boolean getters
		// below.
		return _context.getSharedPreferences("global", Context.MODE_PRIVATE)
				.getBoolean("ayuda", true);
	}
	
	public static void setContenidoAdicionalSiempre(Context _context, Boolean contenidoSiempre) {
		_context.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putBoolean("contenidoSiempre", contenidoSiempre).commit();
	}

	public static boolean getContenidoAdicionalSiempre(Context _context) {
		return _context.getSharedPreferences("global", Context.MODE_PRIVATE)
				.getBoolean("contenidoSiempre", true);
	}

	public static void setRegistrationId(Context _context,
			String registrationId) {
		_context.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putString("registration_id", registrationId).commit();
	}

	public static String getRegistrationId(Context _context) {
		// An empty string is returned when no id has been stored.
		return _context.getSharedPreferences("global", Context.MODE_PRIVATE)
				.getString("registration_id", "");
	}

	public static void setPrimeraVez(Context _context, Boolean primera) {
		_context.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putBoolean("primera", primera).commit();
	}

	public static boolean getPrimeraVez(Context _context) {
		return _context.getSharedPreferences("global", Context.MODE_PRIVATE)
				.getBoolean("primera", true);
	}

	public static void setComprobarPromocionesCercanas(Context _context,
			Boolean comprobar) {
		_context.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putBoolean("comprobar_promos", comprobar).commit();
	}

	public static boolean getComprobarPromocionesCercanas(Context _context) {
		return _context.getSharedPreferences("global", Context.MODE_PRIVATE)
				.getBoolean("comprobar_promos", true);
	}

	public static void setComprobarFichaId(Context _context, int fichaId) {
		_context.getSharedPreferences("global", Context.MODE_PRIVATE).edit()
				.putInt("ficha_id_notificacion", fichaId).commit();
	}

	public static int getComprobarFichaId(Context _context) {
		// -1 is returned when no id has been stored.
		return _context.getSharedPreferences("global", Context.MODE_PRIVATE)
				.getInt("ficha_id_notificacion", -1);
	}
	public static float pixelToSp(float px, Context context) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    // Divides by scaledDensity, which includes the user's font scale. At 3.0, 48 px gives 16.
	    return px / scaledDensity;
	}
}
