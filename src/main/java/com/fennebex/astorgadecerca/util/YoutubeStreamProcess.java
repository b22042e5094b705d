package com.fennebex.astorgadecerca.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Reads a YouTube watch page and lists the streams named in its url_encoded_fmt_stream_map.
 */
public class YoutubeStreamProcess {

	private static final String MAPA = "\"url_encoded_fmt_stream_map\":\"";

	/**
	 * One stream: ext is the file kind of its type ("mp4", "3gpp"...), type its quality
	 * ("medium", "high"...), url its address, still percent-encoded.
	 */
	public static class Video {
		public String ext = "", type = "", url = "";
	}

	/**
	 * Empty when the page names no streams.
	 */
	public static ArrayList<Video> getStreamingUrisFromYouTubePage(String youtubeUrl) throws IOException {
		ArrayList<Video> videos = new ArrayList<>();
		String pagina = descargar(youtubeUrl);
		int inicio = pagina.indexOf(MAPA);
		if (inicio < 0) {
			return videos;
		}
		inicio += MAPA.length();
		String mapa = pagina.substring(inicio, pagina.indexOf('"', inicio)).replace("\\u0026", "&");
		for (String stream : mapa.split(",")) {
			Video video = new Video();
			for (String par : stream.split("&")) {
				int igual = par.indexOf('=');
				if (igual < 0) {
					continue;
				}
				String clave = par.substring(0, igual);
				String valor = par.substring(igual + 1);
				if (clave.equals("url")) {
					video.url = valor;
				} else if (clave.equals("quality")) {
					video.type = valor;
				} else if (clave.equals("type")) {
					// "video/mp4; codecs=..." -> "mp4"
					String mime = URLDecoder.decode(valor, "UTF-8").split(";")[0];
					video.ext = mime.substring(mime.indexOf('/') + 1);
				}
			}
			if (video.url.length() > 0) {
				videos.add(video);
			}
		}
		return videos;
	}

	private static String descargar(String direccion) throws IOException {
		HttpURLConnection conexion = (HttpURLConnection) new URL(direccion).openConnection();
		try {
			InputStream entrada = conexion.getInputStream();
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = entrada.read(buffer)) > 0) {
				salida.write(buffer, 0, leidos);
			}
			return salida.toString("UTF-8");
		} finally {
			conexion.disconnect();
		}
	}
}
