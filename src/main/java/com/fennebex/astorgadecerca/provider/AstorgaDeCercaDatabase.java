/*
 * Creates and versions the app's local SQLite database. SQLiteOpenHelper calls onCreate when the
 * database file does not exist yet, and onUpgrade when the stored schema version is lower than
 * DATABASE_VERSION. The Tables interface supplies the table names used in the CREATE statements.
 * It also supplies ready-made JOIN clauses that callers can pass wherever a table name is
 * expected. Every table except estadisticas declares a UNIQUE key with ON CONFLICT REPLACE, so
 * writing a row whose key already exists replaces the old row instead of failing.
 */
package com.fennebex.astorgadecerca.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import static com.fennebex.astorgadecerca.util.LogUtils.LOGD;
import static com.fennebex.astorgadecerca.util.LogUtils.LOGI;
import static com.fennebex.astorgadecerca.util.LogUtils.LOGW;
import static com.fennebex.astorgadecerca.util.LogUtils.makeLogTag;

/**
 * Helper for managing the {@link SQLiteDatabase} that stores the app's data.
 */
public class AstorgaDeCercaDatabase extends SQLiteOpenHelper {
    private static final String TAG = makeLogTag(AstorgaDeCercaDatabase.class);

    /**
     * File name inside the app's databases directory; deleteDatabase removes the file by this
     * name, so the two must stay in step.
     */
    public static final String DATABASE_NAME = "AstorgaApp.db";

    // logical database version, used to trigger upgrades
    private static final int VER_LAUNCH = 1;
    /**
     * SQLiteOpenHelper stores this number in the database file; raising it makes the next open
     * call onUpgrade with the old and new values.
     */
    private static final int DATABASE_VERSION = VER_LAUNCH;

    /**
     * Single source of table names; the JOIN strings are full FROM clauses, so a query using one
     * can read columns of both tables in a single cursor.
     */
    interface Tables {
        String RUTAS = "rutas";
        String RUTAS_FICHAS = "rutas_fichas";
        String RUTAS_PUNTOS = "rutas_puntos";
        String CATEGORIAS = "categorias";
        String CATEGORIAS_FICHAS = "categorias_fichas";
        String FICHAS = "fichas";
        String FICHAS_FICHAS = "fichas_fichas";
        String FICHAS_RUTAS = "fichas_rutas";
        String FICHAS_DETALLES = "fichas_detalle";

        String MEDIA = "media";
        String GALERIAS = "galerias";
        String FICHAS_MEDIA = "fichas_media";
        String FICHAS_GALERIAS = "fichas_galerias";
        String GALERIAS_MEDIA = "galerias_media";
        String FAVORITOS = "favoritos";

        /**
         * SQLite matches column names without regard to case, so favoritos.FICHA_ID and
         * fichas.ficha_id name columns the same way in this ON clause.
         */
        String FICHAS_JOIN_FAVORITOS ="fichas INNER JOIN favoritos ON fichas.ficha_id = favoritos.FICHA_ID";
        String CATEGORIAS_JOIN_FAVORITOS ="categorias INNER JOIN favoritos ON categorias.categoria_id = favoritos.categoria_id";

        /**
         * Joins on fichadestino_id, so each fichas row returned is the target end of a
         * fichas_fichas link; FICHAS_JOIN_FICHAS_FICHAS below joins on fichaorigen_id and returns
         * the source end instead.
         */
        String FICHAS_FICHAS_JOIN_FICHAS ="fichas INNER JOIN fichas_fichas ON fichas.ficha_id = fichas_fichas.fichadestino_id";
        String FICHAS_GALERIAS_JOIN_GALERIAS ="fichas_galerias INNER JOIN galerias ON fichas_galerias.galeria_id = galerias.galeria_id";
        String FICHAS_MEDIA_JOIN_MEDIA ="fichas_media INNER JOIN media ON fichas_media.media_id = media.media_id";
        String RUTAS_FICHAS_JOIN_FICHAS ="rutas_fichas INNER JOIN fichas ON rutas_fichas.fichadestino_id = fichas.ficha_id";
        /**
         * The ON clause matches fichaorigen_id against rutas.RUTA_ID, so the origin column of
         * fichas_rutas holds a route id.
         */
        String FICHAS_RUTAS_JOIN_RUTAS ="fichas_rutas INNER JOIN rutas ON fichas_rutas.fichaorigen_id = rutas.RUTA_ID";
        String GALERIAS_MEDIA_JOIN_MEDIA ="galerias_media INNER JOIN media ON galerias_media.media_id = media.media_id";
        String FICHAS_JOIN_FICHAS_FICHAS ="fichas INNER JOIN fichas_fichas ON fichas.ficha_id = fichas_fichas.fichaorigen_id";
        /**
         * LEFT OUTER rather than INNER, so fichas with no category link still appear, with the
         * categorias_fichas columns null.
         */
        String FICHAS_JOIN_CATEGORIAS_FICHAS ="fichas LEFT OUTER JOIN categorias_fichas ON fichas.FICHA_ID = categorias_fichas.FICHA_ID";
        String BADGE = "badge";
        String ESTADISTICAS = "estadisticas";
    }

    private final Context mContext;

    /**
     * Only records the settings; the file is opened, and onCreate or onUpgrade run, the first time
     * getReadableDatabase or getWritableDatabase is called.
     */
    public AstorgaDeCercaDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction, so if any CREATE statement throws, none
     * of the tables are kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // One row per category and language: inserting categoria_id 5 with idioma "es" twice
        // leaves only the second row, under a new _id, because REPLACE deletes the old row and
        // AUTOINCREMENT never reuses ids. Unset date columns default to '1900-01-01'.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "categoria_id INTEGER NOT NULL,"
                + "nombre TEXT NOT NULL,"
                + "descripcion TEXT NOT NULL,"
                + "categoriapadre_id INTEGER NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "imagenportada_id INTEGER ,"
                + "fechadesdepublicacion TEXT  DEFAULT '1900-01-01',"
                + "fechahastapublicacion TEXT DEFAULT '1900-01-01',"
                + "fechainicio TEXT DEFAULT '1900-01-01',"
                + "horainicio TEXT DEFAULT '',"
                + "fechafin TEXT DEFAULT '1900-01-01',"
                + "horafin TEXT DEFAULT '',"
                + "imagenicono_id INTEGER,"
                + "colorcategoria_id TEXT,"
                + "entidades TEXT,"
                + "keywords TEXT,"
                + "direccion TEXT,"
                + "prioridad INTEGER,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (categoria_id,idioma) ON CONFLICT REPLACE)");

        // Same id-plus-language key as categorias, but the date and time columns have no defaults
        // and stay null when not supplied.
        db.execSQL("CREATE TABLE " + Tables.FICHAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ficha_id INTEGER NOT NULL,"
                + "nombre TEXT NOT NULL,"
                + "descripcion TEXT NOT NULL,"
                + "descripcioncorta TEXT NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "imagenportada_id INTEGER ,"
                + "fechadesdepublicacion TEXT ,"
                + "fechahastapublicacion TEXT,"
                + "fechainicio TEXT,"
                + "horainicio TEXT,"
                + "fechafin TEXT,"
                + "horafin TEXT,"
                + "direccion TEXT,"
                + "email TEXT,"
                + "telefono TEXT,"
                + "latitud REAL,"
                + "longitud REAL,"
                + "entidades TEXT,"
                + "keywords TEXT,"
                + "lugar TEXT,"
                + "prioridad INTEGER,"
                + "tipo TEXT,"
                + "informaciondestacada TEXT,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (ficha_id,idioma) ON CONFLICT REPLACE)");

        // Many-to-many link between categories and fichas; the pair key stores each link once
        // however often a sync writes it.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIAS_FICHAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "categoria_id INTEGER NOT NULL,"
                + "FICHA_ID TEXT NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (categoria_id,FICHA_ID) ON CONFLICT REPLACE)");

        // The key includes tipo as well as language, so one media_id can hold several rows, for
        // example one per tipo; version_interna starts at '0' when not given.
        db.execSQL("CREATE TABLE " + Tables.MEDIA + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "media_id INTEGER NOT NULL,"
                + "tipo TEXT NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "url TEXT NOT NULL,"
                + "extension TEXT,"
                + "version_interna TEXT DEFAULT '0',"
                + "version TEXT NOT NULL,"
                + "UNIQUE (media_id,tipo,idioma) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.FICHAS_MEDIA + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FICHA_ID INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (FICHA_ID,media_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.GALERIAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "galeria_id INTEGER NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "nombre INTEGER NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (galeria_id,idioma) ON CONFLICT REPLACE)");

        // orden holds each media item's position within its gallery; it is required but is not
        // part of the key, so rewriting a pair with a new orden replaces the row.
        db.execSQL("CREATE TABLE " + Tables.GALERIAS_MEDIA + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "galeria_id INTEGER NOT NULL,"
                + "media_id INTEGER NOT NULL,"
                + "orden INTEGER NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (galeria_id,media_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.FICHAS_GALERIAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "FICHA_ID INTEGER NOT NULL,"
                + "galeria_id INTEGER NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (FICHA_ID,galeria_id) ON CONFLICT REPLACE)");

        // tipo is part of the key, so the same origin and destination pair can be linked several
        // times under different tipo values.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_FICHAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "fichaorigen_id INTEGER NOT NULL,"
                + "fichadestino_id INTEGER NOT NULL,"
                + "tipo TEXT NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (fichaorigen_id,fichadestino_id,tipo) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.FICHAS_RUTAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "fichaorigen_id INTEGER NOT NULL,"
                + "fichadestino_id INTEGER NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (fichaorigen_id,fichadestino_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.RUTAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "RUTA_ID INTEGER NOT NULL,"
                + "idioma TEXT NOT NULL,"
                + "nombre TEXT NOT NULL,"
                + "descripcion TEXT NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (RUTA_ID,idioma) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.RUTAS_FICHAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "fichaorigen_id INTEGER NOT NULL,"
                + "fichadestino_id INTEGER NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (fichaorigen_id,fichadestino_id) ON CONFLICT REPLACE)");

        // One point per route and position: writing a point whose orden already exists for that
        // RUTA_ID replaces the earlier coordinates.
        db.execSQL("CREATE TABLE " + Tables.RUTAS_PUNTOS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "RUTA_ID INTEGER NOT NULL,"
                + "orden REAL NOT NULL,"
                + "latitud  REAL NOT NULL,"
                + "longitud  REAL NOT NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (RUTA_ID,orden) ON CONFLICT REPLACE)");

        // A favourite row may fill either column and leave the other null. SQLite counts nulls as
        // distinct in a UNIQUE key, so REPLACE only takes effect when both columns are non-null.
        db.execSQL("CREATE TABLE " + Tables.FAVORITOS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "categoria_id INTEGER " + " NULL,"
                + "FICHA_ID INTEGER " + " NULL,"
                + "UNIQUE (categoria_id,FICHA_ID) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE " + Tables.BADGE + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "idioma INTEGER " + " NULL,"
                + "tipo INTEGER " + " NULL,"
                + "FICHA_ID INTEGER " + " NULL,"
                + "UNIQUE (idioma,FICHA_ID) ON CONFLICT REPLACE)");

        // The key is the detail id plus its language, while ficha_id is not part of it; a ficha's
        // details are therefore found by filtering on ficha_id, which can match many rows.
        db.execSQL("CREATE TABLE " + Tables.FICHAS_DETALLES + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ficha_detalle_id INTEGER " + " NOT NULL,"
                + "ficha_id INTEGER " + " NOT NULL,"
                + "tipo TEXT " + " NULL,"
                + "nombre TEXT " + " NULL,"
                + "texto TEXT " + " NULL,"
                + "idioma_detalle TEXT " + " NULL,"
                + "version TEXT NOT NULL,"
                + "UNIQUE (ficha_detalle_id, idioma_detalle) ON CONFLICT REPLACE)");


        // Has no UNIQUE key, so every insert appends a new row. The declared type STRING gets
        // numeric affinity in SQLite, so an entidad_tipo value such as "12" is stored as the
        // integer 12.
        db.execSQL("CREATE TABLE " + Tables.ESTADISTICAS + " ("
                + BaseColumns._ID + " " +
                "INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "indicador_id TEXT" + " NOT NULL,"
                + "fecha_hora TEXT" + " NOT NULL,"
                + "origen_tipo INT" + " NOT NULL,"
                + "entidad_tipo STRING" + " NOT NULL,"
                + "entidad_id TEXT" + " NOT NULL,"
                + "dispositivo TEXT" + " NOT NULL,"
                + "version TEXT NOT NULL)");
    }


    /**
     * Steps version forward from oldVersion through the switch. If the switch does not reach
     * DATABASE_VERSION, it falls back to dropping tables and calling onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);

        int version = oldVersion;
        // The cases have no break, so a case added below would let an old version fall through
        // every later step in order.
        switch (version) {
            case VER_LAUNCH:
                LOGI(TAG, "DB at version " + version);
                version = VER_LAUNCH;
        }
        LOGD(TAG, "after upgrade logic, at version " + version);
        // Example: with DATABASE_VERSION raised to 2 and no case added, oldVersion 1 stays 1 after
        // the switch, so this branch runs.
        if (version != DATABASE_VERSION) {
            LOGW(TAG, "Destroying old data during upgrade");

            db.execSQL("DROP TABLE IF EXISTS "+Tables.CATEGORIAS);
            db.execSQL("DROP TABLE IF EXISTS "+Tables.FICHAS);
            onCreate(db);
        }
    }

    /**
     * Static, so it works without a helper instance; the next getReadableDatabase or
     * getWritableDatabase on a helper finds no file and runs onCreate.
     */
    public static void deleteDatabase(Context c) {
        c.deleteDatabase(DATABASE_NAME);
    }
}
