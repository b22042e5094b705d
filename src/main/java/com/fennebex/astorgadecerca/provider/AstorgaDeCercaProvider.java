/*
 * Serves the app's local SQLite data through an Android ContentProvider. A static UriMatcher turns
 * each request Uri into an integer code, and query, insert, delete and getType switch on that
 * code. For the item-list codes, query runs hand-written UNION SQL from the Subquery constants,
 * bound to values cut from the Uri. For every other code it asks buildExpandedSelection for a
 * SelectionBuilder holding the tables, joins and filters; delete uses buildSimpleSelection
 * instead. Before the database helper is created, onCreate may copy a bundled database from the
 * app's assets into place, and inserts and deletes notify observers of the changed Uri.
 */
package com.fennebex.astorgadecerca.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.LogUtils;
import com.fennebex.astorgadecerca.util.SelectionBuilder;
import com.fennebex.astorgadecerca.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Holds one helper, mOpenHelper, and is stateless otherwise; all routing data is static and built
 * once when the class loads.
 */
public class AstorgaDeCercaProvider extends ContentProvider {
    private static final String TAG = LogUtils.makeLogTag(AstorgaDeCercaProvider.class);
    /**
     * Match codes returned by sUriMatcher, grouped roughly by hundreds per table or feature. Only
     * their distinctness matters: each switch below tells cases apart by these values, so two
     * routes sharing a number would make one of them unreachable.
     */
    private static final int CATEGORIAS = 100;
    private static final int CATEGORIAS_ID = 101;
    private static final int CATEGORIAS_IDIOMA = 102;
    private static final int CATEGORIAS_IDIOMA_ID = 103;
    private static final int FICHAS = 200;
    private static final int FICHAS_ID = 201;
    private static final int FICHAS_IDIOMA = 202;
    private static final int FICHAS_IDIOMA_ID = 203;
    private static final int FICHAS_FICHAS_COMERCIOS = 204;
    private static final int FICHAS_FICHAS_PROMOCIONES = 205;
    private static final int FICHAS_FICHAS_CATEGORIAS = 206;
    private static final int FICHAS_TELEFONO = 207;
    private static final int FICHAS_APLICACIONES = 208;
    private static final int FICHAS_DETALLE = 209;
    private static final int FICHAS_MI_BOLSA = 210;

    /**
     * Codes for the mixed "item" lists, which query answers with rawQuery SQL rather than a
     * SelectionBuilder.
     */
    private static final int ITEMS = 300;
    private static final int ITEMS_CON_PADRE = 301;
    private static final int ITEMS_FAVORITOS = 302;
    private static final int ITEMS_FILTRO = 303;
    private static final int ITEMS_CONCURSOS = 304;
    private static final int ITEMS_ENCUESTAS = 305;
    private static final int ITEMS_PROMOCIONES = 306;
    private static final int ITEMS_PROMOCIONES_FICHAS = 307;

    private static final int CATEGORIAS_FICHAS = 400;
    private static final int CATEGORIAS_FICHAS_ID = 401;
    private static final int CATEGORIAS_FICHAS_GPS = 402;

    private static final int MEDIA = 500;
    private static final int MEDIA_ID_IDIOMA = 501;
    private static final int MEDIA_VIDEO_FICHA = 502;
    private static final int MEDIA_AUDIO_FICHA = 503;
    private static final int MEDIA_IMAGEN_FICHA = 504;
    private static final int MEDIA_IMAGEN_GALERIA = 505;

    private static final int RUTAS = 900;
    private static final int RUTA_IDIOMA_ID = 901;

    /**
     * Link-table codes for routes and fichas; FICHAS_RUTAS and FICHA_ID_RUTAS are handled together
     * with the rutas_fichas codes in the switches below.
     */
    private static final int RUTAS_FICHAS = 1000;
    private static final int RUTA_ID_FICHAS = 1001;
    private static final int RUTAS_FICHAS_ID = 1002;
    private static final int RUTAS_FICHAS_ID_REGISTRO = 1003;
    private static final int FICHA_ID_RUTAS = 1201;
    private static final int FICHAS_RUTAS = 1200;
    private static final int FICHAS_RUTAS_ID = 1202;

    
    private static final int RUTAS_PUNTOS = 1100;
    private static final int RUTA_ID_PUNTOS = 1101;
    private static final int RUTAS_PUNTOS_ID_ORDEN = 1104;

    private static final int GALERIAS = 1300;
    private static final int GALERIAS_IDIOMA_ID = 1301;
    private static final int GALERIAS_FICHA_IDIOMA_ID = 1302;
    
    private static final int GALERIAS_MEDIA = 1400;
    private static final int GALERIAS_MEDIA_ID = 1401;

    private static final int FICHAS_GALERIAS = 1500;
    private static final int FICHAS_GALERIAS_ID = 1501;

    private static final int FAVORITOS = 600;
    private static final int FAVORITOS_CATEGORIA_FICHA = 601;

    private static final int FICHAS_MEDIA = 800;
    private static final int FICHAS_MEDIA_ID = 801;

    private static final int BADGE = 1600;
    private static final int BADGE_TODOS = 1601;
    private static final int BADGE_ENCUESTAS = 1603;
    private static final int BADGE_CONCURSOS = 1602;

    private static final int FICHAS_FICHAS = 700;
    private static final int FICHAS_FICHAS_ID = 701;
    private static final int FICHAS_FICHAS_PROMOCIONES_COMERCIOS = 702;

    private static final int FICHAS_DETALLES = 1700;
    private static final int FICHAS_DETALLES_IDIOMA = 1701;
    private static final int FICHAS_DETALLES_DE_FICHA_IDIOMA = 1702;
    private static final int FICHAS_DETALLES_ID = 1703;

    private static final int ESTADISTICAS = 1801;

    /**
     * Built in the static initializer, so every provider instance shares one read-only matcher.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Each addURI pairs a path pattern under the one authority with a code; "*" matches any single
     * segment and "#" only a run of digits, so a non-numeric id in a "#" slot yields NO_MATCH.
     * UriMatcher checks a node's children in the order they were added and takes the first that
     * fits, without backtracking. That is why each literal segment such as "gps" or
     * "promocion_comercio" is registered before the "*" route that shares its prefix; reversed,
     * the wildcard would capture it.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The same authority string must appear in every Uri the contract class builds, or
        // sUriMatcher returns NO_MATCH and the switches fall to their
        // UnsupportedOperationException.
        final String authority = "com.fennebex.astorgadecerca";

        matcher.addURI(authority, "categorias", CATEGORIAS);
        matcher.addURI(authority, "categorias/id/*", CATEGORIAS_ID);
        matcher.addURI(authority, "categorias/idioma/*", CATEGORIAS_IDIOMA);
        matcher.addURI(authority, "categorias/idioma/*/id/*", CATEGORIAS_IDIOMA_ID);

        matcher.addURI(authority, "fichas", FICHAS);
        matcher.addURI(authority, "fichas/id/*", FICHAS_ID);
        matcher.addURI(authority, "fichas/idioma/*", FICHAS_IDIOMA);
        matcher.addURI(authority, "fichas/idioma/*/id/*", FICHAS_IDIOMA_ID);

        // These three routes differ only in their third segment; the Uri carries a language and
        // the id of the origin ficha whose linked fichas are wanted.
        matcher.addURI(authority, "fichas/fichas/comercios/idioma/*/id/*",FICHAS_FICHAS_COMERCIOS);

        matcher.addURI(authority, "fichas/fichas/promociones/idioma/*/id/*",FICHAS_FICHAS_PROMOCIONES);

        matcher.addURI(authority, "fichas/fichas/categorias/idioma/*/id/*",FICHAS_FICHAS_CATEGORIAS);

        // This route has a single wildcard, the language, and returns every ficha of one tipo.
        matcher.addURI(authority, "fichas/telefono/idioma/*/",FICHAS_TELEFONO);
	    matcher.addURI(authority, "fichas/miscompras/idioma/*/",FICHAS_MI_BOLSA);

        matcher.addURI(authority, "fichas/aplicaciones/idioma/*/",FICHAS_APLICACIONES);
        matcher.addURI(authority, "fichas/fichas/detalle/idioma/*/id/*",FICHAS_DETALLE);

        matcher.addURI(authority, "items", ITEMS);
        // Every item route puts the language in the second segment and a date in the last; the
        // date is bound to both ends of the publication window in the item queries.
        matcher.addURI(authority, "items/*/padre/*/fecha/*", ITEMS_CON_PADRE);
        matcher.addURI(authority, "items/*/favoritos/fecha/*", ITEMS_FAVORITOS);
        matcher.addURI(authority, "items/*/filtro/*/fecha/*", ITEMS_FILTRO);
        matcher.addURI(authority, "items/*/concursos/fecha/*", ITEMS_CONCURSOS);
        matcher.addURI(authority, "items/*/encuestas/fecha/*", ITEMS_ENCUESTAS);
        matcher.addURI(authority, "items/*/promociones/fecha/*", ITEMS_PROMOCIONES);
        matcher.addURI(authority, "items/*/*/promociones/fecha/*", ITEMS_PROMOCIONES_FICHAS);

        matcher.addURI(authority, "categorias_fichas", CATEGORIAS_FICHAS);
        matcher.addURI(authority, "categorias_fichas/gps/*/*", CATEGORIAS_FICHAS_GPS);
        matcher.addURI(authority, "categorias_fichas/*/*", CATEGORIAS_FICHAS_ID);

        matcher.addURI(authority, "media", MEDIA);
        matcher.addURI(authority, "media/id/*/idioma/*/tipo/*",MEDIA_ID_IDIOMA);
        // The ficha id slot uses "#", so these three media routes only match numeric ids; any
        // other value falls through to the default branches and throws.
        matcher.addURI(authority, "media/video/ficha/id/#/idioma/*",MEDIA_VIDEO_FICHA);
        matcher.addURI(authority, "media/audio/ficha/id/#/idioma/*",MEDIA_AUDIO_FICHA);
        matcher.addURI(authority, "media/imagenes/ficha/id/#/idioma/*",MEDIA_IMAGEN_FICHA);
        matcher.addURI(authority, "media/imagenes/galeria/id/#/",MEDIA_IMAGEN_GALERIA);

        matcher.addURI(authority, "favoritos", FAVORITOS);
        matcher.addURI(authority, "favoritos/*/*", FAVORITOS_CATEGORIA_FICHA);

        matcher.addURI(authority, "fichas_rutas/", FICHAS_RUTAS);
        matcher.addURI(authority, "fichas_rutas/rutas/ficha/*/", FICHA_ID_RUTAS);
        matcher.addURI(authority, "fichas_rutas/ficha/*/ruta/*",FICHAS_RUTAS_ID);

        matcher.addURI(authority, "fichas_fichas", FICHAS_FICHAS);
	    matcher.addURI(authority, "fichas_fichas/promocion_comercio/*/*", FICHAS_FICHAS_PROMOCIONES_COMERCIOS);
        matcher.addURI(authority, "fichas_fichas/*/*", FICHAS_FICHAS_ID);

        matcher.addURI(authority, "fichas_media", FICHAS_MEDIA);
        matcher.addURI(authority, "fichas_media/*/*", FICHAS_MEDIA_ID);
	    
        matcher.addURI(authority,"rutas",RUTAS);
        matcher.addURI(authority,"rutas/idioma/*/id/*",RUTA_IDIOMA_ID);
        
        matcher.addURI(authority,"rutas_fichas",RUTAS_FICHAS);
        matcher.addURI(authority,"rutas_fichas/fichas/ruta/*/idioma/*",RUTA_ID_FICHAS);
        matcher.addURI(authority,"rutas_fichas/ruta/*/ficha/*",RUTAS_FICHAS_ID);
        matcher.addURI(authority,"rutas_fichas/*",RUTAS_FICHAS_ID_REGISTRO);
        
        matcher.addURI(authority,"rutas_puntos",RUTAS_PUNTOS);
        matcher.addURI(authority,"rutas_puntos/rutas/*",RUTA_ID_PUNTOS);
        matcher.addURI(authority,"rutas_puntos/*/*",RUTAS_PUNTOS_ID_ORDEN);

        matcher.addURI(authority, "galerias", GALERIAS);
        matcher.addURI(authority, "galerias/idioma/*/id/*",GALERIAS_IDIOMA_ID);
	    matcher.addURI(authority, "galerias/ficha/idioma/*/id/*",GALERIAS_FICHA_IDIOMA_ID);

	    
	    matcher.addURI(authority, "galerias_media", GALERIAS_MEDIA);
        matcher.addURI(authority, "galerias_media/*/*", GALERIAS_MEDIA_ID);

	    matcher.addURI(authority, "fichas_galerias", FICHAS_GALERIAS);
        matcher.addURI(authority, "fichas_galerias/*/*", FICHAS_GALERIAS_ID);

	    matcher.addURI(authority, "badge", BADGE);
        // The three badge routes take the language as their only wildcard; the literal segment
        // chooses whether the count covers all, contests or surveys.
        matcher.addURI(authority, "badge/todo/*",BADGE_TODOS);
        matcher.addURI(authority, "badge/encuestas/*",BADGE_ENCUESTAS);
        matcher.addURI(authority, "badge/concursos/*",BADGE_CONCURSOS);

	    matcher.addURI(authority, "fichas_detalles", FICHAS_DETALLES);
        matcher.addURI(authority, "fichas_detalles/idioma/*",FICHAS_DETALLES_IDIOMA);
        matcher.addURI(authority, "fichas_detalles/id/*",FICHAS_DETALLES_ID);
	    matcher.addURI(authority, "fichas_detalles/ficha/*/idioma_detalle/*",FICHAS_DETALLES_DE_FICHA_IDIOMA);

	    matcher.addURI(authority, "estadisticas", ESTADISTICAS);

	    
        return matcher;
    }

    /**
     * Package-private and replaced by deleteDatabase, so a caller keeping the old helper would
     * hold a closed one; each operation fetches the database from this field afresh.
     */
    AstorgaDeCercaDatabase mOpenHelper;
    @Override
    public boolean onCreate() {
	    // Runs before the helper is constructed so that the copied file is already in place when
	    // the helper first opens it. onCreate returns true even when the copy failed, since
	    // baseDatosInicial catches the IOException itself.
	    baseDatosInicial();
        mOpenHelper = new AstorgaDeCercaDatabase(getContext());
        return true;
    }


    /**
     * Seeds the database from assets on first run, or when the stored "version" in the "db"
     * preferences is below 7, and then removes stray copies named AstorgaApp.db and
     * AstorgaApp.db-journal from the root of external storage.
     */
    private void baseDatosInicial()
    {
        try {
	        File bd =getContext().getDatabasePath("AstorgaApp.db");
	        // The preference defaults to 0 when never written, so a fresh install copies even if
	        // an old database file somehow exists; once 7 is stored and the file exists, nothing
	        // is copied again.
	        if(!bd.exists() ||getContext().getSharedPreferences("db",Context.MODE_PRIVATE).getInt("version",0) < 7)
	        {
	                // The database and its journal are both copied so the pair on disk comes from
	                // the same asset set; each copy overwrites any existing file of that name.
	                copy("AstorgaApp.db",bd.getParentFile());
	                copy("AstorgaApp.db-journal",bd.getParentFile());
	                // The version is written only after both copies succeed: if either throws, the
	                // IOException skips this line and the next start tries again. commit() writes
	                // synchronously, so the value is stored before onCreate continues.
	                getContext().getSharedPreferences("db",Context.MODE_PRIVATE)
			                .edit().putInt("version",7).commit();
	        }
	
	        // The external-storage cleanup runs on every start, whether or not a copy happened;
	        // the boolean that delete returns is ignored.
	        bd = new File(Environment.getExternalStorageDirectory(),"AstorgaApp.db");
	        if(bd.exists())
	        	bd.delete();
	        bd = new File(Environment.getExternalStorageDirectory(),"AstorgaApp.db-journal");
	        if(bd.exists())
	        	bd.delete();
        }
        catch (IOException ex)
        {
            // Failures are only printed; the provider still starts and the helper opens whatever
            // file is present.
            ex.printStackTrace();
        }
    }

    /**
     * Copies one file to another in 1 KB chunks; the target is truncated and overwritten. Shown
     * code only calls the private asset overload below.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop; a return of 0 would end it too.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Copies the asset named name into directory bd under the same file name, creating bd when it
     * does not exist.
     */
    private void copy(String name, File bd) throws IOException {
        // mkdir creates only the last directory level, so bd's parent must already exist.
        if (!bd.exists())
            bd.mkdir();

        // Asset names are paths relative to the assets folder; open throws an IOException when the
        // asset is absent, which reaches baseDatosInicial's catch.
        InputStream in = getContext().getAssets().open(name);
        OutputStream out = new FileOutputStream(new File(bd, name));
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * SQL fragments shared by the raw item queries and the SelectionBuilder maps. Interface fields
     * are implicitly static final, so each string is assembled once when the interface is
     * initialised, including the quitarTildes calls.
     */
    private interface Subquery {
        /**
         * Scalar subqueries that return the url of the media row whose media_id equals the outer
         * row's image id; they yield null when no such media row exists.
         */
        String CATEGORIAS_MEDIA_ICONO = "(SELECT url AS url FROM media WHERE media_id = imagenicono_id)";

        String CATEGORIAS_MEDIA_PORTADA = "(SELECT url AS url FROM media WHERE media_id = imagenportada_id)";

        String FICHAS_MEDIA_IMAGEN = "(SELECT url AS url FROM media WHERE media_id = imagenportada_id)";

        /**
         * Counts favourite rows pointing at the outer ficha or category, so "favorito" is 0 when
         * not saved and can exceed 1 if duplicates were inserted; callers should test for a value
         * above zero.
         */
        String FAVORITOS_FICHA = "(SELECT count(*) FROM favoritos WHERE favoritos.FICHA_ID = fichas.ficha_id)";

        String FAVORITOS_CATEGORIA = "(SELECT count(*) FROM favoritos WHERE favoritos.categoria_id = categorias.categoria_id)";

        /**
         * Column list for category rows in the item UNIONs. A compound SELECT pairs columns by
         * position, so this list and columnasItemFichas must keep the same 21 columns in the same
         * order; columns categories lack are filled with '' literals, and the literal 'CATEGORIA'
         * in tipo marks category rows. Adding a column to one list without the other breaks every
         * UNION query.
         */
        String columnasItemCategoria = Qualified.CATEGORIAS_ID + ","
                + "nombre AS nombre," + " 'CATEGORIA' AS tipo,"
                + "descripcion AS descripcion,"
                + " '' AS descripcioncorta,"
                + "imagenportada_id AS imagen_id,"
                + "fechainicio," + "horainicio,"
                + "fechafin," + "horafin,"
                + " '' AS latitud," + " '' AS longitud," + " '' AS telefono,"
                + "prioridad AS prioridad,"
                + "entidades AS entidades,"
                + "keywords AS keywords," + CATEGORIAS_MEDIA_PORTADA
                + " AS portada_url," + FAVORITOS_CATEGORIA + " AS favorito,"
                + quitarTildes("nombre") + " AS NombreSinTildes,"
                + Qualified.CATEGORIAS_VERSION + ","
                + "'' AS lugar";


        /**
         * Column list for ficha rows, aligned column for column with columnasItemCategoria. The
         * ficha's id, name, tipo and version are table-qualified because the item queries join
         * tables such as fichas_detalle, fichas_fichas and categorias_fichas that carry columns of
         * the same names; SQLite matches identifiers case-insensitively, so FICHA_ID and ficha_id
         * clash too.
         */
        String columnasItemFichas = Qualified.FICHAS_ID + ","
                + Qualified.FICHAS_NOMBRE + " AS nombre,"
                + " fichas.tipo AS tipo,"
                + "descripcion AS descripcion,"
                + "descripcioncorta AS descripcioncorta,"
                + "imagenportada_id AS imagen_id,"
                + "fechainicio,"
                + "horainicio,"
                + "fechafin,"
                + "horafin,"
                + "latitud AS latitud,"
                + "longitud AS longitud,"
                + "telefono AS telefono,"
                + "prioridad AS prioridad,"
                + "entidades AS entidades,"
                + "keywords AS keywords,"
                + FICHAS_MEDIA_IMAGEN + " AS portada_url,"
                + FAVORITOS_FICHA + " AS favorito,"
                + quitarTildes(Qualified.FICHAS_NOMBRE) + " AS NombreSinTildes,"
                + Qualified.FICHAS_VERSION + ","
                + "lugar";


        /**
         * Lists the child categories of one parent plus the fichas filed under that same category.
         * Bind order is parent id, language, date, date, then the same four again for the ficha
         * half. The extra column is 0 for categories and, for fichas, the id of a fichas_detalle
         * row of tipo 'destacada' or 0 when none; it takes the name destacada from the first
         * SELECT.
         */
        String ITEMS_PADRE_QUERY = " SELECT " + columnasItemCategoria
                + ", 0 as destacada FROM categorias"
                + " where categoriapadre_id = ?"
                + " AND idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                + " UNION"
                + " SELECT " + columnasItemFichas+" ,ifnull(fd.ficha_detalle_id,0) "
                + " FROM fichas LEFT OUTER JOIN categorias_fichas"
                + " ON fichas.FICHA_ID = categorias_fichas.FICHA_ID"
	            + " left join fichas_detalle fd  on fd.ficha_id = fichas.ficha_id"
                        +" and fd.tipo = 'destacada'"
                + " where categorias_fichas.categoria_id = ?"
                + " AND idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";

        /**
         * Lists every category and ficha in one language whose publication window contains the
         * given date. Bind order is language, date, date for each half. ORDER BY sorts the whole
         * UNION by the output columns prioridad and NombreSinTildes, so accented names sort with
         * their plain spellings.
         */
        String ITEMS_TODOS_QUERY = " SELECT " + columnasItemCategoria
                + " FROM categorias"
                + " WHERE idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                + " UNION"
                + " SELECT " + columnasItemFichas
                + " FROM fichas"
                + " WHERE idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";




        /**
         * Same as the full list, restricted by inner joins to categories and fichas that have a
         * favoritos row. UNION drops rows that are exact duplicates across the result; a category
         * with two favourite rows yields identical rows and therefore appears once.
         */
        String ITEMS_FAVORITOS_QUERY = " SELECT " + columnasItemCategoria
                + " FROM categorias"
                + " INNER JOIN favoritos"
                + " ON " + Qualified.CATEGORIAS_ID + " = "
                + "favoritos.categoria_id"
                + " WHERE idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                + " UNION"
                + " SELECT " + columnasItemFichas
                + " FROM fichas"
                + " INNER JOIN favoritos"
                + " ON " + Qualified.FICHAS_ID + " = "
                + "favoritos.FICHA_ID"
                + " WHERE idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";

        /**
         * Text search over name, description, entidades and keywords in both tables. The caller
         * binds the same pattern to all four LIKEs in each half, then language and the date twice,
         * fourteen values in total. SQLite's LIKE ignores case only for ASCII letters, so accented
         * text must match its case exactly.
         */
        String ITEMS_FILTRO_QUERY = " SELECT " + columnasItemCategoria
                + " FROM categorias"
                + " WHERE ("
                + "nombre LIKE ? "
                + " OR "
                + "descripcion LIKE ? "
                + " OR "
                + "entidades LIKE ? "
                + " OR "
                + "keywords LIKE ? "
                + ") AND "
                + "idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                + " UNION"
                + " SELECT " + columnasItemFichas
                + " FROM fichas"
                + " WHERE ("
                + "nombre LIKE ? "
                + " OR "
                + "descripcion LIKE ? "
                + " OR "
                + "entidades LIKE ? "
                + " OR "
                + "keywords LIKE ? "
                + ") AND "
                + "idioma = ?"
                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";
        /**
         * Contests, surveys and promotions are fichas only, so these three queries have no UNION
         * and take three values: language, date, date.
         */
        String ITEMS_CONCURSOS_QUERY = "SELECT " + columnasItemFichas
                + " FROM fichas WHERE "
                + "tipo = 'concurso'" +
                " AND "
                + "idioma = ?"

                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";

        String ITEMS_ENCUESTAS_QUERY = "SELECT " + columnasItemFichas
                + " FROM fichas WHERE "
                + "tipo = 'encuesta'" +
                " AND "
                + "idioma = ?"

                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";

        String ITEMS_PROMOCIONES_QUERY = "SELECT " + columnasItemFichas
                + " FROM fichas WHERE "
                + "tipo = 'promocion'" +
                " AND "
                + "idioma = ?"

                + " AND fechadesdepublicacion <= ?"
                + " AND fechahastapublicacion >= ?"
                +" ORDER BY prioridad DESC, "
                        + "NombreSinTildes" + " ASC";

	    /**
	     * Promotions linked from one origin ficha through fichas_fichas, where the promotion is
	     * the link's destination. Bind order is language, origin ficha id, date, date; tipo and
	     * idioma are qualified with fichas because fichas_fichas has a tipo column of its own.
	     */
	    String ITEMS_PROMOCIONES_FICHAS_QUERY = "SELECT " + columnasItemFichas
			    + " FROM fichas INNER JOIN fichas_fichas"
			    +" ON "+Qualified.FICHAS_ID+" = fichas_fichas.fichadestino_id"
			    +" WHERE "
			    + "fichas.tipo = 'promocion'" +
			    " AND "
			    + "fichas.idioma = ?"
			    + " AND fichas_fichas.fichaorigen_id = ?"
			    + " AND fechadesdepublicacion <= ?"
			    + " AND fechahastapublicacion >= ?"
			    +" ORDER BY prioridad DESC, "
			    + "NombreSinTildes" + " ASC";

    }


    /**
     * Table-qualified column names used where a bare name would be ambiguous in a join or a UNION.
     */
    private interface Qualified {
        String CATEGORIAS_ID = "categorias" + "." + "categoria_id";
        String CATEGORIAS_VERSION = "categorias" + "." + "version";

        String FICHAS_ID = "fichas" + "." + "ficha_id";
        String FICHAS_NOMBRE = "fichas" + "." + "nombre";
        String FICHAS_VERSION = "fichas" + "." + "version";



    }


    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEMS_FILTRO:
            case ITEMS_FAVORITOS:
            case ITEMS_CON_PADRE:
            case ITEMS:
                return "vnd.android.cursor.dir/vnd.fennebex.item";

            case CATEGORIAS_IDIOMA:
            case CATEGORIAS_ID:
            case CATEGORIAS:
                return "vnd.android.cursor.dir/vnd.fennebex.categoria";
            case CATEGORIAS_IDIOMA_ID:
                return "vnd.android.cursor.item/vnd.fennebex.categoria";

            case FICHAS_IDIOMA:
            case FICHAS_ID:
            case FICHAS:
                return "vnd.android.cursor.dir/vnd.fennebex.ficha";
            case FICHAS_IDIOMA_ID:
                return "vnd.android.cursor.item/vnd.fennebex.ficha";

            case FAVORITOS:
                return "vnd.android.cursor.dir/vnd.fennebex.favoritos";

            case CATEGORIAS_FICHAS:
                return "vnd.android.cursor.dir/vnd.fennebex.categorias_ficha";
            case CATEGORIAS_FICHAS_ID:
                return "vnd.android.cursor.item/vnd.fennebex.categorias_ficha";

            case MEDIA_ID_IDIOMA:
                return "vnd.android.cursor.item/vnd.fennebex.media";
            case MEDIA:
            case MEDIA_AUDIO_FICHA:
            case MEDIA_IMAGEN_FICHA:
            case MEDIA_VIDEO_FICHA:
                return "vnd.android.cursor.dir/vnd.fennebex.media";

            default:
                // The leading digit in each "Unknown uri" message tells which method threw: 1
                // getType, 2 insert, 3 buildSimpleSelection, 4 buildExpandedSelection.
                throw new UnsupportedOperationException("1 Unknown uri: " + uri);
        }
    }

    /**
     * Item-list codes run raw SQL and ignore projection, selection, selectionArgs and sortOrder;
     * every other code goes through buildExpandedSelection, where the caller's selection is added
     * to the route's own filters and projection and sortOrder are passed on.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        LogUtils.LOGV(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");

        // All reads go through the readable handle; the helper decides whether that is the same
        // connection used for writing.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case ITEMS: {
                // The plain uri names no language or date: the app's language and today are used.
                final String idioma = Lang.getLanguage(getContext());
                final String fecha = Util.getFechaActualEnString();
                return db.rawQuery(Subquery.ITEMS_TODOS_QUERY,
                        new String[]{idioma, fecha, fecha, idioma, fecha, fecha});
            }
            // The same parent id and language serve both halves of the UNION, which is why the
            // argument array repeats them: eight values for eight placeholders, in the order the
            // SQL lists them.
            case ITEMS_CON_PADRE: {
                final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
                final String padreId = AstorgaDeCercaContract.Items.getCategoriaPadreId(uri);
                final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);

                return db.rawQuery(Subquery.ITEMS_PADRE_QUERY,
                        new String[]{padreId, idioma, fecha, fecha, padreId,idioma, fecha, fecha});
            }

            case ITEMS_FAVORITOS: {
                final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
                final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);

                return db.rawQuery(Subquery.ITEMS_FAVORITOS_QUERY,
                        new String[]{idioma, fecha, fecha, idioma, fecha, fecha});
            }

            case ITEMS_FILTRO: {
                final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
                // The filter segment is wrapped in % on both sides, so "casa" becomes "%casa%" and
                // matches anywhere in the column; any % or _ inside the segment also acts as a
                // LIKE wildcard.
                final String nombre = "%"+ AstorgaDeCercaContract.Items.getCategoriaFiltro(uri)+"%";
                final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);
                // Fourteen values: the pattern four times, language and date twice for each half,
                // matching the placeholder order of ITEMS_FILTRO_QUERY.
                return db.rawQuery(Subquery.ITEMS_FILTRO_QUERY,
                        new String[]{nombre, nombre, nombre, nombre, idioma, fecha, fecha,
                                nombre,  nombre,  nombre,  nombre, idioma, fecha, fecha});
            }
            case ITEMS_CONCURSOS: {
                final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
                final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);

                return db.rawQuery(Subquery.ITEMS_CONCURSOS_QUERY,
                        new String[]{idioma, fecha, fecha});
            }
            case ITEMS_ENCUESTAS: {
                final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
                final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);

                return db.rawQuery(Subquery.ITEMS_ENCUESTAS_QUERY,
                        new String[]{idioma, fecha, fecha});
            }
            case ITEMS_PROMOCIONES: {
                final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
                final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);

                return db.rawQuery(Subquery.ITEMS_PROMOCIONES_QUERY,
                        new String[]{idioma, fecha, fecha});
            }

	        case ITEMS_PROMOCIONES_FICHAS: {
		        final String idioma = AstorgaDeCercaContract.Items.getCategoriaPadreIdioma(uri);
		        final String fecha = AstorgaDeCercaContract.Items.getFecha(uri);
		        final String fichaId = AstorgaDeCercaContract.Items.getFichaId(uri);
		
		        return db.rawQuery(Subquery.ITEMS_PROMOCIONES_FICHAS_QUERY,
				        new String[]{idioma, fichaId, fecha, fecha});
	        }
            // buildExpandedSelection throws for codes it does not handle, so an unknown Uri
            // surfaces as an UnsupportedOperationException from query.
            default: {
                final SelectionBuilder builder = buildExpandedSelection(uri, match);
                return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        LogUtils.LOGV(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        // Changes made by a caller flagged as the sync adapter are not sent back to the network,
        // which stops a sync from triggering itself.
        final boolean syncToNetwork = !AstorgaDeCercaContract.hasCallerIsSyncAdapterParameter(uri);

        switch (match) {
            case CATEGORIAS: {
                // insertOrThrow throws SQLException on a constraint failure, so the notification
                // below is reached only after a successful insert.
                db.insertOrThrow("categorias", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.Categorias.buildCategoriaUri(
                        values.getAsString("_id"));
            }
            case FICHAS: {
                db.insertOrThrow("fichas", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.Fichas.buildFichaUri(
                        values.getAsString("_id"));
            }
            case CATEGORIAS_FICHAS: {
                db.insertOrThrow("categorias_fichas", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.Fichas.buildFichaUri(
                        values.getAsString("_id"));
            }
            case FAVORITOS: {
                db.insertOrThrow("favoritos", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.Favoritos.buildFavoritosUri(
                        values.getAsString("_id"));
            }
            case MEDIA: {
                db.insertOrThrow("media", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.Media.buildMediaUri(
                        values.getAsString("_id"));
            }
            case FICHAS_MEDIA: {
                db.insertOrThrow("fichas_media", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.FichasMedia.buildFichasMedisUri(
                        values.getAsString("_id"));
            }
            case RUTAS: {
                db.insertOrThrow("rutas", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.Rutas.buildRutasUri(
                        values.getAsString("_id"));
            }
            case RUTAS_FICHAS: {
                db.insertOrThrow("rutas_fichas", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.RutasFichas.buildRutasFichasUri(
                        values.getAsString("_id"));
            }
            case RUTAS_PUNTOS: {
                db.insertOrThrow("rutas_puntos", null, values);
                notifyChange(uri, syncToNetwork);
                return AstorgaDeCercaContract.RutasPuntos.buildRutasPuntosUri(
                        values.getAsString("_id"));
            }
		    case FICHAS_RUTAS: {
		        db.insertOrThrow("fichas_rutas", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.FichasRutas.buildFechasRutasUri(
					    values.getAsString("_id"));
	        }
	        case GALERIAS: {
		        db.insertOrThrow("galerias", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.Galerias.buildGaleriasUri(
					    values.getAsString("_id"));
	        }
	        case GALERIAS_MEDIA: {
		        db.insertOrThrow("galerias_media", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.GaleriasMedia.buildGaleriasMediaUri(
					    values.getAsString("_id"));
	        }
	        case FICHAS_GALERIAS: {
		        db.insertOrThrow("fichas_galerias", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.FichasGalerias.buildFichasGaleriasUri(
					    values.getAsString("_id"));
	        }
	        case BADGE: {
		        db.insertOrThrow("badge", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.Badge.buildBadgeUri(
					    values.getAsString("_id"));
	        }
	        case FICHAS_DETALLES: {
		        db.insertOrThrow("fichas_detalle", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.FichasDetalles.buildFichasDetallesUri(
					    values.getAsString("_id"));
	        }
	        case FICHAS_FICHAS: {
		        db.insertOrThrow("fichas_fichas", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.FichasFichas.buildFichasFichasUri(
					    values.getAsString("_id"));
	        }
	        case ESTADISTICAS: {
		        db.insertOrThrow("estadisticas", null, values);
		        notifyChange(uri, syncToNetwork);
			    return AstorgaDeCercaContract.Estadisticas.buildEstadisticas(
						values.getAsString("_id"));
	        }

            default: {
                throw new UnsupportedOperationException("2 Unknown uri: " + uri);
            }
        }
    }

	/**
	 * Closes the helper before deleting the file so no connection keeps it open, then installs a
	 * fresh helper; later calls reopen through it.
	 */
	private void deleteDatabase() {
        mOpenHelper.close();
        AstorgaDeCercaDatabase.deleteDatabase(getContext());
        mOpenHelper = new AstorgaDeCercaDatabase(getContext());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        LogUtils.LOGV(TAG, "delete(uri=" + uri + ")");
        if (AstorgaDeCercaContract.BASE_CONTENT_URI.equals(uri)) {

            deleteDatabase();
            notifyChange(uri, false);
            return 1;
        }
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The caller's selection is added to the route's own filters, so a Uri naming a row cannot
        // be widened by selection to other rows of that route.
        int retVal = builder.where(selection, selectionArgs).delete(db);
        notifyChange(uri, !AstorgaDeCercaContract.hasCallerIsSyncAdapterParameter(uri));
        return retVal;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return -1;
    }

    /**
     * Selections used by delete. List codes target a whole table, so delete with a null selection
     * on them removes every row; by-id and by-language codes without both keys throw instead of
     * guessing which rows are meant.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case CATEGORIAS: {
                return builder.table("categorias");
            }

            case CATEGORIAS_ID:
                throw new UnsupportedOperationException("no se puede borrar/modificar por id");
            case CATEGORIAS_IDIOMA:
                throw new UnsupportedOperationException("no se puede borrar/modificar por idioma");
            // A category exists once per language, so both the language and the id are needed to
            // name one row.
            case CATEGORIAS_IDIOMA_ID: {
                final String categoriaId = AstorgaDeCercaContract.Categorias.getCategoriaId(uri);
                final String idioma = AstorgaDeCercaContract.Categorias.getIdiomaId(uri);
                return builder.table("categorias")
                        .where("idioma = ?", idioma)
                        .where("categoria_id = ?", categoriaId);
            }

            case FICHAS: {
                return builder.table("fichas");
            }

            case FICHAS_ID:
                throw new UnsupportedOperationException("no se puede borrar/modificar por id");
            case FICHAS_IDIOMA:
                throw new UnsupportedOperationException("no se puede borrar/modificar por idioma");
            case FICHAS_IDIOMA_ID: {
                final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
                final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
                return builder.table("fichas")
                        .where("idioma = ?", idioma)
                        .where("ficha_id = ?", fichaId);
            }
            case CATEGORIAS_FICHAS_ID: {
                final String categoriaId = AstorgaDeCercaContract.CategoriasFichas.getCategoriaId(uri);
                final String fichaId = AstorgaDeCercaContract.CategoriasFichas.getFichaId(uri);
                return builder.table("categorias_fichas")
                        .where("categoria_id = ?", categoriaId)
                        .where("FICHA_ID = ?", fichaId);
            }
            case FAVORITOS: {
                return builder.table("favoritos");
            }
            case FAVORITOS_CATEGORIA_FICHA: {
                final String categoriaId = AstorgaDeCercaContract.Favoritos.getFavoritoCategoria(uri);
                final String fichaId = AstorgaDeCercaContract.Favoritos.getFavoritoFicha(uri);
                // The two conditions are joined with OR: favoritos/5/9 removes rows whose
                // categoria_id is 5 as well as rows whose FICHA_ID is 9.
                return builder.table("favoritos")
                        .where("categoria_id = ? OR FICHA_ID = ?", categoriaId, fichaId);
            }
	        case FICHAS_FICHAS_ID: {
		        final String origen = AstorgaDeCercaContract.FichasFichas.getOrigenId(uri);
		        final String destino = AstorgaDeCercaContract.FichasFichas.getDestinoId(uri);
			    return builder.table("fichas_fichas")
					    .where("fichaorigen_id = ?", origen)
					    .where("fichadestino_id = ?", destino);
	        }
            case MEDIA: {
                return builder.table("media");
            }
	        // The media tipo segment is matched exactly against the tipo column, while the
	        // language test depends on it below.
	        case MEDIA_ID_IDIOMA: {
		        final String idMedia = AstorgaDeCercaContract.Media.getId(uri);
		        final String idioma = AstorgaDeCercaContract.Media.getIdioma(uri);
		        final String tipo = AstorgaDeCercaContract.Media.getTipo(uri);
		
			    // compareToIgnoreCase makes "image", "Image" or "IMAGE" all count. For those the
			    // language is replaced by '', so tipo image with language es filters on idioma =
			    // ''; other types keep the language from the Uri.
			    final String auxTipo = (tipo.compareToIgnoreCase("image") == 0) ? "" : idioma;
		
			    return builder.table("media")
					    .where("media_id = ?", idMedia)
					    .where("tipo = ?", tipo)
					    .where("idioma = ?", auxTipo);
	        }
	        case FICHAS_MEDIA_ID: {
		        final String fichaId = AstorgaDeCercaContract.FichasMedia.getFichaId(uri);
		        final String mediaId = AstorgaDeCercaContract.FichasMedia.getMediaId(uri);
		        return builder.table("fichas_media")
				        .where("FICHA_ID = ?", fichaId)
				        .where("media_id = ?", mediaId);
	        }
		    case RUTA_IDIOMA_ID: {
			    final String idioma = AstorgaDeCercaContract.Rutas.getIdiomaId(uri);
			    final String id = AstorgaDeCercaContract.Rutas.getRutaId(uri);
			    return builder.table("rutas").where("RUTA_ID = ?", id)
					    .where("idioma = ?", idioma);
		    }
		    // The route id from the Uri is compared to fichaorigen_id and the ficha id to
		    // fichadestino_id of the link row.
		    case RUTAS_FICHAS_ID: {
			    final String ruta_id = AstorgaDeCercaContract.RutasFichas.getRutaId(uri);
			    final String ficha_id = AstorgaDeCercaContract.RutasFichas.getFichaId(uri);
			    return builder.table("rutas_fichas")
					    .where("fichaorigen_id = ?", ruta_id)
					    .where("fichadestino_id = ?", ficha_id);
		    }
		    case RUTAS_FICHAS_ID_REGISTRO: {
			    final String registro = AstorgaDeCercaContract.RutasFichas.getRegistroId(uri);
			    return builder.table("rutas_fichas")
					    .where("_id = ?",registro);
		    }
		    case FICHAS_RUTAS_ID: {
			    final String ruta_id = AstorgaDeCercaContract.FichasRutas.getRutaId(uri);
			    final String ficha_id = AstorgaDeCercaContract.FichasRutas.getFichaId(uri);
			    return builder.table("fichas_rutas").where("fichaorigen_id = ?", ruta_id)
					    .where("fichadestino_id = ?", ficha_id);
		    }
		    case RUTAS_PUNTOS_ID_ORDEN: {
			    final String ruta = AstorgaDeCercaContract.RutasPuntos.getRutaId(uri);
			    final String orden = AstorgaDeCercaContract.RutasPuntos.getOrden(uri);
			    return builder.table("rutas_puntos").where("RUTA_ID = ?", ruta)
					    .where("orden = ?", orden);
		    }
		    case GALERIAS_IDIOMA_ID: {
			    final String galeria = AstorgaDeCercaContract.Galerias.getGaleriaId(uri);
			    final String idioma = AstorgaDeCercaContract.Galerias.getGaleriaIdioma(uri);
			    return builder.table("galerias").where("galeria_id = ?", galeria)
					    .where("idioma = ?", idioma);
		    }
	        case GALERIAS_MEDIA_ID: {
		        final String galeria = AstorgaDeCercaContract.GaleriasMedia.getGaleriaId(uri);
		        final String media = AstorgaDeCercaContract.GaleriasMedia.getMediaId(uri);
			    return builder.table("galerias_media")
					    .where("galeria_id = ?", galeria)
					    .where("media_id = ?", media);
	        }
	        case FICHAS_GALERIAS_ID: {
		        final String ficha = AstorgaDeCercaContract.FichasGalerias.getFichaId(uri);
		        final String galeria = AstorgaDeCercaContract.FichasGalerias.getGaleriaId(uri);
			    return builder.table("fichas_galerias")
					    .where("FICHA_ID = ?", ficha)
					    .where("galeria_id = ?", galeria);
	        }
	        case BADGE: {
		        return builder.table("badge");
	        }
	        // Surveys and contests share the badge table and differ only by the tipo literal added
	        // here.
	        case BADGE_ENCUESTAS: {
		   	    final String idioma = AstorgaDeCercaContract.Badge.getIdioma(uri);
			    return builder.table("badge").where("idioma = ?",idioma)
					    .where("tipo = 'encuesta'");
	        }
		    case BADGE_CONCURSOS: {
			    final String idioma = AstorgaDeCercaContract.Badge.getIdioma(uri);
			    return builder.table("badge").where("idioma = ?",idioma)
					    .where("tipo = 'concurso'");
		    }
	        case FICHAS_DETALLES_ID: {
		        final String id = AstorgaDeCercaContract.FichasDetalles.getId(uri);
				return builder.table("fichas_detalle")
						.where("ficha_detalle_id = ?",id);
	        }
	        case ESTADISTICAS: {
		        return builder.table("estadisticas");
	        }
            // The message includes the numeric match, which is -1 when sUriMatcher found no route
            // at all.
            default: {
                throw new UnsupportedOperationException("3 Unknown uri for " + match + ": " + uri);
            }
        }
    }

    /**
     * Selections used by query for every code not answered with raw SQL. Cases that need a ficha's
     * cover image add imagen_url, paired with the subquery on the row's imagenportada_id; join
     * cases bind their Uri values in the order the ? marks appear.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();

        switch (match) {
            case CATEGORIAS: {
                return builder.table("categorias");
            }
            case CATEGORIAS_ID:
                throw new UnsupportedOperationException("Se requiere un idioma para realizar la consulta");
            // The icon and cover urls are paired with their subqueries so a projection can ask for
            // them by name.
            case CATEGORIAS_IDIOMA: {
                final String idioma = AstorgaDeCercaContract.Categorias.getIdiomaId(uri);


                return builder
                        .table("categorias")
                        .map("imagenicono_url", Subquery.CATEGORIAS_MEDIA_ICONO)
                        .map("imagenportada_url", Subquery.CATEGORIAS_MEDIA_PORTADA)
                        .where("idioma = ?", idioma);
            }
            // Reuses the language selection by calling itself with CATEGORIAS_IDIOMA on the same
            // Uri, then adds the id; a change to the language case also changes this one.
            case CATEGORIAS_IDIOMA_ID: {
                final String id = AstorgaDeCercaContract.Categorias.getCategoriaId(uri);
                return buildExpandedSelection(uri, CATEGORIAS_IDIOMA)
                        .where("categoria_id = ?", id);
            }

            case FICHAS: {
                return builder.table("fichas");
            }
            case FICHAS_ID: {
                final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
                return builder
                        .table("fichas")
                        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("ficha_id = ?", fichaId);
            }

            case FICHAS_IDIOMA_ID: {
                final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
                return buildExpandedSelection(uri, FICHAS_IDIOMA)
                        .where("ficha_id = ?", fichaId);
            }

            case FICHAS_IDIOMA: {
                final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
                return builder
                        .table("fichas")
                        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
                        .where("idioma = ?", idioma);
            }

            // Follows fichas_fichas from the origin ficha in the Uri to destination fichas with
            // link tipo 'comercioscercanos'; the id and the language fill the two ? marks in that
            // order.
            case FICHAS_FICHAS_COMERCIOS: {
	            final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
	            final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
                return builder
		                .table("fichas INNER JOIN fichas_fichas"+
		                       " ON fichas.ficha_id = "+
				                "fichas_fichas.fichadestino_id")
		                .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
		                .where("fichas_fichas.tipo = 'comercioscercanos' AND "+
				                "fichas_fichas.fichaorigen_id = ? AND fichas.idioma"
				                +" = ?",
		                fichaId,idioma);
            }
	        // Same join as the nearby-shops case, but on link tipo 'promociones'.
	        case FICHAS_FICHAS_PROMOCIONES: {
		        final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
		        final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
		        return builder
				        .table("fichas INNER JOIN fichas_fichas"+
						        " ON fichas.ficha_id = "+
						        "fichas_fichas.fichadestino_id")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichas_fichas.tipo = 'promociones' AND "+
						        "fichas_fichas.fichaorigen_id = ? AND fichas.idioma"
						        +" = ?",
				        fichaId,idioma);
            }
	        // The id segment, read with getFichaId, is matched against
	        // categorias_fichas.categoria_id, so this returns the fichas filed under that category
	        // in the given language.
	        case FICHAS_FICHAS_CATEGORIAS: {
		        final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
		        final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
		        return builder
				        .table("fichas LEFT OUTER JOIN categorias_fichas"+
						        " ON fichas.FICHA_ID = "+
						        "categorias_fichas.FICHA_ID")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("categorias_fichas.categoria_id = ? AND "+
						        "fichas.idioma = ?",
						        fichaId,idioma);
	        }
	        case FICHAS_TELEFONO: {
		        final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
		        return builder
				        .table("fichas")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichas.tipo = 'telefono' AND fichas.idioma = ?",
						        idioma);
	        }
	        // Adds the favourite count as the favorito column beside the cover image for fichas of
	        // tipo 'miscompras'.
	        case FICHAS_MI_BOLSA: {
		        final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
		        return builder
				        .table("fichas")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .map("favorito", Subquery.FAVORITOS_FICHA)
				        .where("fichas.tipo = 'miscompras' AND fichas.idioma = ?",
						        idioma);
	        }
	        case FICHAS_APLICACIONES: {
		        final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
		        return builder
				        .table("fichas")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichas.tipo = 'aplicaciones' AND fichas.idioma = ?",
						        idioma);
	        }
	        case FICHAS_DETALLE: {
		        final String fichaId = AstorgaDeCercaContract.Fichas.getFichaId(uri);
		        final String idioma = AstorgaDeCercaContract.Fichas.getIdiomaId(uri);
		        return builder
				        .table("fichas INNER JOIN fichas_fichas"+
						        " ON fichas.ficha_id = "+
						        "fichas_fichas.fichadestino_id")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichas_fichas.tipo = 'detalle' AND "+
						        "fichas_fichas.fichaorigen_id = ? AND fichas.idioma"
						        +" = ?",
						        fichaId,idioma);
	        }
            case CATEGORIAS_FICHAS: {
                return builder.table("categorias_fichas");
            }
            case CATEGORIAS_FICHAS_ID: {
                final String categoriaId = AstorgaDeCercaContract.CategoriasFichas.getCategoriaId(uri);
                final String fichaId = AstorgaDeCercaContract.CategoriasFichas.getFichaId(uri);
                return builder.table("categorias_fichas")
                        .where("categoria_id = ?", categoriaId)
                        .where("FICHA_ID = ?", fichaId);
            }
            // Lists fichas of a category that have coordinates. A ficha whose latitud or longitud
            // is NULL is excluded too, since NULL <> '' is not true in SQL.
            case CATEGORIAS_FICHAS_GPS: {
                final String id = AstorgaDeCercaContract.CategoriasFichas.getCategoriaIdFichasGps(uri);
                final String idioma = AstorgaDeCercaContract.CategoriasFichas
                        .getIdioma(uri);
                return builder.table("fichas LEFT OUTER JOIN categorias_fichas"+
                        " ON fichas.FICHA_ID = "+
                        "categorias_fichas.FICHA_ID")
                        .where("categorias_fichas.categoria_id = ?", id)
                        .where("idioma = ?", idioma)
                        .where("latitud <> ?", "")
                        .where("longitud <> ?","");

            }

            case MEDIA: {
                return builder.table("media");
            }
            // Same rule as the delete path: image media is stored with idioma '', so the language
            // from the Uri is dropped for tipo image.
            case MEDIA_ID_IDIOMA: {
                final String id = AstorgaDeCercaContract.Media.getId(uri);
                final String tipo = AstorgaDeCercaContract.Media.getTipo(uri);

                final String lang = AstorgaDeCercaContract.Media.getIdioma(uri);

                final String auxLang = (tipo.compareToIgnoreCase("image") == 0) ? "" : lang;

                return builder.table("media")
                        .where("media_id = ?", id)
                        .where("tipo = ?", tipo)
                        .where("idioma = ?",auxLang);
            }
	        // The video, audio and image cases differ only in the media.tipo literal: each lists
	        // media attached to one ficha via fichas_media, in the requested language.
	        case MEDIA_VIDEO_FICHA: {

		        final String id = AstorgaDeCercaContract.Media.getId(uri);
		        final String lang = AstorgaDeCercaContract.Media.getIdioma(uri);

		        return builder.table("fichas_media INNER JOIN media ON "+
				        "fichas_media.media_id "+
				        "= media.media_id")
						.where("idioma = ?",lang)
				        .where("media.tipo = 'video' AND "
						        +"FICHA_ID = ?", id);
	        }
	        case MEDIA_AUDIO_FICHA: {
		        final String id = AstorgaDeCercaContract.Media.getId(uri);
		        final String lang = AstorgaDeCercaContract.Media.getIdioma(uri);

		        return builder.table("fichas_media INNER JOIN media ON "+
				        "fichas_media.media_id "+
				        "= media.media_id")
						.where("idioma =? ",lang)
				        .where("media.tipo = 'audio' AND "
						        +"FICHA_ID = ?", id);
	        }
	        case MEDIA_IMAGEN_FICHA: {
		        final String id = AstorgaDeCercaContract.Media.getId(uri);
		        final String lang = AstorgaDeCercaContract.Media.getIdioma(uri);

		        return builder.table("fichas_media INNER JOIN media ON "+
				        "fichas_media.media_id "+
				        "= media.media_id")
						.where("idioma = ?",lang)
				        .where("media.tipo = 'imagen' AND "
						        +"FICHA_ID = ?", id);
	        }

	        // Gallery media are selected by galeria_id alone, with no language filter.
	        case MEDIA_IMAGEN_GALERIA: {
		        final String id = AstorgaDeCercaContract.Media.getId(uri);
		        return builder.table("galerias_media INNER JOIN media ON "+
				        "galerias_media.media_id = "
						        +"media.media_id")
						.where("galerias_media.galeria_id"
								+" = ?",id);

	        }

            case FAVORITOS: {
                return builder.table("favoritos");
            }
            // Matches with OR, so the cursor holds the favourite rows of either the category or
            // the ficha.
            case FAVORITOS_CATEGORIA_FICHA: {
                final String categoriaId = AstorgaDeCercaContract.Favoritos.getFavoritoCategoria(uri);
                final String fichaId = AstorgaDeCercaContract.Favoritos.getFavoritoFicha(uri);
                return builder.table("favoritos")
                        .where("categoria_id = ? OR "
                                + "FICHA_ID = ?",
                                categoriaId, fichaId);
            }
	        case FICHAS_FICHAS: {
                return builder.table("fichas_fichas");
            }

	        // Reverse of the promotions case: the promotion id is the link's destination and the
	        // join is on fichaorigen_id, so this lists the fichas that offer a given promotion.
	        case FICHAS_FICHAS_PROMOCIONES_COMERCIOS: {
		        final String promocionId = AstorgaDeCercaContract.FichasFichas.getPromocionId(uri);
		        final String idioma = AstorgaDeCercaContract.FichasFichas.getIdioma(uri);
		        return builder
				        .table("fichas INNER JOIN fichas_fichas"+
						        " ON fichas.ficha_id = "+
						        "fichas_fichas.fichaorigen_id")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichadestino_id = ?",promocionId)
				        .where("idioma = ?",idioma)
				        .where("fichas_fichas.tipo = ?","promociones");
	        }
	        case FICHAS_MEDIA: {
		        return builder.table("fichas_media");
	        }
	        case RUTAS: {
		        return builder.table("rutas");
	        }
		    case RUTA_IDIOMA_ID: {
				final String id = AstorgaDeCercaContract.Rutas.getRutaId(uri);
			    final String idioma = AstorgaDeCercaContract.Rutas.getIdiomaId(uri);
			    
			    return builder.table("rutas")
					    .where("RUTA_ID = ? AND idioma = ?",
							    id,idioma);

		    }
	        case RUTAS_FICHAS: {
		        return builder.table("rutas_fichas");
	        }
		    case RUTAS_FICHAS_ID_REGISTRO: {
			    final String registro = AstorgaDeCercaContract.RutasFichas.getRegistroId(uri);
			    return builder.table("rutas_fichas")
					    .where("_id = ?",registro);
		    }
		    // Fichas of one route, joined from rutas_fichas where the route is the origin and the
		    // ficha the destination, with the cover image available as imagen_url.
		    case RUTA_ID_FICHAS: {
			    final String id = AstorgaDeCercaContract.RutasFichas.getRutaId(uri);
			    final String lang = AstorgaDeCercaContract.RutasFichas.getIdioma(uri);
			    return builder.table("rutas_fichas INNER JOIN fichas"+
						    " ON rutas_fichas."+
						    "fichadestino_id"+
						    " = fichas.ficha_id")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichaorigen_id = ?", id)
				        .where("idioma = ?",lang);
		    }
		    case RUTAS_PUNTOS: {
		        return builder.table("rutas_puntos");
		    }
	        case RUTA_ID_PUNTOS: {
			    final String id = AstorgaDeCercaContract.RutasPuntos.getRutaId(uri);
			    return builder.table("rutas_puntos")
					    .where("RUTA_ID = ?", id);
	        }

	        // Routes that include a given ficha: fichas_rutas links a route as origin to the ficha
	        // as destination, and imagen_url reads imagenportada_id from the joined row.
	        case FICHA_ID_RUTAS: {
		        final String id = AstorgaDeCercaContract.RutasFichas.getFichaId(uri);
		        return builder.table("fichas_rutas INNER JOIN rutas"+
						" ON fichas_rutas."+
						"fichaorigen_id"+
						" = rutas.RUTA_ID")
				        .map("imagen_url", Subquery.FICHAS_MEDIA_IMAGEN)
				        .where("fichas_rutas.fichadestino_id = ?", id);
	        }
		    case FICHAS_RUTAS: {
		        return builder.table("fichas_rutas");
	        }
		    case GALERIAS: {
		        return builder.table("galerias");
	        }
	        case GALERIAS_IDIOMA_ID: {
		        final String id = AstorgaDeCercaContract.Galerias.getGaleriaId(uri);
		        final String idioma = AstorgaDeCercaContract.Galerias.getGaleriaIdioma(uri);
		        return builder.table("galerias")
				        .where("galeria_id = ? AND "
						        +"idioma = ?", id,idioma);
	        }
	        // The id segment, read with getGaleriaId, is compared with FICHA_ID, so this lists the
	        // galleries attached to one ficha in one language.
	        case GALERIAS_FICHA_IDIOMA_ID: {
		        final String id = AstorgaDeCercaContract.Galerias.getGaleriaId(uri);
		        final String idioma = AstorgaDeCercaContract.Galerias.getGaleriaIdioma(uri);
		        return builder.table("fichas_galerias INNER JOIN "+
				        "galerias ON fichas_galerias."+
				        "galeria_id = "+
			    "galerias.galeria_id")
				        .where("FICHA_ID = ? AND "+
						        "idioma = ?",id,idioma);
	        }
	        case GALERIAS_MEDIA: {
		        return builder.table("galerias_media");
	        }
	        case FICHAS_GALERIAS: {
		        return builder.table("fichas_galerias");
	        }
		    case BADGE_TODOS: {
				final String idioma = AstorgaDeCercaContract.Badge.getIdioma(uri);
			    return builder.table("badge").where("idioma = ?",idioma);
		    }
		    case BADGE_CONCURSOS: {
			    final String idioma = AstorgaDeCercaContract.Badge.getIdioma(uri);
			    return builder.table("badge").where("idioma = ?",idioma)
					    .where("tipo = 'concurso'");
		    }
		    case BADGE_ENCUESTAS: {
			    final String idioma = AstorgaDeCercaContract.Badge.getIdioma(uri);
			    return builder.table("badge").where("idioma = ?",idioma)
					    .where("tipo = 'encuesta'");
		    }
	        case FICHAS_DETALLES: {
		        return builder.table("fichas_detalle");
	        }
	        // Filters on idioma_detalle rather than idioma, and on ficha_id, giving the detail
	        // rows of one ficha in one language.
	        case FICHAS_DETALLES_DE_FICHA_IDIOMA: {
		        final String idFicha = AstorgaDeCercaContract.FichasDetalles.getIdFicha(uri);
			    final String idioma = AstorgaDeCercaContract.FichasDetalles.getIdioma(uri);
		        return builder.table("fichas_detalle")
				        .where("ficha_id = ?",idFicha)
				        .where("idioma_detalle = ?",idioma);
	        }
	        case ESTADISTICAS: {
		        return builder.table("estadisticas");
	        }
            // The codes only buildSimpleSelection handles, such as CATEGORIAS_ID, throw here with
            // a different message.
            default: {
                throw new UnsupportedOperationException("4 Unknown uri: " + uri);
            }

        }
    }

    /**
     * Passes no observer to skip and forwards syncToNetwork, which asks ContentResolver to request
     * a network sync for the change when true.
     */
    private void notifyChange(Uri uri, boolean syncToNetwork) {
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null, syncToNetwork);
    }

    // SQL expression that strips Spanish accents from the column and lower-cases it
    private static String quitarTildes(String column)
    {
        // SQLite's built-in LOWER only folds ASCII letters, so the capital accented vowels and
        // capital enye are replaced with plain capitals before LOWER runs. The REPLACE calls nest,
        // with the innermost applied first; a capital accented A thus becomes A, then a. Each pair
        // listed maps one character to the plain letter given as its second argument.
        return "LOWER(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("
                +column+",'\u00e1','a'), '\u00e9','e'),'\u00ed','i'),'\u00f3','o'),'\u00fa','u'),'\u00f1','n'),'\u00c1','A'), '\u00c9','E'),'\u00cd','I'),'\u00d3','O'),'\u00da','U'),'\u00d1','N'))";
    }
}
