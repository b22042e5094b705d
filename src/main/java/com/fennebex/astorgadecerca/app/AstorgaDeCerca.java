/*
 * Runs start-up work when the app process loads, then offers a seeding routine for the local
 * content provider. onCreate delegates to init, which sets up the MyVolley and Typefaces helpers
 * and starts SyncService with an integer extra. InsertCategoriasPadre runs only while the stored
 * database version in the "db" preferences is below 7. When it runs, it inserts each parent
 * category twice, one Spanish and one English row with the same categoria_id. It also inserts
 * Media rows and saves bundled drawables through MediaManager under the file name held in each
 * Media row's "url".
 */
package com.fennebex.astorgadecerca.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Categorias;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Media;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MyVolley;
import com.fennebex.astorgadecerca.util.Typefaces;

/**
 * Clase que extiende la clase "Aplicacion" de Android.
 * Esta clase es util para ejecutar instrucciones en el momento de la carga de la aplicacion en memoria.
 */
public class AstorgaDeCerca extends Application {

    /**
     * Este metodo es ejecutado en el momento de la carga de la aplicacion en memoria
     */
    @Override
    public void onCreate() {
        // The framework's own setup runs first, so the Application is fully initialised before
        // init uses it as a Context.
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver of the app is
        // created, so helpers set up in init are ready when those components start.
        init();
    }


    /**
     * Este metodo se encarga de inicializar varios kernels que nos son utiles en la aplicacion
     */
    private void init() {

        // Inicializamos Volley usando SingleTone
        MyVolley.init(this);

        // Inicializamos las tipografias de la aplicacion
        Typefaces.init(getApplicationContext());

        // Ejecutamos el Servicio de Sincronizacion y le indicamos el tipo por el bundle
        Intent i = new Intent(this, SyncService.class);
        // The bundle carries the start type to SyncService under the key "tipo". The key and the
        // value 1 must match what the service reads from its intent extras.
        Bundle b = new Bundle();
        b.putInt("tipo", 1);
        i.putExtras(b);
        // The service is started after MyVolley and Typefaces are initialised, so those helpers
        // are already set up by the time it is created.
        startService(i);
    }


    /**
     * Inserta las categorias padre y sus imagenes si la version guardada de la base de datos es menor que 7
     */
    private void InsertCategoriasPadre() {

        // Cargamos las preferencias
        SharedPreferences prefs = getSharedPreferences("db", 0);

        // Leemos la version de la base de datos
        int version = prefs.getInt("version", 0);

        // The value defaults to 0 when the key is absent, so a first run with empty preferences
        // passes the check. This method only reads "version" and never writes it, so whether the
        // block repeats depends on what is stored under that key.
        if (version < 7) {

            // Spanish row for category -12. Its imagenportada_id and imagenicono_id point at the
            // Media rows -6 and -7 that are inserted further down.
            ContentValues cv = new ContentValues();
            //Categoria 1 - Turismo

            cv.put("categoria_id", -12);
            // A categoriapadre_id of 0 marks each row in this method as a top-level category.
            cv.put("categoriapadre_id", 0);
            cv.put("nombre", "Turismo");
            cv.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            // Colours are stored as "#RRGGBB" strings in the colorcategoria_id column, not as
            // numeric ids.
            cv.put("colorcategoria_id", "#FF2A20");
            cv.put("idioma", "es");
            // The publication fields get the plain integers 4 and 7. The same pair is used for
            // every category in this method.
            cv.put("fechadesdepublicacion", 4);
            cv.put("fechahastapublicacion", 7);
            cv.put("imagenportada_id", -6);
            cv.put("imagenicono_id", -7);
            cv.put("version", 1);
            cv.put("prioridad", 4);
            // Each insert goes through the ContentResolver to the provider behind
            // Categorias.CONTENT_URI, one row per call.
            getContentResolver().insert(Categorias.CONTENT_URI, cv);

            // English twin of the row above. It keeps categoria_id -12 and differs only in
            // "nombre" and "idioma", so readers must filter by language to get one row per
            // category.
            ContentValues cv2 = new ContentValues();
            //Categoria 1 - Turismo

            cv2.put("categoria_id", -12);
            cv2.put("categoriapadre_id", 0);
            cv2.put("nombre", "Turism");
            cv2.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv2.put("colorcategoria_id", "#FF2A20");
            // The "idioma" value is the only field that tells this row apart from the Spanish row
            // with the same categoria_id.
            cv2.put("idioma", "en");
            cv2.put("fechadesdepublicacion", 4);
            cv2.put("fechahastapublicacion", 7);
            cv2.put("imagenportada_id", -6);
            cv2.put("imagenicono_id", -7);
            cv2.put("version", 1);
            cv2.put("prioridad", 4);
            getContentResolver().insert(Categorias.CONTENT_URI, cv2);

            //fondo
            ContentValues media_insert_turismo = new ContentValues();
            // media_id -6 matches the imagenportada_id set on both -12 category rows, which is how
            // a category finds its background image.
            media_insert_turismo.put("media_id", -6);
            media_insert_turismo.put("tipo", "imagen");
            media_insert_turismo.put("extension", "jpg");
            // Media rows get an empty language, so one image serves both language rows of a
            // category.
            media_insert_turismo.put("idioma", "");
            // The url is built from the values already put into this ContentValues. For media_id
            // -6 and extension "jpg" the result is "imagen_-6.jpg". The "media_id" and "extension"
            // puts must therefore come before this line.
            media_insert_turismo.put("url", "imagen_"+media_insert_turismo.getAsInteger("media_id")+"."+media_insert_turismo.getAsString("extension"));
            media_insert_turismo.put("version", 1);
            // The Media row is inserted before the file is written, so the row exists even if the
            // image save that follows fails.
            getContentResolver().insert(Media.CONTENT_URI, media_insert_turismo);

            // The same url string becomes the file name passed to MediaManager, so the stored row
            // and the saved file share one name.
            String fname = media_insert_turismo.getAsString("url");
            // Each drawable here is decoded into its own bitmap, so recycling it leaves the
            // resource cache untouched.
            BitmapDrawable bmpAstor =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_turismo));

            // The four-argument overload returns a Bitmap, and this method recycles that result
            // straight away. The flag 1 is passed as given.
            Bitmap aux = MediaManager.guardarImagen(bmpAstor.getBitmap(),fname,1,getApplicationContext());

            // Recycling frees the pixel memory at once instead of waiting for garbage collection.
            // It must come after guardarImagen is done with the bitmaps, because a recycled bitmap
            // can no longer be drawn or saved.
            aux.recycle();
            // The source bitmap is recycled through the drawable that wraps it. The drawable must
            // not be drawn after this.
            bmpAstor.getBitmap().recycle();

            //icono

            ContentValues media_insert_turismo2 = new ContentValues();
            // media_id -7 matches imagenicono_id on both -12 rows. Icons use the "png" extension,
            // so the url becomes "imagen_-7.png".
            media_insert_turismo2.put("media_id", -7);
            media_insert_turismo2.put("tipo", "imagen");
            media_insert_turismo2.put("extension", "png");
            media_insert_turismo2.put("idioma", "");
            media_insert_turismo2.put("url", "imagen_"+media_insert_turismo2.getAsInteger("media_id")+"."+media_insert_turismo2.getAsString("extension"));
            media_insert_turismo2.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_turismo2);

            String fname2 = media_insert_turismo2.getAsString("url");
            // The icon is decoded from a drawable resource the same way as the background above.
            BitmapDrawable bmpAstor2 =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_historia));


            // The three-argument overload takes only the bitmap, name and Context. Its result is
            // not kept, so only the source bitmap is recycled below.
            MediaManager.guardarImagen(bmpAstor2.getBitmap(),fname2,this);


            // Freed right after saving, for the same reason as the background bitmap above.
            bmpAstor2.getBitmap().recycle();

            //Categoria 2 - Ayuntamiento de Astorga

            ContentValues cv3 = new ContentValues();

            // Category -99 gets Spanish and English rows but no images are saved for it here. It
            // reuses image ids -66 and -77, which category -97 also uses below.
            cv3.put("categoria_id", -99);
            cv3.put("categoriapadre_id", 0);
            cv3.put("nombre", "Ayto Astorga");
            cv3.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv3.put("colorcategoria_id", "#FF2A20");
            cv3.put("idioma", "es");
            cv3.put("fechadesdepublicacion", 4);
            cv3.put("fechahastapublicacion", 7);
            cv3.put("imagenportada_id", -66);
            cv3.put("imagenicono_id", -77);
            cv3.put("version", 1);
            cv3.put("prioridad", 4);
            getContentResolver().insert(Categorias.CONTENT_URI, cv3);

            ContentValues cv4 = new ContentValues();

            // The English row keeps the Spanish "nombre", so both language rows of -99 show the
            // same text.
            cv4.put("categoria_id", -99);
            cv4.put("categoriapadre_id", 0);
            cv4.put("nombre", "Ayto Astorga");
            cv4.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv4.put("colorcategoria_id", "#FF2A20");
            cv4.put("idioma", "en");
            cv4.put("fechadesdepublicacion", 4);
            cv4.put("fechahastapublicacion", 7);
            cv4.put("imagenportada_id", -66);
            cv4.put("imagenicono_id", -77);
            cv4.put("version", 1);
            cv4.put("prioridad", 4);
            getContentResolver().insert(Categorias.CONTENT_URI, cv4);

            //Categoria - Astor Pass

            ContentValues cv5 = new ContentValues();
            ContentValues cv6 = new ContentValues();

            // cv5 and cv6 are both created before either is filled. They still produce the usual
            // pair of rows: cv5 for "es" and cv6 for "en", both with categoria_id -97.
            cv5.put("categoria_id", -97);
            cv5.put("categoriapadre_id", 0);
            cv5.put("nombre", "Astor Pass");
            cv5.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv5.put("colorcategoria_id", "#FF2A20");
            cv5.put("idioma", "es");
            cv5.put("fechadesdepublicacion", 4);
            cv5.put("fechahastapublicacion", 7);
            // The same cover and icon ids as category -99, so both categories resolve to the same
            // Media rows.
            cv5.put("imagenportada_id", -66);
            cv5.put("imagenicono_id", -77);
            cv5.put("version", 1);
            cv5.put("prioridad", 4);
            getContentResolver().insert(Categorias.CONTENT_URI, cv5);

            cv6.put("categoria_id", -97);
            cv6.put("categoriapadre_id", 0);
            cv6.put("nombre", "Astor Pass");
            cv6.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv6.put("colorcategoria_id", "#FF2A20");
            cv6.put("idioma", "en");
            cv6.put("fechadesdepublicacion", 4);
            cv6.put("fechahastapublicacion", 7);
            cv6.put("imagenportada_id", -66);
            cv6.put("imagenicono_id", -77);
            cv6.put("version", 1);
            cv6.put("prioridad", 4);
            getContentResolver().insert(Categorias.CONTENT_URI, cv6);

            //Categoria 3 - Gastronomia

            ContentValues cv7 = new ContentValues();

            // Category -13 uses a different colour and prioridad 2, and it has images saved below.
            cv7.put("categoria_id", -13);
            cv7.put("categoriapadre_id", 0);
            cv7.put("nombre", "Gastronomia");
            cv7.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv7.put("idioma", "es");
            cv7.put("fechadesdepublicacion", 4);
            cv7.put("fechahastapublicacion", 7);
            cv7.put("colorcategoria_id", "#18C0FF");
            // Ids -4 and -5 are linked to the Media rows inserted right after the English row.
            cv7.put("imagenportada_id", -4);
            cv7.put("imagenicono_id", -5);
            cv7.put("version", 1);
            // prioridad values differ between categories (4, 2, 5, 3) and are stored as given.
            // They are the same within each language pair.
            cv7.put("prioridad", 2);
            getContentResolver().insert(Categorias.CONTENT_URI, cv7);

            ContentValues cv8 = new ContentValues();

            cv8.put("categoria_id", -13);
            cv8.put("categoriapadre_id", 0);
            cv8.put("nombre", "Gastronomy");
            cv8.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv8.put("idioma", "en");
            cv8.put("fechadesdepublicacion", 4);
            cv8.put("fechahastapublicacion", 7);
            cv8.put("colorcategoria_id", "#18C0FF");
            cv8.put("imagenportada_id", -4);
            cv8.put("imagenicono_id", -5);
            cv8.put("version", 1);
            cv8.put("prioridad", 2);
            getContentResolver().insert(Categorias.CONTENT_URI, cv8);

            //fondo
            ContentValues media_insert_paella = new ContentValues();
            // Background for category -13. Its id -4 matches imagenportada_id on both -13 rows.
            media_insert_paella.put("media_id", -4);
            media_insert_paella.put("tipo", "imagen");
            media_insert_paella.put("extension", "jpg");
            media_insert_paella.put("idioma", "");
            // The url follows the same pattern: -4 and "jpg" give "imagen_-4.jpg".
            media_insert_paella.put("url", "imagen_"+media_insert_paella.getAsInteger("media_id")+"."+media_insert_paella.getAsString("extension"));
            media_insert_paella.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_paella);

            String fnamep = media_insert_paella.getAsString("url");
            BitmapDrawable bmpAstorp =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_gastronomia));

            // The returned bitmap is recycled at once, as in the Turismo block, before the source
            // bitmap is freed.
            Bitmap aux2 = MediaManager.guardarImagen(bmpAstorp.getBitmap(),fnamep,1,getApplicationContext());
            aux2.recycle();
            bmpAstorp.getBitmap().recycle();

            //icono
            ContentValues media_insert_paella2 = new ContentValues();
            media_insert_paella2.put("media_id", -5);
            media_insert_paella2.put("tipo", "imagen");
            media_insert_paella2.put("extension", "png");
            media_insert_paella2.put("idioma", "");
            media_insert_paella2.put("url", "imagen_"+media_insert_paella2.getAsInteger("media_id")+"."+media_insert_paella2.getAsString("extension"));
            media_insert_paella2.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_paella2);

            String fnamep2 = media_insert_paella2.getAsString("url");
            BitmapDrawable bmpAstorp2 =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_gastronomia));

            // Icon for -13 saved under "imagen_-5.png" through the three-argument overload. Only
            // the decoded source needs recycling.
            MediaManager.guardarImagen(bmpAstorp2.getBitmap(),fnamep2,this);

            bmpAstorp2.getBitmap().recycle();
            //Categoria 4 - Evento Destacado

            ContentValues cv9 = new ContentValues();

            // Category -98 gets two language rows with ids -44 and -55 and no image saving in this
            // method. Both rows keep the Spanish name.
            cv9.put("categoria_id", -98);
            cv9.put("categoriapadre_id", 0);
            cv9.put("nombre", "Evento destacado");
            cv9.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv9.put("idioma", "es");
            cv9.put("fechadesdepublicacion", 4);
            cv9.put("fechahastapublicacion", 7);
            cv9.put("colorcategoria_id", "#18C0FF");
            // These image ids are only referenced here, by the two -98 rows.
            cv9.put("imagenportada_id", -44);
            cv9.put("imagenicono_id", -55);
            cv9.put("version", 1);
            cv9.put("prioridad", 2);
            getContentResolver().insert(Categorias.CONTENT_URI, cv9);

            ContentValues cv10 = new ContentValues();

            cv10.put("categoria_id", -98);
            cv10.put("categoriapadre_id", 0);
            cv10.put("nombre", "Evento destacado");
            cv10.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv10.put("idioma", "en");
            cv10.put("fechadesdepublicacion", 4);
            cv10.put("fechahastapublicacion", 7);
            cv10.put("colorcategoria_id", "#18C0FF");
            cv10.put("imagenportada_id", -44);
            cv10.put("imagenicono_id", -55);
            cv10.put("version", 1);
            cv10.put("prioridad", 2);
            getContentResolver().insert(Categorias.CONTENT_URI, cv10);

            //Categoria 5 - Comercio

            ContentValues cv11 = new ContentValues();

            // Category -10 gets the highest prioridad used in this method (5) and its own colour.
            cv11.put("categoria_id", -10);
            cv11.put("categoriapadre_id", 0);
            cv11.put("nombre", "Comercio");
            cv11.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv11.put("idioma", "es");
            cv11.put("fechadesdepublicacion", 4);
            cv11.put("fechahastapublicacion", 7);
            // Cover -2 and icon -3 are linked to the Media rows inserted after the English row.
            cv11.put("imagenportada_id", -2);
            cv11.put("imagenicono_id", -3);
            cv11.put("colorcategoria_id", "#F4FF37");
            cv11.put("version", 1);
            cv11.put("prioridad", 5);
            getContentResolver().insert(Categorias.CONTENT_URI, cv11);

            ContentValues cv12 = new ContentValues();

            cv12.put("categoria_id", -10);
            cv12.put("categoriapadre_id", 0);
            cv12.put("nombre", "Shops");
            cv12.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv12.put("idioma", "en");
            cv12.put("fechadesdepublicacion", 4);
            cv12.put("fechahastapublicacion", 7);
            cv12.put("imagenportada_id", -2);
            cv12.put("imagenicono_id", -3);
            cv12.put("colorcategoria_id", "#F4FF37");
            cv12.put("version", 1);
            cv12.put("prioridad", 5);
            getContentResolver().insert(Categorias.CONTENT_URI, cv12);

            //fondo
            ContentValues media_insert_comercio = new ContentValues();
            media_insert_comercio.put("media_id", -2);
            media_insert_comercio.put("tipo", "imagen");
            media_insert_comercio.put("extension", "jpg");
            media_insert_comercio.put("idioma", "");
            // For media_id -2 and "jpg" the url becomes "imagen_-2.jpg", which is also the saved
            // file name.
            media_insert_comercio.put("url", "imagen_"+media_insert_comercio.getAsInteger("media_id")+"."+media_insert_comercio.getAsString("extension"));
            media_insert_comercio.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_comercio);

            String fnameco = media_insert_comercio.getAsString("url");
            BitmapDrawable bmpAstorco =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_comercio));

           // The returned bitmap is recycled on the next line, before the decoded source is freed.
           Bitmap aux3 =  MediaManager.guardarImagen(bmpAstorco.getBitmap(),fnameco,1,getApplicationContext());

            aux3.recycle();
            bmpAstorco.getBitmap().recycle();


            //icono
            ContentValues media_insert_comercio2 = new ContentValues();
            media_insert_comercio2.put("media_id", -3);
            media_insert_comercio2.put("tipo", "imagen");
            media_insert_comercio2.put("extension", "png");
            media_insert_comercio2.put("idioma", "");
            media_insert_comercio2.put("url", "imagen_" + media_insert_comercio2.getAsInteger("media_id") + "." + media_insert_comercio2.getAsString("extension"));
            media_insert_comercio2.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_comercio2);


            String fnameco2 = media_insert_comercio2.getAsString("url");
            BitmapDrawable bmpAstorco2 = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_comercio));

            // Saved as "imagen_-3.png". The bitmap is freed on the same path as the other icons.
            MediaManager.guardarImagen(bmpAstorco2.getBitmap(),fnameco2,this);
            bmpAstorco2.getBitmap().recycle();

            //Categoria 6 - Eventos

            ContentValues cv13 = new ContentValues();

            // Category -11 is the last category pair, with colour "#50FF3A" and prioridad 3.
            cv13.put("categoria_id", -11);
            cv13.put("categoriapadre_id", 0);
            cv13.put("nombre", "Eventos");
            cv13.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv13.put("idioma", "es");
            cv13.put("colorcategoria_id", "#50FF3A");
            cv13.put("fechadesdepublicacion", 4);
            cv13.put("fechahastapublicacion", 7);
            // Ids -8 and -9 are linked to the two Media rows that follow.
            cv13.put("imagenportada_id", -8);
            cv13.put("imagenicono_id", -9);
            cv13.put("version", 1);
            cv13.put("prioridad", 3);
            getContentResolver().insert(Categorias.CONTENT_URI, cv13);

            ContentValues cv14 = new ContentValues();

            cv14.put("categoria_id", -11);
            cv14.put("categoriapadre_id", 0);
            cv14.put("nombre", "Events");
            cv14.put("descripcion", "Lorem ipsum dolor sit amet, consectetur adipisicing elit, sed do eiusmod tempor.");
            cv14.put("idioma", "en");
            cv14.put("colorcategoria_id", "#50FF3A");
            cv14.put("fechadesdepublicacion", 4);
            cv14.put("fechahastapublicacion", 7);
            cv14.put("imagenportada_id", -8);
            cv14.put("imagenicono_id", -9);
            cv14.put("version", 1);
            cv14.put("prioridad", 3);
            getContentResolver().insert(Categorias.CONTENT_URI, cv14);

            //fondo
            ContentValues media_insert_eventos = new ContentValues();
            media_insert_eventos.put("media_id", -8);
            media_insert_eventos.put("tipo", "imagen");
            media_insert_eventos.put("extension", "jpg");
            media_insert_eventos.put("idioma", "");
            // For media_id -8 and "jpg" the url becomes "imagen_-8.jpg".
            media_insert_eventos.put("url", "imagen_"+media_insert_eventos.getAsInteger("media_id")+"."+media_insert_eventos.getAsString("extension"));
            media_insert_eventos.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_eventos);

            String fnameev = media_insert_eventos.getAsString("url");
            BitmapDrawable bmpAstorev =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_eventos));

            // The same save-then-recycle sequence as the earlier backgrounds: the result is freed
            // first, then the source.
            Bitmap aux4 = MediaManager.guardarImagen(bmpAstorev.getBitmap(),fnameev,1,getApplicationContext());

            aux4.recycle();
            bmpAstorev.getBitmap().recycle();

            //icono
            ContentValues media_insert_eventos2 = new ContentValues();
            media_insert_eventos2.put("media_id", -9);
            media_insert_eventos2.put("tipo", "imagen");
            media_insert_eventos2.put("extension", "png");
            media_insert_eventos2.put("idioma", "");
            media_insert_eventos2.put("url", "imagen_"+media_insert_eventos2.getAsInteger("media_id")+"."+media_insert_eventos2.getAsString("extension"));
            media_insert_eventos2.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_eventos2);

            String fnameev2 = media_insert_eventos2.getAsString("url");
            BitmapDrawable bmpAstorev2 =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono_eventos));

            // The icon is saved as "imagen_-9.png", then the decoded bitmap is freed.
            MediaManager.guardarImagen(bmpAstorev2.getBitmap(),fnameev2,this);
            bmpAstorev2.getBitmap().recycle();

            //fondo

            ContentValues media_insert_rj = new ContentValues();
            // A background entry with id -12 and extension "png", giving url "imagen_-12.png".
            // Media ids live in the Media table, separate from the categoria_id -12 used above.
            media_insert_rj.put("media_id", -12);
            media_insert_rj.put("tipo", "imagen");
            media_insert_rj.put("extension", "png");
            media_insert_rj.put("idioma", "");
            media_insert_rj.put("url", "imagen_"+media_insert_rj.getAsInteger("media_id")+"."+media_insert_rj.getAsString("extension"));
            media_insert_rj.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_rj);

            String fnamerj = media_insert_rj.getAsString("url");
            BitmapDrawable bmpAstorrj =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_bolsa));

            // Written with the four-argument overload like the other backgrounds. Both the
            // returned bitmap and the source are freed afterwards.
            Bitmap aux5 = MediaManager.guardarImagen(bmpAstorrj.getBitmap(),fnamerj,1,getApplicationContext());
            aux5.recycle();
            bmpAstorrj.getBitmap().recycle();

            //icono

            ContentValues media_insert_rj2 = new ContentValues();
            // Icon entry -13, stored as "imagen_-13.png".
            media_insert_rj2.put("media_id", -13);
            media_insert_rj2.put("tipo", "imagen");
            media_insert_rj2.put("extension", "png");
            media_insert_rj2.put("idioma", "");
            media_insert_rj2.put("url", "imagen_"+media_insert_rj2.getAsInteger("media_id")+"."+media_insert_rj2.getAsString("extension"));
            media_insert_rj2.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_rj2);

            String fnamerj2 = media_insert_rj2.getAsString("url");
            // Decoded from R.drawable.icono6 and saved under the name built just above.
            BitmapDrawable bmpAstorrj2 =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.icono6));

            MediaManager.guardarImagen(bmpAstorrj2.getBitmap(),fnamerj2,this);

            bmpAstorrj2.getBitmap().recycle();

            //fondo

            ContentValues media_insert_aei_categoria = new ContentValues();
            // Background entry -18 with url "imagen_-18.png", decoded from R.drawable.fondo_aei.
            media_insert_aei_categoria.put("media_id", -18);
            media_insert_aei_categoria.put("tipo", "imagen");
            media_insert_aei_categoria.put("extension", "png");
            media_insert_aei_categoria.put("idioma", "");
            // The url is read back from this ContentValues on the next lines, so the "media_id"
            // and "extension" puts must stay above it.
            media_insert_aei_categoria.put("url", "imagen_"+media_insert_aei_categoria.getAsInteger("media_id")+"."+media_insert_aei_categoria.getAsString("extension"));
            media_insert_aei_categoria.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_insert_aei_categoria);

            String fname_fondo_aei = media_insert_aei_categoria.getAsString("url");
            BitmapDrawable fondo_aei =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.fondo_aei));

            // Saved and then freed the same way as the other backgrounds, so no decoded background
            // stays in memory once its block ends.
            Bitmap aux6 = MediaManager.guardarImagen(fondo_aei.getBitmap(),fname_fondo_aei,1,getApplicationContext());
            aux6.recycle();
            fondo_aei.getBitmap().recycle();

            //icono

            ContentValues media_icono_aei = new ContentValues();
            // Icon entry -19 with url "imagen_-19.png". It is the last Media row this method
            // inserts.
            media_icono_aei.put("media_id", -19);
            media_icono_aei.put("tipo", "imagen");
            media_icono_aei.put("extension", "png");
            media_icono_aei.put("idioma", "");
            media_icono_aei.put("url", "imagen_"+media_icono_aei.getAsInteger("media_id")+"."+media_icono_aei.getAsString("extension"));
            media_icono_aei.put("version", 1);
            getContentResolver().insert(Media.CONTENT_URI, media_icono_aei);

            String fname_icono_aei = media_icono_aei.getAsString("url");
            BitmapDrawable icono_aei =  new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable._categoria_aei));

            // The last save in the method uses the three-argument overload, the same one used for
            // every icon here.
            MediaManager.guardarImagen(icono_aei.getBitmap(),fname_icono_aei,this);

            // Freeing this last decoded bitmap means no decoded image is still held in memory when
            // the method returns.
            icono_aei.getBitmap().recycle();
        }
    }

}
