/*
 * Stores images under the app's external files folder in /Media/imagenes/ and keeps decoded
 * bitmaps in one static in-memory cache shared by every caller. The cache has three parts: a map
 * from key to bitmap, a list of keys in order of use, and a running size in KB. The getImage
 * variants first look in the cache, then decode from disk, make room with liberarEspacio and store
 * the result with insertImageToCache. The guardarImagen variants compress or scale a bitmap and
 * write the bytes to disk. copiarImagenesDeAssets fills the folder from the bundled assets.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaManager {

	/**
	 * Scaling modes for guardarImagen; its switch only handles SCALE_TO_FIT_HORIZONTAL and
	 * SCALE_TO_FIT_VERTICAL, and any other value keeps the bitmap's own size.
	 */
	public static final int SCALE_TO_FIT_HORIZONTAL = 1;
	public static final int SCALE_TO_FIT_VERTICAL = 2;
	public static final int FIT = 4;
	public static final int FIT_XY = 4;
	public static final String IMAGEN = "imagen_";
	public static final String CACHE_TAG = "Media manager cache";
	public static final String URL_MEDIA = "/Media/imagenes/";
	public static final int FILL = 3;
	
	/**
	 * Limit in KB, taken as max heap bytes / 1024 / 3.5; a 67108864-byte heap gives 65536 / 3.5 ≈
	 * 18724 KB.
	 */
	public static long tamanoMaximoCache = (int)(Runtime.getRuntime().maxMemory()/1024 / 3.5);
	private static long cacheSize = 0;
	private static final Object lock = new Object();
	/**
	 * Holds the same keys as keysOrdenadas. A hit moves its key to the end of the list and
	 * eviction takes index 0, so the least recently used entry goes first.
	 */
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap> ();
	private static ArrayList<String> keysOrdenadas = new ArrayList<String> ();
	
	/**
	 * The containsKey check skips files already cached under their absolute path. A file that
	 * fails to decode gives null, which insertImageToCache ignores.
	 */
	public static void cacheImage(String path, Context context){
		File archivoImagen = new File(context.getExternalFilesDir(null) + URL_MEDIA + path);
		if (!cache.containsKey(archivoImagen.getAbsolutePath())) {
			Bitmap bmp = BitmapFactory.decodeFile(archivoImagen.getAbsolutePath());
			insertImageToCache(archivoImagen.getAbsolutePath(), bmp);
		}
	}

	public static void insertImageToCache(String key, Bitmap img){
		synchronized (lock) {
			if(img != null && key != null){
				// The long cast comes before the multiply so large bitmaps don't overflow int. For
				// example, a 1000-px ARGB_8888 row is 4000 bytes; 4000 × 500 rows = 2000000 bytes,
				// which is 1953 KB.
				long cacheActual = (((long)img.getRowBytes()) * img.getHeight())/1024;
				cacheSize += cacheActual;
				// The new size is counted before eviction, but the key is added only afterwards,
				// so this call can only evict older entries.
				liberarEspacio();
				cache.put(key, img);
				keysOrdenadas.add(key);
			}
		}
	}

	/**
	 * Evicts from the front until the total is under the limit or the cache is empty. Evicted
	 * bitmaps are not recycled, so a view still showing one can keep drawing it. Callers in this
	 * class hold lock.
	 */
	public static void liberarEspacio() {
		if(cacheSize > tamanoMaximoCache){
			do{
				if(keysOrdenadas.size() > 0){
					String key = keysOrdenadas.get(0);
					Bitmap bmp = cache.get(key);
					// Subtracts the same row-bytes × height / 1024 figure that was added on
					// insert, so the running total matches the entries that remain.
					cacheSize -= (bmp.getRowBytes() * bmp.getHeight())/1024;
					cache.remove(key);
					keysOrdenadas.remove(key);
				}else{
					return;
				}
			}while(cacheSize > tamanoMaximoCache);
		}
	}
	/**
	 * Reserves size KB only while evicting, so there is room for a bitmap about to be decoded,
	 * then drops the reservation because insertImageToCache counts the real size. For example,
	 * with total 18000, limit 18724 and size 1953, it evicts until the total is ≤ 18724, leaving ≤
	 * 16771 afterwards.
	 */
	public static void liberarEspacio(long size) {
		cacheSize += size;
		liberarEspacio();
		cacheSize -= size;
	}
	@SuppressWarnings("deprecation")
	public static void guardarImagen (Bitmap imagen, String nombre, Context context) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if(nombre.toLowerCase().endsWith("png"))
			imagen.compress(Bitmap.CompressFormat.PNG, 100, bos);
		else
			imagen.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		guardarImagen(bos.toByteArray(), nombre, context);
	}
	
	@SuppressWarnings("deprecation")
	public static Bitmap guardarImagen (Bitmap imagen, String nombre, int modoEscalado,
			Context context) {
		Bitmap imagenEscalada = null;
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		
		int tamanoX = imagen.getWidth();
		int tamanoY = imagen.getHeight();
		switch (modoEscalado) {
			case SCALE_TO_FIT_HORIZONTAL:
				// Display.getSize exists from API 13; older versions fall back to the deprecated
				// getWidth.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){ 
					Point size = new Point();
				    display.getSize(size);
				    tamanoX = size.x;
				}
				else{
					tamanoX = display.getWidth();  // deprecated
				}
				
				// Keeps the aspect ratio: a 2000×1000 image on a 1080-px-wide screen gives tamanoY
				// = 0.5 × 1080 = 540.
				tamanoY = Math.round(((float)imagen.getHeight()/imagen.getWidth()) * tamanoX);
				break;
			case SCALE_TO_FIT_VERTICAL:
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){ 
					Point size = new Point();
				    display.getSize(size);
				    tamanoY = size.y;
				}
				else{
					tamanoY = display.getHeight();  // deprecated
				}
				
				tamanoX = Math.round(((float)imagen.getWidth()/imagen.getHeight()) * tamanoY);
				break;
		}
		
		// Each side is capped at the original separately, so the image is never enlarged. An
		// 800×400 image on a 1080-px screen computes 1080×540 and ends at 800×400.
		imagenEscalada = Bitmap.createScaledBitmap(imagen, 
				tamanoX > imagen.getWidth() ? imagen.getWidth():tamanoX, 
						tamanoY > imagen.getHeight() ? imagen.getHeight():tamanoY, 
						false);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if(nombre.toLowerCase().endsWith("png"))
			imagenEscalada.compress(Bitmap.CompressFormat.PNG, 90, bos);
		else
			imagenEscalada.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			
		guardarImagen(bos.toByteArray(), nombre, context);
		return imagenEscalada;
	}
	
	/**
	 * nombre may contain subfolders, so the parent folders are created before writing.
	 */
	public static void guardarImagen (byte[] imagen, String nombre, Context context) {
		
		// Comprobamos que exista el directorio de las imagenes
		File dir = new File(context.getExternalFilesDir(null) + "/Media/imagenes/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		File file = new File(dir, nombre);
		// el nombre es la url de la media, que puede llevar carpetas
		file.getParentFile().mkdirs();
		
		BufferedOutputStream bos = null;
		
		// An IOException while writing is logged and the partial file is deleted.
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(imagen);
			bos.flush();
			
		} catch (IOException e) {
			Log.e(CACHE_TAG, "Error writing image " + file.getAbsolutePath(), e);
			// Removing the partial file keeps getImage's exists() check from later decoding a
			// truncated image.
			file.delete();
		} finally {
			
			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null if the file is missing, can't be decoded or runs out of memory. A recycled
	 * cached bitmap is dropped and decoded again.
	 */
	public static Bitmap getImage(String path, Context context){
		synchronized (lock) {
			File file = new File(context.getExternalFilesDir(null) + "/Media/imagenes/" + path);
			if(cache.containsKey(file.getAbsolutePath())){
				keysOrdenadas.remove(file.getAbsolutePath());
				keysOrdenadas.add(file.getAbsolutePath());
				Bitmap imagen = cache.get(file.getAbsolutePath());
				if(!imagen.isRecycled())
					return imagen;
				else{
					keysOrdenadas.remove(file.getAbsolutePath());
					cache.remove(file.getAbsolutePath());
				}
			}
			
			if(file.exists()){
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), op);
				// Estimates 4 bytes per pixel from the bounds-only decode; 800×600 gives 1920000 /
				// 1024 = 1875 KB reserved.
				liberarEspacio((op.outHeight * 4 * op.outWidth)/1024);
				try{
					Bitmap imagen = BitmapFactory.decodeFile(file.getAbsolutePath());
					MediaManager.insertImageToCache(file.getAbsolutePath(), imagen);
					return imagen;
				}catch(OutOfMemoryError e){
					return null;
				}
			}else
				return null;
		}
	}
	
	/**
	 * Only looks up an exact key and never reads disk. Unlike the other lookups, it does not check
	 * whether the bitmap is recycled.
	 */
	public static Bitmap getImage(String key){
		synchronized (lock) {
			if(cache.containsKey(key)){
				keysOrdenadas.remove(key);
				keysOrdenadas.add(key);
				Bitmap imagen = cache.get(key);
				return imagen;
			}else
				return null;
		}
	}
	
	public static Bitmap getImage(String path, Context context, int reqWidth, int reqHeight, int modo) {
		synchronized (lock) {
			File imgFile = new File(context.getExternalFilesDir(null) + "/Media/imagenes/" + path);
			// The requested size and modo are part of the key, so one file decoded for different
			// sizes is cached separately. modo is used nowhere else here.
			String key = imgFile.getAbsolutePath() + "[" + reqWidth + "|" + reqHeight + ">" + modo;
			if(cache.containsKey(key)){
				keysOrdenadas.remove(key);
				keysOrdenadas.add(key);
				Bitmap imagen = cache.get(key);
				if(!imagen.isRecycled())
					return imagen;
				else{
					keysOrdenadas.remove(key);
					cache.remove(key);
				}
			}
			
			BitmapFactory.Options opciones = new BitmapFactory.Options();
	
			// Primero decodificamos solo las dimensiones de la imagen
			opciones.inJustDecodeBounds = true;
	
			BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opciones);
	
			// reqWidth and reqHeight must be non-zero because they divide. The smaller integer
			// ratio is used, floored at 1; a 2000×1500 image asked for at 400×400 gives min(3, 5)
			// = 3.
			opciones.inSampleSize = Math.max(Math.min(opciones.outHeight/reqHeight, opciones.outWidth/reqWidth), 1);
			
			
			// Ahora básicamente devolvemos la imagen escalada
			opciones.inJustDecodeBounds = false;
			try{
				Bitmap img = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), opciones);
				MediaManager.insertImageToCache(key, img);
				return img;
			}catch(OutOfMemoryError e){
				return null;
			}
		}
	}
	
	/**
	 * Center-crops the full image to the requested aspect ratio without scaling it. The result is
	 * cached under the path plus the requested size.
	 */
	public static Bitmap getImageSinEscala(String path, Context context, int reqWidth, int reqHeight) {
		synchronized (lock) {
			File imgFile = new File(context.getExternalFilesDir(null) + "/Media/imagenes/" + path);
			String key = imgFile.getAbsolutePath() + "[" + reqWidth + "|" + reqHeight;
			if(cache.containsKey(key)){
				keysOrdenadas.remove(key);
				keysOrdenadas.add(key);
				Bitmap imagen = cache.get(key);
				if(!imagen.isRecycled())
					return imagen;
				else{
					keysOrdenadas.remove(key);
					cache.remove(key);
				}
			}
			
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			
			BitmapFactory.decodeFile(imgFile.getAbsolutePath(), op);
			
			liberarEspacio((op.outHeight * 4 * op.outWidth)/1024);
			
			Bitmap imagenOriginal = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			
			// A blank path or an undecodable file returns null after recycling any decoded
			// original.
			if(imagenOriginal != null && path.trim().length() > 0){
				int height = imagenOriginal.getHeight();
				int width = imagenOriginal.getWidth();
				
				// Calculamos el ratio entre ambos
				float ratio = ((float)width/height)/((float)reqWidth/reqHeight);
	
				float nHeight, nWidth;
				if(ratio > 1){
					// Hay que recortar en horizontal
					nHeight = height;
					nWidth = reqWidth * ((float)height/reqHeight);
				}else{
					// Hay que recortar en Vertical
					nWidth = width;
					nHeight = ((float)width/reqWidth) * reqHeight;
				}
				
				Bitmap imagen = Bitmap.createBitmap(imagenOriginal, Math.round((width - nWidth)/2), Math.round((height - nHeight)/2), Math.round(nWidth), Math.round(nHeight));
				
				// A full-size crop may hand back the original itself, so the original is recycled
				// only when the sizes differ; otherwise the bitmap being cached would be recycled.
				if(!imgEquals(imagenOriginal, imagen)){
					imagenOriginal.recycle();
					System.gc();
					Log.e(CACHE_TAG, "recicled");
				}
				MediaManager.insertImageToCache(key, imagen);
				return imagen;
			}else{
				if(imagenOriginal != null && !imagenOriginal.isRecycled()){
					imagenOriginal.recycle();
					System.gc();
					Log.e(CACHE_TAG, "recicled");
				}
				return null;
			}
		}
	}
	
	/**
	 * Compares width and height only, not pixels.
	 */
	public static boolean imgEquals(Bitmap img1, Bitmap img2){
		boolean iguales =  (img1.getWidth() == img2.getWidth() && img1.getHeight() == img2.getHeight());
		return iguales;
	}
	
	/**
	 * Copies run when the folder is missing or the stored version is below 7. The version is saved
	 * only after every copy succeeds, so a failed run repeats on the next call.
	 */
	public static void copiarImagenesDeAssets(Context context) {
	    AssetManager assetManager = context.getAssets();

        File dir = new File(context.getExternalFilesDir(null) + "/Media/imagenes/");
	    // Comprobamos que exista la carpeta donde guardar las imagenes         
        
        if(!dir.exists() || context.getSharedPreferences("imagenes", Context.MODE_PRIVATE).getInt("version", 0) < 7) {
            dir.mkdirs();

		    String[] files = null;
		    try {
		        files = assetManager.list("imagenes");
		    } catch (IOException e) {
		    }

		    boolean copiaCompleta = true;
		    for(String filename : files) {
		    	// Looks in a separate imagenesJHS folder on shared storage, not the destination
		    	// folder.
		    	if(existeArchivo(filename)){
		    		borrarArchivo(filename);
		    	}
		    	
		        InputStream in = null;
		        OutputStream out = null;
		        try {
		        	// Sub-folders such as "mini" are not files to copy.
		        	if (assetManager.list("imagenes/" + filename).length > 0) continue;
		        	in = assetManager.open("imagenes/" + filename);
		            File outFile = new File(dir, filename);
		          
		            // FileOutputStream truncates any existing file, so earlier copies are
		            // overwritten.
		            out = new FileOutputStream(outFile);
		            copyFile(in, out);
		        } catch(IOException e) {
		            copiaCompleta = false;
		        } finally {
		            if (in != null) {
		                try {
		                    in.close();
		                } catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		            if (out != null) {
		                try {
		                    out.flush();
		                    out.close();
		                } catch (IOException e) {
		                    copiaCompleta = false;
		                    e.printStackTrace();
		                }
		            }
		        }  
		    }
		    // Any open, copy, flush or close failure has set copiaCompleta to false.
		    if (copiaCompleta)
		        context.getSharedPreferences("imagenes", Context.MODE_PRIVATE).edit().putInt("version", 7).commit();
        }
	}
	private static void borrarArchivo(String nombre){
		File f = new File(Environment.getExternalStorageDirectory() + "/imagenesJHS/" + nombre);
		f.delete();
	}
	
	/**
	 * Copies 1 KB at a time until read returns -1; the caller closes both streams.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	private static boolean existeArchivo (String nombre) {
		File file = new File(Environment.getExternalStorageDirectory() + "/imagenesJHS/" + nombre);
		
		return file.exists();
	}
}
