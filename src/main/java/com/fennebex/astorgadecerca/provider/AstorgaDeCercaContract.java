/*
 * Holds the shared vocabulary between callers and the content provider for the app's tables. Each
 * nested entry class joins a columns interface with BaseColumns (_ID, _COUNT) and, for most
 * tables, the VERSION column, and adds the table's CONTENT_URI and MIME types. Builders start from
 * BASE_CONTENT_URI plus the table segment and append values, often after label segments. The
 * matching getter is then applied to the Uri a provider receives to read those values back. Only
 * static constants are kept, so there is no shared mutable state and no required call order.
 */
package com.fennebex.astorgadecerca.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.List;

/**
 * Contract for the com.fennebex.astorgadecerca provider: table column names, content URIs and the
 * helpers that build and parse their paths. Builders and getters must stay in step; a getter reads
 * either a fixed segment index or the segment after a label. An empty string passed to any builder
 * produces a dropped segment, which shifts every later index.
 */
public class AstorgaDeCercaContract {
    /**
     * Android routes a content URI to a provider by this authority part, so every CONTENT_URI
     * below depends on it matching the provider's authority.
     */
    public static final String CONTENT_AUTHORITY = "com.fennebex.astorgadecerca";
    public static final Uri BASE_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + CONTENT_AUTHORITY);

    /**
     * Table path segments, each segment 0 of one CONTENT_URI. Some are reused deeper in a path:
     * several Fichas builders append PATH_FICHAS a second time, FichasRutas.buildFichaRutas
     * appends PATH_RUTAS, and RutasFichas.getRegistroId searches for PATH_RUTAS_FICHAS.
     */
    private static final String PATH_CATEGORIAS = "categorias";
    private static final String PATH_FICHAS = "fichas";
    private static final String PATH_FICHAS_FICHAS = "fichas_fichas";
    private static final String PATH_FICHAS_MEDIA = "fichas_media";
    private static final String PATH_FICHAS_DETALLES = "fichas_detalles";
    private static final String PATH_RUTAS = "rutas";
    private static final String PATH_RUTAS_PUNTOS = "rutas_puntos";
    private static final String PATH_FICHAS_RUTAS = "fichas_rutas";
    private static final String PATH_RUTAS_FICHAS = "rutas_fichas";
    private static final String PATH_CATEGORIAS_FICHAS = "categorias_fichas";
    private static final String PATH_FAVORITOS = "favoritos";
    private static final String PATH_ESTADISTICAS = "estadisticas";
    private static final String PATH_GALERIAS = "galerias";
    private static final String PATH_GALERIAS_MEDIA = "galerias_media";

    private static final String PATH_ITEMS = "items";

    private static final String PATH_MEDIA = "media";

    private static final String PATH_FICHAS_GALERIAS = "fichas_galerias";

    private static final String PATH_BADGE = "badge";

    /**
     * Compares the caller_is_syncadapter query parameter to "true" exactly. TextUtils.equals
     * treats a single null as unequal, so an absent parameter gives false, as do "TRUE" or "1".
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true", uri.getQueryParameter("caller_is_syncadapter"));
    }

    /**
     * Gives the VERSION column to every entry class below except Items and Badge, which do not
     * implement it; Items declares its own VERSION, named versionItem.
     */
    interface SyncColumns {
        String VERSION = "version";
    }

    /**
     * Categorias uses CATEGORIAPADRE_ID for its default order and its parent selection. IDIOMA
     * also serves as the path label in Categorias and Rutas URIs, so changing its value changes
     * those paths.
     */
    interface CategoriasColumns {
        String CATEGORIA_ID = "categoria_id";
        String CATEGORIAPADRE_ID = "categoriapadre_id";
        String IDIOMA = "idioma";
        String NOMBRE = "nombre";
        String DESCRIPCION = "descripcion";
        String KEYWORDS = "keywords";
        String IMAGENPORTADA_ID = "imagenportada_id";
        String IMAGENICONO_ID = "imagenicono_id";
        String PRIORIDAD = "prioridad";
        String ENTIDADES = "entidades";
        String COLORCATEGORIA_ID = "colorcategoria_id";
        String DIRECCION = "direccion";
        String FECHAINICIO = "fechainicio";
        String FECHAFIN = "fechafin";
        String HORAINICIO = "horainicio";
        String HORAFIN = "horafin";
        String FECHADESDEPUBLICACION = "fechadesdepublicacion";
        String FECHAHASTAPUBLICACION = "fechahastapublicacion";
    }

    /**
     * IDIOMA is also the label that Fichas.getIdiomaId searches for. The Fichas builders write the
     * literal "idioma", which matches the label only while this value stays the same.
     */
    interface FichasColumns {
        String FICHA_ID = "ficha_id";
        String IDIOMA = "idioma";
        String NOMBRE = "nombre";
        String DESCRIPCIONCORTA = "descripcioncorta";
        String DESCRIPCION = "descripcion";
        String KEYWORDS = "keywords";
        String TIPO = "tipo";
        String ENTIDADES = "entidades";
        String INFORMACIONDESTACADA = "informaciondestacada";
        String IMAGENPORTADA_ID = "imagenportada_id";
        String PRIORIDAD = "prioridad";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String DIRECCION = "direccion";
        String TELEFONO = "telefono";
        String EMAIL = "email";
        String FECHAINICIO = "fechainicio";
        String FECHAFIN = "fechafin";
        String HORAINICIO = "horainicio";
        String HORAFIN = "horafin";
        String FECHADESDEPUBLICACION = "fechadesdepublicacion";
        String FECHAHASTAPUBLICACION = "fechahastapublicacion";
        String LUGAR = "lugar";
    }

    /**
     * The FICHA_ID value here is the upper-case string "FICHA_ID", as in FichasMediaColumns,
     * FichasGaleriasColumns, FavoritosColumns and BadgeColumns, while FichasColumns uses
     * "ficha_id".
     */
    interface CategoriasFichasColumns {
        String CATEGORIA_ID = "categoria_id";
        String FICHA_ID = "FICHA_ID";
    }

    /**
     * Media inherits SyncColumns.VERSION as well, so VERSION_INTERNA is a separate column from
     * version. IDIOMA is the label Media.getIdioma searches for.
     */
    interface MediaColumns {
        String MEDIA_ID = "media_id";
        String IDIOMA = "idioma";
        String TIPO = "tipo";
        String EXTENSION = "extension";
        String URL = "url";
        String VERSION_INTERNA = "version_interna";
    }

    interface FichasMediaColumns {
        String FICHA_ID = "FICHA_ID";
        String MEDIA_ID = "media_id";
    }

    interface FichasGaleriasColumns {
        String FICHA_ID = "FICHA_ID";
        String GALERIA_ID = "galeria_id";
    }

    interface GaleriasColumns {
        String GALERIA_ID = "galeria_id";
        String IDIOMA = "idioma";
        String NOMBRE = "nombre";
    }

    interface GaleriasMediaColumns {
        String GALERIA_ID = "galeria_id";
        String MEDIA_ID = "media_id";
        String ORDEN = "orden";
    }

    /**
     * The origin and destination ids are the two values FichasFichas.buildFichasFichasIdUri places
     * at path indexes 1 and 2.
     */
    interface FichasFichasColumns {
        String FICHAORIGEN_ID = "fichaorigen_id";
        String FICHADESTINO_ID = "fichadestino_id";
        String TIPO = "tipo";
    }

    /**
     * IDIOMA maps to the column idioma_detalle rather than idioma. FichasDetalles builds and
     * searches for that same string as its language label.
     */
    interface FichasDetallesColumns {
        String FICHA_DETALLE_ID = "ficha_detalle_id";
        String FICHA_ID = "ficha_id";
        String IDIOMA = "idioma_detalle";
        String NOMBRE = "nombre";
        String TEXTO = "texto";
        String TIPO = "tipo";
    }

    interface RutasColumns {
        String RUTA_ID = "RUTA_ID";
        String IDIOMA = "idioma";
        String NOMBRE = "nombre";
        String DESCRIPCION = "descripcion";
    }

    /**
     * RutasPuntos.buildRutaIdOrden encodes ORDEN and RUTA_ID in a path, with orden first.
     */
    interface RutasPuntosColumns {
        String RUTA_ID = "RUTA_ID";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String ORDEN = "orden";
    }

    /**
     * These constants map to fichaorigen_id and fichadestino_id, the same strings
     * FichasFichasColumns uses. RutasFichasColumns repeats the same mapping.
     */
    interface FichasRutasColumns {
        String RUTA_ID = "fichaorigen_id";
        String FICHA_ID = "fichadestino_id";
    }

    interface RutasFichasColumns {
        String RUTA_ID = "fichaorigen_id";
        String FICHA_ID = "fichadestino_id";
    }

    interface FavoritosColumns {
        String FICHA_ID = "FICHA_ID";
        String CATEGORIA_ID = "categoria_id";
    }

    interface EstadisticasColums {
        String ORIGEN_TIPO = "origen_tipo";
        String ENTIDAD_TIPO = "entidad_tipo";
        String ENTIDAD_ID = "entidad_id";
        String INDICADOR_ID = "indicador_id";
        String FECHA_HORA = "fecha_hora";
        String DISPOSITIVO = "dispositivo";
    }

    /**
     * ID is the string item_id, separate from the _ID that Items inherits from BaseColumns.
     * FAVORITO and PORTADA_URL have no counterpart in FichasColumns.
     */
    interface ItemsColumns {
        String ID = "item_id";
        String NOMBRE = "nombre";
        String TIPO = "tipo";
        String PRIORIDAD = "prioridad";
        String IMAGEN_ID = "imagen_id";
        String PORTADA_URL = "portada_url";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String TELEFONO = "telefono";
        String FECHAINICIO = "fechainicio";
        String FECHAFIN = "fechafin";
        String HORAINICIO = "horainicio";
        String HORAFIN = "horafin";
        String KEYWORDS = "keywords";
        String ENTIDADES = "entidades";
        String DESCRIPCION = "descripcion";
        String DESCRIPCIONCORTA = "descripcioncorta";
        String FAVORITO = "favorito";
        String VERSION = "versionItem";
    }

    interface BadgeColumns {
        String FICHA_ID = "FICHA_ID";
        String IDIOMA = "idioma";
        String TIPO = "tipo";
    }

    /**
     * Categorias paths are categorias/idioma/<idioma> and categorias/idioma/<idioma>/id/<n>, so
     * the language sits at index 2 in both shapes and the id follows the id label.
     */
    public static class Categorias implements CategoriasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIAS).build();

        /**
         * Gives "vnd.android.cursor.dir/vnd.fennebex.categoria". The item type uses the same
         * subtype under vnd.android.cursor.item.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.categoria";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.categoria";

        /**
         * Sorts rows by parent id ascending, so rows that share a parent come out next to each
         * other.
         */
        public static final String DEFAULT_ORDER = CATEGORIAPADRE_ID + " ASC";
        /**
         * These two names are not declared in CategoriasColumns. They name the icon and cover url
         * values, apart from the id columns IMAGENICONO_ID and IMAGENPORTADA_ID.
         */
        public static final String IMAGENICONO_URL = "imagenicono_url";
        public static final String IMAGENPORTADA_URL = "imagenportada_url";
        /**
         * Has one ? placeholder, so selectionArgs must hold exactly one value; for example {"3"}
         * matches rows whose categoriapadre_id is 3.
         */
        public static final String CATEGORIAPADRE_SELECTION = CATEGORIAPADRE_ID + " = ?";
        /**
         * An aggregate used as a projection entry. It yields a single row holding the row count,
         * not a table column.
         */
        public static final String NUM_CATEGORIAS = "count(*)";

        /**
         * For "es" this gives the segments [categorias, idioma, es], and getIdiomaId reads "es" at
         * index 2.
         */
        public static Uri buildCategoriaUri(String idioma) {
            return CONTENT_URI.buildUpon().appendPath(IDIOMA).appendPath(idioma).build();
        }

        /**
         * Finds the first "id" segment and returns the one after it. For
         * categorias/idioma/es/id/12, indexOf gives 3 and the result is "12". Returns null when
         * there is no id label, and throws IndexOutOfBoundsException when id is the last segment.
         */
        public static String getCategoriaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int fichaIndex = segments.indexOf("id");
            return (fichaIndex != -1) ? segments.get(fichaIndex + 1) : null;
        }

        /**
         * buildCategoriaIdIdiomaUri("es", 12) gives categorias/idioma/es/id/12, so getIdiomaId
         * reads "es" and getCategoriaId reads "12".
         */
        public static Uri buildCategoriaIdIdiomaUri(String idioma, int id) {
            return CONTENT_URI.buildUpon().appendPath(IDIOMA).appendPath(idioma).appendPath("id").appendPath(String.valueOf(id)).build();
        }

        /**
         * Reads index 2 by position without checking the label at index 1. A path of fewer than
         * three segments throws IndexOutOfBoundsException, and an empty idioma passed to a builder
         * moves the literal "id" into index 2.
         */
        public static String getIdiomaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }
    }

    /**
     * Builders use three shapes: one segment after fichas; idioma and id labels with their values;
     * or a second fichas segment plus a kind before the labels. Both getters search by label, so
     * they read every labelled shape the same way.
     */
    public static class Fichas implements FichasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.ficha";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.ficha";

        /**
         * In COLUMNAS_ITEMS, IMAGEN_URL sits at index 16 and favorito at 17, out of 18 names.
         * Reordering the array shifts the position of every later column in a cursor built from
         * it.
         */
        public static final String IMAGEN_URL = "imagen_url";

        /**
         * The columns of the item queries, in their order, for a fichas uri whose query maps
         * imagen_url and favorito (the purchases).
         */
        public static final String[] COLUMNAS_ITEMS = {
                "ficha_id", "nombre", "tipo", "descripcion", "descripcioncorta", "imagenportada_id",
                "fechainicio", "horainicio", "fechafin", "horafin", "latitud", "longitud", "telefono",
                "prioridad", "entidades", "keywords", IMAGEN_URL, "favorito"};

        /**
         * Gives fichas/<lastSync>, which has no labels, so both getters return null for it unless
         * the value equals a label.
         */
        public static Uri buildFichaUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        /**
         * Gives fichas/id/<id>: getFichaId returns <id> and getIdiomaId returns null.
         */
        public static Uri buildFichaUriId(String id) {
            return CONTENT_URI.buildUpon().appendPath("id").appendPath(id).build();
        }

        public static Uri buildFichaUriIdioma(String idioma) {
            return CONTENT_URI.buildUpon().appendPath("idioma").appendPath(idioma).build();
        }

        /**
         * The arguments come id first, but the path puts idioma first: ("7", "es") gives
         * fichas/idioma/es/id/7. The getters search by label, so order inside the path does not
         * change what they return.
         */
        public static Uri buildFichaUriIdiomaId(String id, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("idioma").appendPath(idioma).appendPath("id").appendPath(id).build();
        }

        /**
         * ("7", "es") gives fichas/fichas/comercios/idioma/es/id/7. The repeated fichas segment
         * and the kind make the path differ from buildFichaUriIdiomaId, while the labels still let
         * the getters read it; the id label sits at index 5 and getFichaId returns "7".
         */
        public static Uri buildFichaComerciosCercanos(String id, String idioma) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FICHAS).appendPath("comercios").appendPath("idioma").appendPath(idioma).appendPath("id").appendPath(id).build();
        }

        /**
         * Same shape as buildFichaComerciosCercanos, with detalle as the kind at index 2.
         */
        public static Uri buildFichaDetalle(String id, String idioma) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FICHAS).appendPath("detalle").appendPath("idioma").appendPath(idioma).appendPath("id").appendPath(id).build();
        }

        /**
         * Same shape again, with promociones as the kind at index 2.
         */
        public static Uri buildFichaPromociones(String id, String idioma) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FICHAS).appendPath("promociones").appendPath("idioma").appendPath(idioma).appendPath("id").appendPath(id).build();
        }

        /**
         * Gives fichas/telefono/idioma/<idioma>. It carries no id label, so getFichaId returns
         * null for it.
         */
        public static Uri buildFichaTelefonosInteres(String idioma) {
            return CONTENT_URI.buildUpon().appendPath("telefono").appendPath("idioma").appendPath(idioma).build();
        }

        /**
         * Same shape as buildFichaTelefonosInteres, with miscompras in place of telefono.
         */
        public static Uri buildFichaMiBolsa(String idioma) {
            return CONTENT_URI.buildUpon().appendPath("miscompras").appendPath("idioma").appendPath(idioma).build();
        }

        /**
         * Same shape, with aplicaciones as the kind segment.
         */
        public static Uri buildFichaOtrasApp(String idioma) {
            return CONTENT_URI.buildUpon().appendPath("aplicaciones").appendPath("idioma").appendPath(idioma).build();
        }

        /**
         * Same shape as buildFichaComerciosCercanos, with categorias as the kind.
         */
        public static Uri buildFichaEnCategoria(String id, String idioma) {
            return CONTENT_URI.buildUpon().appendPath(PATH_FICHAS).appendPath("categorias").appendPath("idioma").appendPath(idioma).appendPath("id").appendPath(id).build();
        }

        /**
         * indexOf stops at the first match, so a value equal to "id" earlier in the path is taken
         * as the label. buildFichaUriIdiomaId("7", "id") gives fichas/idioma/id/id/7; indexOf
         * finds index 2, and the result is "id" rather than "7".
         */
        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int fichaIndex = segments.indexOf("id");
            return (fichaIndex != -1) ? segments.get(fichaIndex + 1) : null;
        }

        /**
         * Returns null when the idioma label is absent, and throws IndexOutOfBoundsException when
         * the label ends the path.
         */
        public static String getIdiomaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFecha = segments.indexOf(IDIOMA);
            return (segmentoFecha != -1) ? segments.get(segmentoFecha + 1) : null;
        }
    }

    /**
     * The getters read fixed indexes, so each fits one builder's shape. getFichaId and
     * getCategoriaId fit buildIdUri; getIdioma and getCategoriaIdFichasGps fit
     * buildCategoriasFichasConGPS.
     */
    public static class CategoriasFichas implements CategoriasFichasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIAS_FICHAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.categorias_ficha";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.categorias_ficha";

        /**
         * Puts the ficha id before the category id: ("4", "9") gives categorias_fichas/4/9, read
         * back at index 1 and index 2.
         */
        public static Uri buildIdUri(String idFicha, String idCategoria) {
            return CONTENT_URI.buildUpon().appendPath(idFicha).appendPath(idCategoria).build();
        }

        /**
         * BASE_CONTENT_URI plus the table segment equals CONTENT_URI, so ("es", 9) gives
         * categorias_fichas/gps/es/9. Concatenating with "" turns the int into its decimal text,
         * for example -1 into "-1".
         */
        public static Uri buildCategoriasFichasConGPS(String idioma, int categoriaId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORIAS_FICHAS).appendPath("gps").appendPath(idioma).appendPath("" + categoriaId).build();
        }

        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        /**
         * Reads index 2, the same index as getIdioma. In a buildIdUri path, index 2 holds the
         * category id; in the gps shape it holds the language.
         */
        public static String getCategoriaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }

        public static String getIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }

        /**
         * Index 3 exists only in the gps shape; on categorias_fichas/4/9 this throws
         * IndexOutOfBoundsException.
         */
        public static String getCategoriaIdFichasGps(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(3);
        }
    }

    /**
     * Every Media getter searches for a label, and each builder that takes a language writes it
     * after an idioma label.
     */
    public static class Media implements MediaColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MEDIA).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.media";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.media";

        public static Uri buildMediaUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        /**
         * An empty idioma becomes a single space so the idioma label is still followed by a
         * segment. Without it, ("5", "", "img") would give media/id/5/idioma/tipo/img and
         * getIdioma would return "tipo". With the space, getIdioma returns " ". A null idioma
         * throws NullPointerException at length().
         */
        public static Uri buildMediaIdIdiomaUri(String mediaId, String idioma, String tipo) {
            String nuevoIdioma = idioma.length() > 0 ? idioma : " ";
            return CONTENT_URI.buildUpon().appendPath("id").appendPath(mediaId).appendPath("idioma").appendPath(nuevoIdioma).appendPath("tipo").appendPath(tipo).build();
        }

        /**
         * Gives media/video/ficha/id/<idFicha>/idioma/<idioma>, with the kind at index 1. Here
         * getId returns the ficha id, not a media id.
         */
        public static Uri buildMediaFichaVideoUri(String idFicha, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("video").appendPath("ficha").appendPath("id").appendPath(idFicha).appendPath("idioma").appendPath(idioma).build();
        }

        /**
         * buildMediaGaleriaImagenUri shares the imagenes kind but has galeria at index 2 and no
         * language, so getIdioma returns null for its paths.
         */
        public static Uri buildMediaFichaImagenUri(String idFicha, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("imagenes").appendPath("ficha").appendPath("id").appendPath(idFicha).appendPath("idioma").appendPath(idioma).build();
        }

        public static Uri buildMediaGaleriaImagenUri(String idGaleria) {
            return CONTENT_URI.buildUpon().appendPath("imagenes").appendPath("galeria").appendPath("id").appendPath(idGaleria).build();
        }

        public static Uri buildMediaFichaAudioUri(String idFicha, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("audio").appendPath("ficha").appendPath("id").appendPath(idFicha).appendPath("idioma").appendPath(idioma).build();
        }

        public static String getIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFecha = segments.indexOf(IDIOMA);
            return (segmentoFecha != -1) ? segments.get(segmentoFecha + 1) : null;
        }

        /**
         * Returns whatever follows the first "id". In the ficha builders that is a ficha id, in
         * buildMediaIdIdiomaUri a media id, and in buildMediaGaleriaImagenUri a galeria id.
         */
        public static String getId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFecha = segments.indexOf("id");
            return (segmentoFecha != -1) ? segments.get(segmentoFecha + 1) : null;
        }

        /**
         * Only buildMediaIdIdiomaUri writes a tipo label, so this returns null for the other media
         * paths. An empty tipo leaves tipo as the last segment, and this then throws
         * IndexOutOfBoundsException.
         */
        public static String getTipo(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFecha = segments.indexOf("tipo");
            return (segmentoFecha != -1) ? segments.get(segmentoFecha + 1) : null;
        }
    }

    /**
     * Paths are fichas_media/<lastSync> or fichas_media/<fichaId>/<mediaId>, and the getters read
     * the second shape by position.
     */
    public static class FichasMedia implements FichasMediaColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_MEDIA).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_media";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_media";

        public static Uri buildFichasMedisUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        /**
         * (3, 8) gives fichas_media/3/8: getFichaId reads "3" at index 1 and getMediaId reads "8"
         * at index 2. Int text is never empty, so no segment is dropped; a one-segment lastSync
         * path has no index 2.
         */
        public static Uri buildFichasMediasIdUri(int fichaId, int mediaId) {
            return CONTENT_URI.buildUpon().appendPath("" + fichaId).appendPath("" + mediaId).build();
        }

        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        public static String getMediaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }
    }

    /**
     * There are three shapes: one segment after the table, origin/destination ids, and
     * promocion_comercio/<fichaId>/<idioma>. Getters read by position, and getDestinoId and
     * getPromocionId both read index 2.
     */
    public static class FichasFichas implements FichasFichasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_FICHAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_fichas";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_fichas";

        public static Uri buildFichasFichasUri(String version) {
            return CONTENT_URI.buildUpon().appendPath(version).build();
        }

        /**
         * (2, 5) gives fichas_fichas/2/5, read back by getOrigenId and getDestinoId.
         */
        public static Uri buildFichasFichasIdUri(int fichaOrigenId, int fichaDestinoId) {
            return CONTENT_URI.buildUpon().appendPath("" + fichaOrigenId).appendPath("" + fichaDestinoId).build();
        }

        /**
         * (7, "es") gives fichas_fichas/promocion_comercio/7/es. getPromocionId returns "7" from
         * index 2 and getIdioma returns "es" from index 3; getOrigenId would return
         * promocion_comercio here.
         */
        public static Uri buildPromocionesComercioUri(int fichaId, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("promocion_comercio").appendPath("" + fichaId).appendPath(idioma).build();
        }

        public static String getOrigenId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        public static String getDestinoId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }

        public static String getIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(3);
        }

        public static String getPromocionId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }
    }

    public static class FichasDetalles implements FichasDetallesColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_DETALLES).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_detalles";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_detalles";

        /**
         * Appends only the id: (5) gives fichas_detalles/id/5, which getId reads. getIdFicha and
         * getIdioma return null for it.
         */
        public static Uri buildFichasDetallesIdIdioma(int id) {
            return CONTENT_URI.buildUpon().appendPath("id").appendPath("" + id).build();
        }

        public static Uri buildFichasDetallesUri(String segmento) {
            return CONTENT_URI.buildUpon().appendPath(segmento).build();
        }

        /**
         * (12, "es") gives fichas_detalles/ficha/12/idioma_detalle/es, read back by getIdFicha and
         * getIdioma.
         */
        public static Uri buildFichasDetallesDeFichaIdioma(int fichaId, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("ficha").appendPath("" + fichaId).appendPath("idioma_detalle").appendPath(idioma).build();
        }

        public static String getId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("id");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }

        public static String getIdFicha(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("ficha");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }

        public static String getIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFicha = segments.indexOf("idioma_detalle");
            return (segmentoFicha != -1) ? segments.get(segmentoFicha + 1) : null;
        }


    }

    /**
     * Paths are rutas/<lastSync> or rutas/idioma/<idioma>/id/<rutaId>. getIdiomaId reads by
     * position and getRutaId by label.
     */
    public static class Rutas implements RutasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RUTAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.rutas";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.rutas";

        public static Uri buildRutasUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        /**
         * ("es", 4) gives rutas/idioma/es/id/4. The label comes from the IDIOMA column constant.
         */
        public static Uri buildRutasIdiomaUri(String idioma, int rutaId) {
            return CONTENT_URI.buildUpon().appendPath(IDIOMA).appendPath(idioma).appendPath("id").appendPath(String.valueOf(rutaId)).build();
        }

        /**
         * Index 2 holds the language only in the buildRutasIdiomaUri shape; on rutas/<lastSync>
         * there are two segments and get throws IndexOutOfBoundsException.
         */
        public static String getIdiomaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }

        public static String getRutaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("id");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }

    }

    /**
     * Both multi-segment builders place the ruta id at index 2, so getRutaId reads either
     * rutas_puntos/rutas/4 or rutas_puntos/<orden>/4.
     */
    public static class RutasPuntos implements RutasPuntosColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RUTAS_PUNTOS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.rutas_puntos";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.rutas_puntos";

        public static Uri buildPuntosEnRutas(int rutaId) {
            return CONTENT_URI.buildUpon().appendPath("rutas").appendPath("" + rutaId).build();
        }

        /**
         * The arguments are rutaId then orden, but the path stores orden first: (4, 2) gives
         * rutas_puntos/2/4, where getOrden reads "2" and getRutaId reads "4".
         */
        public static Uri buildRutaIdOrden(int rutaId, int orden) {
            return CONTENT_URI.buildUpon().appendPath("" + orden).appendPath("" + rutaId).build();
        }

        public static Uri buildRutasPuntosUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        public static String getRutaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }

        /**
         * On a buildPuntosEnRutas path, index 1 is the literal rutas, and that is what this
         * returns there.
         */
        public static String getOrden(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

    }

    /**
     * The getters search the ficha and ruta labels. buildFechasRutasUri writes no label, so both
     * return null for its paths unless the value equals a label.
     */
    public static class FichasRutas implements FichasRutasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_RUTAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_rutas";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_rutas";

        /**
         * ("12") gives fichas_rutas/rutas/ficha/12. The rutas segment does not equal the ruta
         * label, so getRutaId returns null here while getFichaId returns "12".
         */
        public static Uri buildFichaRutas(String fichaId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_RUTAS).appendPath("ficha").appendPath(fichaId).build();
        }

        public static Uri buildFechasRutasUri(String fecha) {
            return CONTENT_URI.buildUpon().appendPath(fecha).build();
        }

        /**
         * (12, 4) gives fichas_rutas/ficha/12/ruta/4, which both getters read.
         */
        public static Uri buildFichasRutasIdUri(int fichaId, int rutaId) {
            return CONTENT_URI.buildUpon().appendPath("ficha").appendPath("" + fichaId).appendPath("ruta").appendPath("" + rutaId).build();
        }

        public static String getRutaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("ruta");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }

        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("ficha");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }
    }

    public static class RutasFichas implements RutasFichasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RUTAS_FICHAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.rutas_fichas";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.rutas_fichas";

        /**
         * This and the one-argument buildFichasRutasIdUri both produce rutas_fichas/<value>, so
         * the path alone does not tell a language from a ruta id; getRegistroId returns the value
         * for either.
         */
        public static Uri buildRutasFichasUri(String idioma) {
            return CONTENT_URI.buildUpon().appendPath(idioma).build();
        }

        /**
         * (4, "es") gives rutas_fichas/fichas/ruta/4/idioma/es. The fichas segment does not equal
         * the ficha label, so getFichaId returns null here.
         */
        public static Uri buildFichasEnRutaUri(int rutaId, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("fichas").appendPath("ruta").appendPath("" + rutaId).appendPath("idioma").appendPath(idioma).build();
        }

        /**
         * (4, 12) gives rutas_fichas/ruta/4/ficha/12; the overload below writes only the ruta id,
         * with no label.
         */
        public static Uri buildFichasRutasIdUri(int rutaId, int fichaId) {
            return CONTENT_URI.buildUpon().appendPath("ruta").appendPath("" + rutaId).appendPath("ficha").appendPath("" + fichaId).build();
        }

        public static Uri buildFichasRutasIdUri(int rutaId) {
            return CONTENT_URI.buildUpon().appendPath("" + rutaId).build();
        }

        public static String getRutaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("ruta");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }

        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFechaId = segments.indexOf("ficha");
            return (segmentoFechaId != -1) ? segments.get(segmentoFechaId + 1) : null;
        }

        /**
         * Searches for the table segment, which every path here has at index 0, so this always
         * returns index 1. That is "4" for rutas_fichas/4 but "ruta" for
         * rutas_fichas/ruta/4/ficha/12, and the bare CONTENT_URI throws IndexOutOfBoundsException.
         */
        public static String getRegistroId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoRegistroId = segments.indexOf(PATH_RUTAS_FICHAS);
            return (segmentoRegistroId != -1) ? segments.get(segmentoRegistroId + 1) : null;
        }

        public static String getIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFechaId = segments.indexOf("idioma");
            return (segmentoFechaId != -1) ? segments.get(segmentoFechaId + 1) : null;
        }
    }

    /**
     * The only builder appends one unlabelled segment, while getId and getIdFicha look for id and
     * ficha labels; they return a value only for paths carrying those labels followed by a
     * segment.
     */
    public static class Estadisticas implements EstadisticasColums, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ESTADISTICAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.estadisticas";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.estadisticas";

        public static Uri buildEstadisticas(String dato) {
            return CONTENT_URI.buildUpon().appendPath(dato).build();
        }

        public static String getId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFichaId = segments.indexOf("id");
            return (segmentoFichaId != -1) ? segments.get(segmentoFichaId + 1) : null;
        }

        public static String getIdFicha(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFicha = segments.indexOf("ficha");
            return (segmentoFicha != -1) ? segments.get(segmentoFicha + 1) : null;
        }

    }

    /**
     * Items paths put the language at index 1 and end with a fecha label before the version. Each
     * fixed-index getter fits only some builders.
     */
    public static class Items implements ItemsColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEMS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.item";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.item";

        /**
         * Has two ? placeholders, nombre first and then descripcion, so selectionArgs needs two
         * values; for example {"%pan%", "%pan%"} matches rows where either column contains pan.
         */
        public static final String FILTRO_SELECTION = NOMBRE + " LIKE ? OR " + DESCRIPCION + " LIKE ?";


        /**
         * ("es", "3", "v1") gives items/es/padre/3/fecha/v1. getCategoriaPadreIdioma reads "es" at
         * index 1, getCategoriaPadreId reads "3" at index 3, and getFecha reads "v1" after the
         * label.
         */
        public static Uri buildItemsConPadreUri(String idioma, String padreId, String version) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath("padre").appendPath(padreId).appendPath("fecha").appendPath(version).build();
        }

        public static Uri buildItemsFavoritosUri(String idioma, String version) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath("favoritos").appendPath("fecha").appendPath(version).build();
        }

        /**
         * getCategoriaFiltro reads the filter at index 3. An empty filtro is dropped, so index 3
         * becomes the literal fecha, while getFecha still finds the version.
         */
        public static Uri buildItemsFiltroUri(String idioma, String filtro, String version) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath("filtro").appendPath(filtro).appendPath("fecha").appendPath(version).build();
        }

        /**
         * This builder and the next two put a fixed kind at index 2 and no id, so getFichaId on
         * their paths returns the kind, for example concursos.
         */
        public static Uri buildItemsConcursosUri(String idioma, String version) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath("concursos").appendPath("fecha").appendPath(version).build();
        }

        public static Uri buildItemsEncuestasUri(String idioma, String version) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath("encuestas").appendPath("fecha").appendPath(version).build();
        }

        public static Uri buildItemsPromocionesUri(String idioma, String version) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath("promociones").appendPath("fecha").appendPath(version).build();
        }

        /**
         * Places the ficha id at index 2, before promociones: ("es", "v1", 7) gives
         * items/es/7/promociones/fecha/v1, and getFichaId reads "7".
         */
        public static Uri buildItemsPromocionesFichaUri(String idioma, String version, int fichaId) {
            return CONTENT_URI.buildUpon().appendPath(idioma).appendPath(fichaId + "").appendPath("promociones").appendPath("fecha").appendPath(version).build();
        }

        /**
         * Index 3 holds the padre value only in buildItemsConPadreUri paths; in the filtro shape
         * the same index holds the filter.
         */
        public static String getCategoriaPadreId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(3);
        }

        public static String getCategoriaPadreIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        public static String getCategoriaFiltro(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(3);
        }

        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }

        /**
         * Every Items builder writes a fecha label, so this is the one getter that reads all of
         * their paths; it returns null only when the label is missing.
         */
        public static String getFecha(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoFecha = segments.indexOf("fecha");
            return (segmentoFecha != -1) ? segments.get(segmentoFecha + 1) : null;
        }

    }

    /**
     * Paths are favoritos/<categoriaId>/<fichaId>, with the category at index 1 and the ficha at
     * index 2.
     */
    public static class Favoritos implements FavoritosColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITOS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.favoritos";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.favoritos";

        public static Uri buildFavoritosUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        public static String getFavoritoCategoria(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        public static String getFavoritoFicha(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }


        /**
         * (9, 4) gives favoritos/9/4: getFavoritoCategoria returns "9" and getFavoritoFicha
         * returns "4".
         */
        public static Uri buildFavoritoPorIdCategoriaFicha(int categoriaId, int fichaId) {
            return CONTENT_URI.buildUpon().appendPath("" + categoriaId).appendPath("" + fichaId).build();
        }
    }

    /**
     * Both getters search labels. buildGaleriasDeFicha puts the ficha id after the id label, so
     * getGaleriaId returns that ficha id for its paths.
     */
    public static class Galerias implements GaleriasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GALERIAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.galerias";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.galerias";

        public static String getGaleriaIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoIdioma = segments.indexOf("idioma");
            return (segmentoIdioma != -1) ? segments.get(segmentoIdioma + 1) : null;
        }

        public static String getGaleriaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            int segmentoIdioma = segments.indexOf("id");
            return (segmentoIdioma != -1) ? segments.get(segmentoIdioma + 1) : null;
        }

        /**
         * (3, "es") gives galerias/idioma/es/id/3, read back by getGaleriaIdioma and getGaleriaId.
         */
        public static Uri buildGaleriaPorIdIdioma(int galeriaId, String idioma) {
            return CONTENT_URI.buildUpon().appendPath(IDIOMA).appendPath(idioma).appendPath("id").appendPath("" + galeriaId).build();
        }

        public static Uri buildGaleriasUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        /**
         * (12, "es") gives galerias/ficha/idioma/es/id/12. The ficha segment at index 1 marks this
         * shape, and getGaleriaId returns "12".
         */
        public static Uri buildGaleriasDeFicha(int fichaId, String idioma) {
            return CONTENT_URI.buildUpon().appendPath("ficha").appendPath("idioma").appendPath(idioma).appendPath("id").appendPath("" + fichaId).build();
        }

    }

    /**
     * buildGaleriasMediaIdUri puts (galeriaId, mediaId) at indexes 1 and 2 for the positional
     * getters; a galerias_media/<lastSync> path has no index 2.
     */
    public static class GaleriasMedia implements GaleriasMediaColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_GALERIAS_MEDIA).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.galerias_media";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.galerias_media";

        public static Uri buildGaleriasMediaUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        public static Uri buildGaleriasMediaIdUri(int galeriaId, int mediaId) {
            return CONTENT_URI.buildUpon().appendPath("" + galeriaId).appendPath("" + mediaId).build();
        }

        public static String getGaleriaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        public static String getMediaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }
    }

    /**
     * buildFichasGaleriasIdUri(5, 2) gives fichas_galerias/5/2, so getFichaId returns "5" and
     * getGaleriaId returns "2".
     */
    public static class FichasGalerias implements FichasGaleriasColumns, BaseColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FICHAS_GALERIAS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.fichas_galerias";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.fichas_galerias";

        public static Uri buildFichasGaleriasUri(String lastSync) {
            return CONTENT_URI.buildUpon().appendPath(lastSync).build();
        }

        public static Uri buildFichasGaleriasIdUri(int fichaId, int galeriaId) {
            return CONTENT_URI.buildUpon().appendPath("" + fichaId).appendPath("" + galeriaId).build();
        }

        public static String getFichaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(1);
        }

        public static String getGaleriaId(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }
    }


    public static class Badge implements BadgeColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BADGE).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.fennebex.badge";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.fennebex.badge";

        public static Uri buildBadgeUri(String ficha) {
            return CONTENT_URI.buildUpon().appendPath(ficha).build();
        }

        public static Uri buildBadge(String version) {
            return CONTENT_URI.buildUpon().appendPath("todo").appendPath(version).build();
        }

        public static Uri buildConcursosBadge(String version) {
            return CONTENT_URI.buildUpon().appendPath("concursos").appendPath(version).build();
        }

        public static Uri buildEncuestasBadge(String version) {
            return CONTENT_URI.buildUpon().appendPath("encuestas").appendPath(version).build();
        }

        public static String getIdioma(Uri uri) {
            List<String> segments = uri.getPathSegments();
            return segments.get(2);
        }
    }


}
