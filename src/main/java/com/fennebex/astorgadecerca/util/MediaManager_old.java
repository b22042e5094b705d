package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class MediaManager_old {

    public static final int SCALE_TO_FIT_HORIZONTAL = 1;
    public static final int SCALE_TO_FIT_VERTICAL = 2;
    public static final int FILL = 3; //hace zoom a la imagen para que cubra el tamaño pedido
    public static final int FIT_XY = 4; //redimensiona la imagen para ajustarse

    /**
     * Upper bound of the cache in KB: a third of the maximum heap. With a 96 MB heap this is 98304
     * / 3 = 32768 KB.
     */
    public static long tamanoMaximoCache = (int) (Runtime.getRuntime().maxMemory() / 1024) / 3;
    /**
     * Running total of the cached bitmaps in KB. It is compared against tamanoMaximoCache.
     */
    private static long cacheSize = 0;

    public static final String CACHE_TAG = "Media manager cache";
    static {
        Log.i(CACHE_TAG, "Tamaño de cache: " + tamanoMaximoCache);
    }

    public static final String IMAGEN = "imagen";

    public static final String URL_MEDIA = "/Media/imagenes/";

    /**
     * Keys are absolute file paths, with size and mode suffixes for scaled or cropped variants.
     * The same key can be in both collections only together.
     */
    private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
    /**
     * Access order of the cache keys, least recently used first. Eviction starts from the front,
     * and cache hits move their key to the end.
     */
    private static ArrayList<String> keysOrdenadas = new ArrayList<String>();


    /**
     * Hace un cache de las imagenes en memoria
     * @param imageName nombre de la userImage o ruta relativa al almacenamiento interno
     * @param context   context
     * */
    public static void cacheImage(String imageName, Context context) {
        // Localizar el directorio en el almacenamiento privado de la aplicación
        File file = new File(context.getFilesDir() + URL_MEDIA + imageName);
        //cargamos si no existe previamente un Bitmap con la misma ruta absoluta en caché
        if (!cache.containsKey(file.getAbsolutePath())) {
            // decodeFile returns null for a missing or undecodable file. insertImageToCache
            // ignores null, so nothing is cached in that case.
            Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());
            //insertamos en la caché de imagenes
            insertImageToCache(file.getAbsolutePath(), img);
        }
    }

    /**
     * Adds a bitmap to the cache, evicting from the front of keysOrdenadas while the total is over
     * the limit. Null bitmaps or keys are ignored.
     */
    private static void insertImageToCache(String key, Bitmap img) {
        if(img != null && key != null) {
            // Size in KB. For example, a 1000x800 ARGB_8888 bitmap has 4000 row bytes * 800 rows /
            // 1024 = 3125 KB.
            long tmpCacheSize = ((long) img.getRowBytes() * img.getHeight()) / 1024;

            cacheSize += tmpCacheSize;

            if (cacheSize > tamanoMaximoCache) {
                Iterator<String> it = keysOrdenadas.iterator();
                while (it.hasNext()) {
                    String keyTmp = it.next();
                    Bitmap evicted = cache.get(keyTmp);
                    cacheSize -= ((long) evicted.getRowBytes() * evicted.getHeight()) / 1024;
                    // Evicted bitmaps are not recycled, so a caller still holding one returned
                    // earlier can keep drawing it.
                    cache.remove(keyTmp);
                    it.remove();
                    if (cacheSize <= tamanoMaximoCache) {
                        break;
                    }
                }
            }

            // The new entry is added after eviction, so it is never evicted by its own insertion.
            cache.put(key, img);
            keysOrdenadas.add(key);
        }
    }

    /**
     * Saves at full quality. The format follows the file name: a name ending in "png" is saved as
     * PNG, anything else as JPEG.
     */
    public static void guardarImagen(Bitmap imagen, String nombreFinal, Context context) {
        // Convertir Bitmap a byte[]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (nombreFinal.toLowerCase().endsWith("png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, baos);
        } else {
            imagen.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        }
        byte[] data = baos.toByteArray();
        guardarImagen(data, nombreFinal, context);
    }

    /**
     * Scales to the screen width or height according to escalar, saves the result and returns the
     * scaled bitmap. The returned bitmap is not put in the cache.
     */
    public static Bitmap guardarImagen(Bitmap imagen, String nombreFinal, int escalar, Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int width = 0, height = 0;
        switch (escalar) {
            case SCALE_TO_FIT_HORIZONTAL:

                // Display.getSize only exists from API 13. Older devices use the deprecated
                // getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                } else {
                    width = display.getWidth();
                }

                // Keeps the aspect ratio. A 2000x1000 image on a 1080 px wide screen gives a
                // height of 0.5 * 1080 = 540.
                height = (int) Math.round(((float) imagen.getHeight() / (float) imagen.getWidth()) * (float) width);
                break;
            case SCALE_TO_FIT_VERTICAL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    height = size.y;
                } else {
                    height = display.getHeight();
                }
                width = (int) Math.round(((float) imagen.getWidth() / (float) imagen.getHeight()) * (float) height);
                break;
            default:
                width = imagen.getWidth();
                height = imagen.getHeight();
                break;

        }
        //Si se escala mas grande que la imagen original, nos quedamos con el tamaño original
        if (width > imagen.getWidth()) {
            width = imagen.getWidth();
        }
        if (height > imagen.getHeight()) {
            height = imagen.getHeight();
        }

        // Reescala la imagen con el tamaño elegido
        Bitmap scaledImg;
        // filter false scales without bilinear filtering.
        scaledImg = Bitmap.createScaledBitmap(imagen, width, height, false);

        // Convertir Bitmap a byte[]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (nombreFinal.toLowerCase().endsWith("png")) {
            scaledImg.compress(Bitmap.CompressFormat.PNG, 90, baos);
        } else {
            scaledImg.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        }
        byte[] imgByte = baos.toByteArray();

        guardarImagen(imgByte, nombreFinal, context);

        return scaledImg;
    }

    //TODO No se esta escalando nada, mejorar el metodo para que contenga codigo de la funcion de arriba
    public static void guardarImagen(byte[] imagen, String nombreFinal, Context context) {

        //Objeto que apuntara al media guardado
        File media = null;

        //Localizar el directorio de medios en el almacenamiento externo de la aplicación
        File directory = new File(context.getExternalFilesDir(null) + URL_MEDIA);

        //El directorio no existe, se crea
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Crear el objeto de medio
        media = new File(directory, nombreFinal);
        // Stays null if the FileOutputStream constructor fails, which is why close is guarded.
        BufferedOutputStream outputStream = null;

        try {
            // Overwrites any file with the same name in the media directory.
            outputStream = new BufferedOutputStream(new FileOutputStream(media));
            outputStream.write(imagen);
            outputStream.flush();
        } catch (IOException e) {
            // The error is only logged, so the caller cannot tell whether the save succeeded.
            LogUtils.LOGE("MediaManager", "No se ha podido guardar el media: " + nombreFinal);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Método que devuelve el objeto Bitmap de una userImage del almacenamiento externo.
     *
     * @param nombreImagen Nombre del Media guardado. Incluir extensión del fichero (<b>provider</b>user1.jpg)
     * @param context      Contexto privado de la aplicación
     */
    public static Bitmap getImage(String nombreImagen, Context context) {
        File image = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombreImagen);

        //si el bitmap ya estaba metido en cache, lo devolvemos
        if (cache.containsKey(image.getAbsolutePath())) {
            // Moves the hit to the end so it is evicted last.
            keysOrdenadas.remove(image.getAbsolutePath());
            keysOrdenadas.add(image.getAbsolutePath());
            return cache.get(image.getAbsolutePath());
        } else {
            //si no estaba en cache la decodificamos de nuevo.
            if (image.exists()) {
                Bitmap bm;
                bm = BitmapFactory.decodeFile(image.getAbsolutePath());

                //insertamos en la caché de imagenes
                insertImageToCache(image.getAbsolutePath(), bm);

                return bm;
            } else
                return null;
        }

    }

    /**
     * Método que devuelve el objeto Bitmap escalado de una userImage del almacenamiento externo.
     *
     * @param nombreImagen Nombre del Media guardado. Incluir extensión del fichero (<b>provider</b>user1.jpg)
     * @param context      Contexto privado de la aplicación
     */
    public static Bitmap getImage(String nombreImagen, Context context, int width, int height, int escalado) {
        File image = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombreImagen);
        // The key includes size and mode, so each variant of one file is cached separately. For
        // example: ".../foto.jpg[300|200>1".
        String key = image.getAbsolutePath() + "[" + width + "|" + height + ">" + escalado;

        //si el bitmap ya estaba metido en cache, lo devolvemos
        if (cache.containsKey(key)) {
            keysOrdenadas.remove(key);
            keysOrdenadas.add(key);
            return cache.get(key);
        } else {
            //si no estaba en cache la decodificamos de nuevo.
            if (image.exists()) {
                Bitmap img = BitmapFactory.decodeFile(image.getAbsolutePath());
                if (img == null) {
                    return null;
                }

                //calculamos el tamaño original
                int iHeight = img.getHeight();
                int iWidth = img.getWidth();
                float ratio = (float) iWidth / (float) iHeight;

                Bitmap resizedBitmap = null;
                int newWidth;
                int newHeight;
                switch (escalado) {
                    case SCALE_TO_FIT_HORIZONTAL:
                        //make a Bitmap from the given userImage
                        newWidth = width;
                        // For a 1200x800 image (ratio 1.5) and width 300, the height is 300 / 1.5
                        // = 200.
                        newHeight = (int) Math.round(newWidth / ratio);

                        resizedBitmap = Bitmap.createScaledBitmap(img, newWidth, newHeight, true);
                        break;
                    case SCALE_TO_FIT_VERTICAL:
                        //make a Bitmap from the given userImage
                        newHeight = height;
                        newWidth = (int) Math.round(newHeight * ratio);
                        resizedBitmap = Bitmap.createScaledBitmap(img, newWidth, newHeight, true);
                        break;
                    case FILL:

                        // FILL picks the smallest size with the original ratio that covers width x
                        // height. For 1200x800 asked at 300x300, the candidates are 450 and 200;
                        // 300 > 200, so the result is 450x300.
                        int relacionAnchoAltura = (int) Math.round(height * ratio);
                        int relacionAltoAnchura = (int) Math.round(width / ratio);

                        if (height > relacionAltoAnchura) {
                            newHeight = height;
                            newWidth = relacionAnchoAltura;
                        } else {
                            newHeight = relacionAltoAnchura;
                            newWidth = width;
                        }

                        resizedBitmap = Bitmap.createScaledBitmap(img, newWidth, newHeight, true);
                        break;
                    // FIT_XY and any other value stretch to exactly width x height.
                    default:
                        //make a Bitmap from the given userImage
                        resizedBitmap = Bitmap.createScaledBitmap(img, width, height, true);
                        break;
                }

                // Only the resized copy is cached and returned; the full-size decode is not kept.
                if (resizedBitmap != img) {
                    img.recycle();
                }

                //insertamos en la caché de imagenes
                insertImageToCache(key, resizedBitmap);

                return resizedBitmap;
            } else
                return null;
        }

    }

    /**
     * Método que devuelve el objeto Bitmap recortado, sin escalar, de una userImage del almacenamiento externo.
     *
     * @param nombreImagen Nombre del Media guardado. Incluir extensión del fichero (<b>provider</b>user1.jpg)
     * @param context      Contexto privado de la aplicación
     */
    public static Bitmap getImageSinEscala(String nombreImagen, Context context, int width, int height) {
        File image = new File(context.getExternalFilesDir(null) + URL_MEDIA + nombreImagen);
        String key = image.getAbsolutePath() + "[" + width + "|" + height;

        //si el bitmap ya estaba metido en cache, lo devolvemos
        if (cache.containsKey(key)) {
            keysOrdenadas.remove(key);
            keysOrdenadas.add(key);
            return cache.get(key);
        } else {
            //si no estaba en cache la decodificamos de nuevo.
            if (image.exists() && nombreImagen.trim().length() > 0) {
                final Bitmap imgFinal = BitmapFactory.decodeFile(image.getAbsolutePath());
                if (imgFinal == null) {
                    return null;
                }

                //calculamos el tamaño original
                int iHeight = imgFinal.getHeight();
                int iWidth = imgFinal.getWidth();
                float ratio = (float) iWidth / (float) iHeight;
                float ratioNuevo = (float) width / (float) height;

                float x = 0, y = 0;
                float newWidth, newHeight;
                // A source wider than the target keeps its full height and crops the width;
                // otherwise it keeps its full width and crops the height. The crop is centered and
                // not scaled. For 1200x800 into 300x300, the crop is 800x800 at x = 200, y = 0.
                if (ratio > ratioNuevo) {
                    newHeight = (float) iHeight;
                    newWidth = ((float) width * ((float) iHeight / (float) height));
                } else {
                    newWidth = (float) iWidth;
                    newHeight = (float) height * ((float) iWidth / (float) width);
                }

                x = Math.round((float) (iWidth - newWidth) / 2);
                y = Math.round((float) (iHeight - newHeight) / 2);

                final Bitmap cropedFinal = Bitmap.createBitmap(imgFinal, Math.round(x), Math.round(y), Math.round(newWidth), Math.round(newHeight));

                //Comprobar si son iguales las imagenes, si no lo son, hacer un recycle al bitmap original
                new Thread() {
                    public void run() {
                        if (!imgEquals(imgFinal, cropedFinal)) {
                            imgFinal.recycle();
                        }
                    }
                }.start();

                //insertamos en la caché de imagenes
                insertImageToCache(key, cropedFinal);

                return cropedFinal;
            } else
                return null;
        }
    }

    /**
     * Compares the raw pixel bytes. Bitmaps with different height or row bytes give arrays of
     * different length and are never equal. Both images are fully copied into memory.
     */
    public static boolean imgEquals(Bitmap img1, Bitmap img2) {
        ByteBuffer buffer1 = ByteBuffer.allocate(img1.getHeight() * img1.getRowBytes());
        img1.copyPixelsToBuffer(buffer1);

        ByteBuffer buffer2 = ByteBuffer.allocate(img2.getHeight() * img2.getRowBytes());
        img2.copyPixelsToBuffer(buffer2);

        return Arrays.equals(buffer1.array(), buffer2.array());
    }

}
