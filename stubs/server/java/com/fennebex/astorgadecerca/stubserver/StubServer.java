package com.fennebex.astorgadecerca.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STUB: a small stand-in for the app's servers (sync server, notices and weather pages, ATM list,
 * Google Directions, media files), which can't be had here. It answers every call the app makes
 * (shared docs PROTOCOL.md) from a data file it loads, by path alone, whatever the Host header, so
 * runs point the app's URLs at it with the JVM's proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=port()); requests then come in proxy form, with an absolute URI.
 *
 * Data file (stubs/server/data.json): the 14 sync tables and "configuracion" under the names of the
 * sync answer, plus "compras" (device id -> {fichas, fichas_detalles}), "cajeros", "tiempo"
 * (language -> {titulo, dias}), "notificaciones" and "paginas" (path -> {titulo, texto}). A string
 * "@hoy", "@hoy+N" or "@hoy-N" is turned into today's date plus N days (yyyy-MM-dd) at load. Media
 * urls ".../media/NAME" are the files in the folder media/ beside the data file.
 *
 * Start: {@code java -cp target/test-classes com.fennebex.astorgadecerca.stubserver.StubServer [port] [data file]}.
 */
public class StubServer {

    public static final String DATOS_POR_DEFECTO = "stubs/server/data.json";

    /** The tables in the order of the app's version token and of its sync answer. */
    static final String[] TABLAS = {"categorias", "fichas", "categorias_fichas", "media", "rutas", "rutas_puntos",
            "galerias", "galerias_media", "fichas_galerias", "fichas_fichas", "rutas_fichas", "fichas_rutas",
            "fichas_media", "fichas_detalles"};

    /** A purchase stand-in answers that nothing was paid; "code;message" with no OK in it. */
    static final String PAGO_NO_REALIZADO = "KO;\"Pago no realizado\"";

    private final HttpServer http;
    private final ExecutorService hilos;
    private final File carpeta;
    private final Map<String, Object> datos;

    private final List<Map<String, Object>> estadisticas = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    private final List<Map<String, String>> dispositivos = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> posiciones = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> compras = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> peticiones = Collections.synchronizedList(new ArrayList<String>());

    @SuppressWarnings("unchecked")
    private StubServer(int puerto, File ficheroDatos) throws IOException {
        carpeta = ficheroDatos.getAbsoluteFile().getParentFile();
        datos = (Map<String, Object>) conFechas(Json.parse(new String(Files.readAllBytes(ficheroDatos.toPath()), StandardCharsets.UTF_8)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(hilos);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts the server on the port (0 = a free one) serving the given data file. */
    public static StubServer start(int puerto, String ficheroDatos) throws IOException {
        return new StubServer(puerto, new File(ficheroDatos));
    }

    /** Starts the server on the port with stubs/server/data.json (relative to the project folder). */
    public static StubServer start(int puerto) throws IOException {
        return start(puerto, DATOS_POR_DEFECTO);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        hilos.shutdownNow();
    }

    /** Rows posted to estadisticas, as sent (idIndicador, fecha_hora, origen_tipo, dispositivo, entidad_tipo, entidad_id). */
    public List<Map<String, Object>> statistics() {
        return copia(estadisticas);
    }

    /** Push registrations: plataforma, token, aplicacion, idioma, dispositivo, modelo. */
    public List<Map<String, String>> devices() {
        return copia(dispositivos);
    }

    /** Positions sent for nearby promotions: latitud, longitud, dispositivo. */
    public List<Map<String, String>> positions() {
        return copia(posiciones);
    }

    /** Purchase attempts (all answered unpaid): ficha_id, dispositivo. */
    public List<Map<String, String>> purchases() {
        return copia(compras);
    }

    /** Every request served, as "METHOD path" or "METHOD path?query". */
    public List<String> requests() {
        return copia(peticiones);
    }

    /** Adds a row (JSON object text) to a sync table, as a change on the server; it is sent to apps whose version is older. */
    @SuppressWarnings("unchecked")
    public void addRow(String tabla, String filaJson) {
        synchronized (datos) {
            tabla(tabla).add((Map<String, Object>) conFechas(Json.parse(filaJson)));
        }
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(puerto, args.length > 1 ? args[1] : DATOS_POR_DEFECTO);
        System.out.println("StubServer: puerto " + s.port() + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    private void atender(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String ruta = uri.getPath() == null ? "" : uri.getPath();
            String query = uri.getRawQuery();
            peticiones.add(ex.getRequestMethod() + " " + ruta + (query == null ? "" : "?" + query));
            byte[] cuerpo = leer(ex.getRequestBody());

            int i;
            if ((i = ruta.indexOf("/sync/all/")) >= 0) {
                enviar(ex, 200, "application/json", sincronizar(ruta.substring(i + "/sync/all/".length())));
            } else if ((i = ruta.indexOf("/sync/contenido_media/")) >= 0) {
                String[] p = ruta.substring(i + "/sync/contenido_media/".length()).split("/");
                String contenido = contenidoMedia(p[0], p.length > 1 ? p[1] : "0");
                if (contenido == null) enviar(ex, 404, "text/plain", "no media " + p[0]);
                else enviar(ex, 200, "application/json", contenido);
            } else if ((i = ruta.indexOf("/sync/mis_compras/")) >= 0) {
                enviar(ex, 200, "application/json", misCompras(ruta.substring(i + "/sync/mis_compras/".length())));
            } else if ((i = ruta.indexOf("/sync/comprar_producto/")) >= 0) {
                String[] p = ruta.substring(i + "/sync/comprar_producto/".length()).split("/", -1);
                compras.add(mapa("ficha_id", p[0], "dispositivo", p.length > 1 ? p[1] : ""));
                enviar(ex, 200, "text/plain", PAGO_NO_REALIZADO);
            } else if (ruta.endsWith("/sync/estadisticas")) {
                estadisticas(ex, new String(cuerpo, StandardCharsets.UTF_8));
            } else if ((i = ruta.indexOf("/sync/posiciones/")) >= 0) {
                String[] p = ruta.substring(i + "/sync/posiciones/".length()).split("/", -1);
                posiciones.add(mapa("latitud", p[0], "longitud", p.length > 1 ? p[1] : "", "dispositivo", p.length > 2 ? p[2] : ""));
                enviar(ex, 200, "text/plain", "OK");
            } else if ((i = ruta.indexOf("/sync/dispositivos/")) >= 0) {
                String[] p = (ruta.substring(i + "/sync/dispositivos/".length()) + "//////").split("/", -1);
                dispositivos.add(mapa("plataforma", p[0], "token", p[1], "aplicacion", p[2], "idioma", p[3],
                        "dispositivo", p[4], "modelo", p[5]));
                enviar(ex, 200, "text/plain", "OK");
            } else if (ruta.endsWith("/sync/cajeros")) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("resultValues", lista("cajeros"));
                enviar(ex, 200, "application/json", Json.write(r));
            } else if (ruta.endsWith("/notificaciones/index.php")) {
                enviar(ex, 200, "text/html", paginaNotificaciones(parametro(query, "idterminal")));
            } else if (ruta.equals("/weather")) {
                enviar(ex, 200, "text/html", paginaTiempo(parametro(query, "idioma")));
            } else if (ruta.endsWith("/maps/api/directions/json")) {
                enviar(ex, 200, "application/json", ruta(parametro(query, "origin"), parametro(query, "destination")));
            } else if (ruta.startsWith("/media/") && !ruta.contains("..") && new File(carpeta, ruta).isFile()) {
                enviar(ex, 200, tipoFichero(ruta), Files.readAllBytes(new File(carpeta, ruta).toPath()));
            } else if (mapaDe(datos.get("paginas")).containsKey(ruta)) {
                Map<String, Object> p = mapaDe(mapaDe(datos.get("paginas")).get(ruta));
                enviar(ex, 200, "text/html", html(String.valueOf(p.get("titulo")), String.valueOf(p.get("texto"))));
            } else {
                enviar(ex, 404, "text/plain", "no encontrado: " + ruta);
            }
        } catch (RuntimeException e) {
            enviar(ex, 500, "text/plain", "KO;\"" + e + "\"");
        }
    }

    /**
     * The answer to sync/all/TOKEN/10: for each table, the rows whose version is greater (as text)
     * than the app's version for it; the token holds the 14 versions joined by '$'.
     */
    String sincronizar(String resto) {
        String token = resto.contains("/") ? resto.substring(0, resto.lastIndexOf('/')) : resto;
        String[] versiones = token.split("\\$", -1);
        Map<String, Object> respuesta = new LinkedHashMap<>();
        synchronized (datos) {
            for (int t = 0; t < TABLAS.length; t++) {
                String version = t < versiones.length && !versiones[t].isEmpty() ? versiones[t] : "0";
                List<Object> filas = new ArrayList<>();
                for (Map<String, Object> fila : tabla(TABLAS[t])) {
                    if (String.valueOf(fila.get("version")).compareTo(version) > 0) {
                        filas.add(completar(TABLAS[t], fila));
                    }
                }
                respuesta.put(TABLAS[t], filas);
            }
            respuesta.put("configuracion", lista("configuracion"));
        }
        return Json.write(respuesta);
    }

    private String contenidoMedia(String id, String idioma) throws IOException {
        // The app asks for images (tipo image); 0 = es, 1 = en decides between rows of other tipos.
        Map<String, Object> elegida = null;
        int mejor = -1;
        synchronized (datos) {
            for (Map<String, Object> m : tabla("media")) {
                int valor = ("image".equalsIgnoreCase(String.valueOf(m.get("tipo"))) ? 2 : 0)
                        + (("1".equals(idioma) ? "en" : "es").equals(m.get("idioma")) ? 1 : 0);
                if (String.valueOf(m.get("media_id")).equals(id) && valor > mejor) {
                    elegida = m;
                    mejor = valor;
                }
            }
        }
        if (elegida == null) return null;
        File f = new File(carpeta, URI.create(String.valueOf(elegida.get("url"))).getPath());
        if (!f.isFile()) return null;
        Map<String, Object> contenido = new LinkedHashMap<>();
        contenido.put("contenido_imagen", Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
        return Json.write(Collections.singletonList(contenido));
    }

    private String misCompras(String dispositivo) {
        Map<String, Object> deEse = mapaDe(mapaDe(datos.get("compras")).get(dispositivo));
        Map<String, Object> respuesta = new LinkedHashMap<>();
        for (String t : new String[] {"fichas", "fichas_detalles"}) {
            List<Object> filas = new ArrayList<>();
            Object l = deEse.get(t);
            if (l instanceof List) for (Object f : (List<?>) l) filas.add(completar(t, mapaDe(f)));
            respuesta.put(t, filas);
        }
        return Json.write(respuesta);
    }

    @SuppressWarnings("unchecked")
    private void estadisticas(HttpExchange ex, String cuerpo) throws IOException {
        Object filas;
        try {
            filas = Json.parse(cuerpo);
        } catch (RuntimeException e) {
            filas = null;
        }
        if (!(filas instanceof List)) {
            enviar(ex, 400, "text/plain", "KO;\"se esperaba un array JSON\"");
            return;
        }
        for (Object f : (List<Object>) filas) estadisticas.add(mapaDe(f));
        enviar(ex, 200, "text/plain", "OK");
    }

    /**
     * A walking route as Google Directions gives it, reduced to what the app reads: a straight line
     * from origin to destination as an encoded polyline, and its bounds.
     */
    static String ruta(String origen, String destino) {
        Map<String, Object> respuesta = new LinkedHashMap<>();
        double[] o = coordenadas(origen), d = coordenadas(destino);
        if (o == null || d == null) {
            respuesta.put("routes", new ArrayList<>());
            respuesta.put("status", "INVALID_REQUEST");
            return Json.write(respuesta);
        }
        Map<String, Object> linea = new LinkedHashMap<>();
        linea.put("points", codificarPolilinea(new double[][] {o, d}));
        Map<String, Object> limites = new LinkedHashMap<>();
        limites.put("northeast", punto(Math.max(o[0], d[0]), Math.max(o[1], d[1])));
        limites.put("southwest", punto(Math.min(o[0], d[0]), Math.min(o[1], d[1])));
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("bounds", limites);
        route.put("overview_polyline", linea);
        route.put("summary", "");
        respuesta.put("routes", Collections.singletonList(route));
        respuesta.put("status", "OK");
        return Json.write(respuesta);
    }

    /**
     * Google's encoded polyline: each point as the change in latitude, then in longitude, from the
     * point before, in units of 1e-5 degrees; each change is doubled (inverted when negative) and
     * written in 5-bit chunks, lowest first, each chunk + 63 as a character, with 0x20 set on every
     * chunk that has another after it.
     */
    static String codificarPolilinea(double[][] puntos) {
        StringBuilder sb = new StringBuilder();
        long latAnterior = 0, lngAnterior = 0;
        for (double[] p : puntos) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            codificar(lat - latAnterior, sb);
            codificar(lng - lngAnterior, sb);
            latAnterior = lat;
            lngAnterior = lng;
        }
        return sb.toString();
    }

    private static void codificar(long delta, StringBuilder sb) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static double[] coordenadas(String texto) {
        if (texto == null) return null;
        String[] p = texto.split(",");
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> punto(double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lat", lat);
        m.put("lng", lng);
        return m;
    }

    private String paginaNotificaciones(String dispositivo) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : lista("notificaciones")) {
            Map<String, Object> n = mapaDe(o);
            if (n.containsKey("dispositivo") && !String.valueOf(n.get("dispositivo")).equals(dispositivo)) continue;
            sb.append("<li><b>").append(n.get("fecha")).append(" ").append(n.get("titulo")).append("</b><br>")
                    .append(n.get("texto")).append("</li>");
        }
        return html("Notificaciones", sb.append("</ul>").toString());
    }

    private String paginaTiempo(String idioma) {
        Map<String, Object> tiempo = mapaDe(datos.get("tiempo"));
        Map<String, Object> t = mapaDe(tiempo.containsKey(idioma) ? tiempo.get(idioma) : tiempo.get("es"));
        StringBuilder sb = new StringBuilder("<ul>");
        Object dias = t.get("dias");
        if (dias instanceof List) {
            for (Object o : (List<?>) dias) {
                Map<String, Object> d = mapaDe(o);
                sb.append("<li>").append(d.get("fecha")).append(": ").append(d.get("cielo")).append(", ")
                        .append(d.get("minima")).append(" / ").append(d.get("maxima")).append(" &deg;C</li>");
            }
        }
        return html(String.valueOf(t.get("titulo")), sb.append("</ul>").toString());
    }

    private static String html(String titulo, String cuerpo) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
                + titulo + "</h1>" + cuerpo + "</body></html>";
    }

    /** The row with the values the server's tables give to fields left out of the data file. */
    private static Map<String, Object> completar(String tabla, Map<String, Object> fila) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("delete", 0L);
        if (tabla.equals("categorias") || tabla.equals("fichas")) {
            r.put("descripcion", "");
            r.put("fechadesdepublicacion", "2000-01-01");
            r.put("fechahastapublicacion", "2099-12-31");
            r.put("fechainicio", "1900-01-01");
            r.put("horainicio", "");
            r.put("fechafin", "1900-01-01");
            r.put("horafin", "");
            r.put("entidades", "");
            r.put("importancia", 0L);
        }
        if (tabla.equals("categorias")) {
            r.put("imagenportada_id", 0L);
            r.put("imagenicono_id", 0L);
            r.put("colorcategoria_id", "");
        }
        if (tabla.equals("fichas")) {
            for (String k : new String[] {"latitud", "longitud", "email", "descripcioncorta", "direccion", "keywords",
                    "telefono", "informaciondestacada", "lugar"}) {
                r.put(k, "");
            }
            r.put("imagenportada_id", 0L);
            r.put("tipo", "basico");
        }
        if (tabla.equals("fichas_detalles")) {
            r.put("tipo", "");
            r.put("texto", "");
        }
        r.putAll(fila);
        return r;
    }

    /** Replaces "@hoy", "@hoy+N" and "@hoy-N" with today's date plus N days, everywhere in the data. */
    @SuppressWarnings("unchecked")
    private static Object conFechas(Object v) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) e.setValue(conFechas(e.getValue()));
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) l.set(i, conFechas(l.get(i)));
        } else if (v instanceof String && ((String) v).startsWith("@hoy")) {
            String resto = ((String) v).substring(4).replace("+", "");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, resto.isEmpty() ? 0 : Integer.parseInt(resto));
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> tabla(String nombre) {
        Object l = datos.get(nombre);
        if (!(l instanceof List)) {
            l = new ArrayList<>();
            datos.put(nombre, l);
        }
        return (List<Map<String, Object>>) l;
    }

    private List<Object> lista(String nombre) {
        Object l = datos.get(nombre);
        return l instanceof List ? new ArrayList<Object>((List<?>) l) : new ArrayList<Object>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> mapaDe(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
    }

    private static Map<String, String> mapa(String... claveValor) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < claveValor.length; i += 2) m.put(claveValor[i], claveValor[i + 1]);
        return m;
    }

    private static <T> List<T> copia(List<T> l) {
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    private static String parametro(String query, String nombre) throws IOException {
        if (query == null) return null;
        for (String par : query.split("&")) {
            int i = par.indexOf('=');
            if (i > 0 && par.substring(0, i).equals(nombre)) return URLDecoder.decode(par.substring(i + 1), "UTF-8");
        }
        return null;
    }

    private static String tipoFichero(String ruta) {
        if (ruta.endsWith(".png")) return "image/png";
        if (ruta.endsWith(".jpg") || ruta.endsWith(".jpeg")) return "image/jpeg";
        if (ruta.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void enviar(HttpExchange ex, int estado, String tipo, String texto) throws IOException {
        enviar(ex, estado, tipo + "; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    private static void enviar(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(estado, head ? -1 : cuerpo.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(cuerpo);
            }
        }
        ex.close();
    }
}
