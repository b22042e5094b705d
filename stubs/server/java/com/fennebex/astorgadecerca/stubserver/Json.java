/*
 * parse runs a recursive-descent reader over one cursor, pos, shared by all the reading methods,
 * and rejects any text left after the first value; write recurses through Maps and Lists, writes
 * Numbers and Booleans as they print, and writes any other object as the string of its toString.
 */
package com.fennebex.astorgadecerca.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stub server (see StubServer): a minimal JSON reader and writer, so that the server
 * runs from a plain `java -cp` with no Android class. Objects are LinkedHashMaps (key order kept),
 * arrays are Lists, numbers are Long or Double.
 */
public final class Json {

    private final String texto;
    private int pos;

    private Json(String texto) {
        this.texto = texto;
    }

    public static Object parse(String texto) {
        Json j = new Json(texto);
        Object valor = j.valor();
        j.espacios();
        if (j.pos != texto.length()) throw j.error("texto de más");
        return valor;
    }

    public static String write(Object valor) {
        StringBuilder sb = new StringBuilder();
        escribir(valor, sb);
        return sb.toString();
    }

    private Object valor() {
        espacios();
        if (pos >= texto.length()) throw error("fin inesperado");
        char c = texto.charAt(pos);
        switch (c) {
            case '{': return objeto();
            case '[': return array();
            case '"': return cadena();
            case 't': return literal("true", Boolean.TRUE);
            case 'f': return literal("false", Boolean.FALSE);
            case 'n': return literal("null", null);
            default: return numero();
        }
    }

    private Map<String, Object> objeto() {
        Map<String, Object> m = new LinkedHashMap<>();
        pos++;
        espacios();
        if (texto.charAt(pos) == '}') { pos++; return m; }
        while (true) {
            espacios();
            if (texto.charAt(pos) != '"') throw error("se esperaba una clave");
            String clave = cadena();
            espacios();
            if (texto.charAt(pos++) != ':') throw error("se esperaba ':'");
            m.put(clave, valor());
            espacios();
            char c = texto.charAt(pos++);
            if (c == '}') return m;
            if (c != ',') throw error("se esperaba ',' o '}'");
        }
    }

    private List<Object> array() {
        List<Object> l = new ArrayList<>();
        pos++;
        espacios();
        if (texto.charAt(pos) == ']') { pos++; return l; }
        while (true) {
            l.add(valor());
            espacios();
            char c = texto.charAt(pos++);
            if (c == ']') return l;
            if (c != ',') throw error("se esperaba ',' o ']'");
        }
    }

    private String cadena() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            char c = texto.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = texto.charAt(pos++);
            // A backslash before any character other than n, t, r, b, f or u keeps that character,
            // so \x reads as x, while standard JSON accepts only a fixed set of escapes.
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(texto.substring(pos, pos + 4), 16)); pos += 4; break;
                default: sb.append(e);
            }
        }
    }

    private Object literal(String palabra, Object valor) {
        if (!texto.startsWith(palabra, pos)) throw error("literal desconocido");
        pos += palabra.length();
        return valor;
    }

    private Object numero() {
        int inicio = pos;
        while (pos < texto.length() && "+-0123456789.eE".indexOf(texto.charAt(pos)) >= 0) pos++;
        String n = texto.substring(inicio, pos);
        if (n.isEmpty()) throw error("valor no válido");
        if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) return Long.valueOf(n);
        return Double.valueOf(n);
    }

    private void espacios() {
        while (pos < texto.length() && Character.isWhitespace(texto.charAt(pos))) pos++;
    }

    private IllegalArgumentException error(String motivo) {
        return new IllegalArgumentException("JSON: " + motivo + " en la posición " + pos);
    }

    @SuppressWarnings("unchecked")
    private static void escribir(Object v, StringBuilder sb) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean primero = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!primero) sb.append(',');
                primero = false;
                cadena(e.getKey(), sb);
                sb.append(':');
                escribir(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean primero = true;
            for (Object o : (List<Object>) v) {
                if (!primero) sb.append(',');
                primero = false;
                escribir(o, sb);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            cadena(v.toString(), sb);
        }
    }

    private static void cadena(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
