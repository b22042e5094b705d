package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fennebex.astorgadecerca.adapters.galeriaJHS.PageAdapter;
import com.fennebex.astorgadecerca.adapters.galeriaJHS.PagerGaleria;
import com.fennebex.astorgadecerca.ui.activitys.GaleriaJHS;
import com.fennebex.astorgadecerca.ui.activitys.MediaPlayerActivity;
import com.fennebex.astorgadecerca.ui.list_horizontal_galeria.ListViewHorizontal;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The detail's Multimedia button: the gallery and the video player. */
@RunWith(RobolectricTestRunner.class)
public class MultimediaTest {

    /** Taps Multimedia on the detail of the ficha; with a gallery and a video it asks which, and the user picks one. */
    static Activity multimedia(int ficha, int opcion) {
        Activity d = DetalleTest.detalle(DetalleTest.deLaLista(ficha, 3));
        DetalleTest.boton(d, R.id.contenedor_botonera_inferior, R.string.multimedia).performClick();
        if (opcion >= 0) {
            ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(d.getString(R.string.galeria_mosaico_nombre), opciones.getAdapter().getItem(0));
            assertEquals(d.getString(R.string.audio), opciones.getAdapter().getItem(1));
            opciones.performItemClick(null, opcion, opcion);
        }
        return Anfitrion.siguiente();
    }

    private static final String VIDEO = "http://www.sync-server.example/media/30.mp4";

    /**
     * The host's part: the stream of VIDEO plays, and a call that a player's state doesn't allow fails, as on a device.
     * Returns the players the app creates from now on.
     */
    private static List<ShadowMediaPlayer> reproductores() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<ShadowMediaPlayer> reproductores = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            reproductores.add(shadow);
        });
        return reproductores;
    }

    @Test
    public void laGaleriaPasaLasImagenesDeLaFichaConSuTiraDeMiniaturasYSeAmplian() {
        Anfitrion.servicios();
        Activity g = multimedia(201, 0);

        assertEquals(GaleriaJHS.class, g.getClass());
        assertEquals("Cathedral of Saint Mary", DetalleTest.texto(g, R.id.titulo_barra));
        PagerGaleria paginas = g.findViewById(R.id.view_pager_galeria);
        PageAdapter imagenes = (PageAdapter) paginas.getAdapter();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < imagenes.getCount(); i++) {
            urls.add(imagenes.getData(i));
        }
        // the ficha's own image, then its gallery in order
        assertEquals(Arrays.asList("http://www.sync-server.example/media/12.png", "http://www.sync-server.example/media/21.png",
                "http://www.sync-server.example/media/22.png", "http://www.sync-server.example/media/23.png"), urls);
        ListViewHorizontal tira = g.findViewById(R.id.scroll_galeria);
        assertEquals(View.VISIBLE, tira.getVisibility());
        assertEquals(4, tira.getAdapter().getCount());

        tira.performItemClick(tira.getChildAt(2), 2, 2);
        assertEquals(2, paginas.getCurrentItem());
        SubsamplingScaleImageView imagen = paginas.findViewById(2);
        assertTrue(Anfitrion.esperar(imagen::hasImage));
        assertTrue(imagen.isZoomEnabled());

        // Paging to and fro faster than a page's 100 ms between loads sets Picasso's cached bitmap twice on the page's
        // new view; the second time must not recycle it, as the cache and the strip still draw it
        for (int pagina : new int[]{0, 2, 0, 2, 0, 2}) {
            tira.performItemClick(null, pagina, pagina);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        imagen = paginas.findViewById(2);
        assertFalse(((Bitmap) ReflectionHelpers.getField(imagen, "bitmap")).isRecycled());
    }

    @Test
    public void unVideoSeReproduceAquiYUnoDeYoutubeSeAbreEnOtraApp() {
        Anfitrion.servicios();
        List<ShadowMediaPlayer> reproductores = reproductores();

        Activity v = multimedia(201, 1);

        assertEquals(MediaPlayerActivity.class, v.getClass());
        assertEquals("Cathedral of Saint Mary", DetalleTest.texto(v, R.id.titulo_barra));
        assertEquals(1, reproductores.size());
        assertEquals(DataSource.toDataSource(VIDEO), reproductores.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, reproductores.get(0).getState());
        assertEquals(View.VISIBLE, v.findViewById(R.id.pause).getVisibility());

        // Gaudí Palace has only a YouTube video: Multimedia opens it at once, and it goes to another app
        multimedia(202, -1);
        Intent fuera = shadowOf(Anfitrion.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuera.getAction());
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=astorga-gaudi"), fuera.getData());
        assertEquals(1, reproductores.size());
    }

    /** The gallery rebuilt by the system after it ended the app shows its image again. */
    @Test
    public void laGaleriaRehechaPorElSistemaVuelveAMostrarSuImagen() {
        Anfitrion.servicios();
        Intent intent = multimedia(201, 0).getIntent();
        ActivityController<GaleriaJHS> galeria = Robolectric.buildActivity(GaleriaJHS.class, intent).setup();

        // the system ends the app's process in the background (its static state goes with it), then rebuilds the screen
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        galeria.recreate();
        SubsamplingScaleImageView imagen = galeria.get().findViewById(R.id.view_pager_galeria).findViewById(0);
        assertTrue(Anfitrion.esperar(imagen::hasImage));
    }

    private static Intent video(int media) {
        return new Intent(Anfitrion.app(), MediaPlayerActivity.class).putExtra(MediaPlayerActivity.TIPO_MEDIA, MediaPlayerActivity.VIDEO)
                .putExtra(MediaPlayerActivity.ID_MEDIA, media).putExtra(MediaPlayerActivity.ID_FICHA_TAG, 201);
    }

    /** Back in the app after leaving the player, play plays the video again, and pause and play go on working. */
    @Test
    public void trasVolverALaAppPlayVuelveAReproducir() {
        Anfitrion.servicios();
        List<ShadowMediaPlayer> reproductores = reproductores();
        ActivityController<MediaPlayerActivity> video = Robolectric.buildActivity(MediaPlayerActivity.class, video(30)).setup();

        video.pause().resume();
        video.get().findViewById(R.id.play).performClick();
        Anfitrion.esperar();
        assertEquals(ShadowMediaPlayer.State.STARTED, reproductores.get(0).getState());
        video.get().findViewById(R.id.pause).performClick();
        video.get().findViewById(R.id.play).performClick();
        Anfitrion.esperar();
        assertEquals(ShadowMediaPlayer.State.STARTED, reproductores.get(0).getState());
    }

    /**
     * A video that can't be opened, one with no url in the app's language, and a player screen restored after the
     * system ended the app leave the screen up; the last plays its video anew.
     */
    @Test
    public void unVideoSinReproductorNoCierraLaPantalla() {
        for (String fila : new String[]{"\"media_id\": 32, \"tipo\": \"video\", \"idioma\": \"es\"", "\"media_id\": 33, \"tipo\": \"video\", \"idioma\": \"en\""}) {
            Anfitrion.SERVIDOR.addRow("media", "{" + fila + ", \"url\": \"http://www.sync-server.example/media/3x.mp4\", \"version\": \"2016-05-10 10:00:00\"}");
        }
        Anfitrion.servicios();
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.sync-server.example/media/3x.mp4"), new IOException("no stream"));
        assertFalse(Anfitrion.abrir(video(33)).isFinishing());
        assertFalse(Anfitrion.abrir(video(32)).isFinishing());

        List<ShadowMediaPlayer> reproductores = reproductores();
        ActivityController<MediaPlayerActivity> video = Robolectric.buildActivity(MediaPlayerActivity.class, video(30)).setup();
        Bundle estado = new Bundle();
        video.saveInstanceState(estado).pause().stop().destroy();
        // the app's process ends, and with it the player
        ReflectionHelpers.setStaticField(MediaPlayerActivity.class, "player", null);
        reproductores.clear();
        Robolectric.buildActivity(MediaPlayerActivity.class, video(30)).setup(estado);
        assertEquals(ShadowMediaPlayer.State.STARTED, reproductores.get(0).getState());
    }
}
