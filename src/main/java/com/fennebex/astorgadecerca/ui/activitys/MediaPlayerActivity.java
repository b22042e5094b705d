/*
 * Plays the audio or video of one media entry whose id and type arrive as intent extras, using a
 * play button, a pause button and a loading indicator. onCreate finds the views, reads the extras
 * and sets up the menu and action bar. startMedia then picks video or audio and, on a fresh start,
 * looks up the entry's url in the content provider for the current language. YouTube urls go to
 * whatever app handles ACTION_VIEW; any other url feeds a MediaPlayer held in a static field,
 * which outlives a recreated activity. The started and stopped flags decide whether the buttons
 * and lifecycle callbacks call start, pause or prepare.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.ui.menu_base.MultipleSlidingPaneLayout;
import com.fennebex.astorgadecerca.util.BarraInicializer;
import com.fennebex.astorgadecerca.util.Lang;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.MenuInicializer;
import com.fennebex.astorgadecerca.util.Util;
import com.fennebex.astorgadecerca.util.YoutubeStreamProcess;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MediaPlayerActivity extends Activity implements TieneIdioma {

    /**
     * Extra keys read by getDatosBundle. TIPO_MEDIA carries AUDIO or VIDEO, and any other value,
     * including -1 for a missing extra, is treated as audio by startMedia.
     */
    public static final String ID_FICHA_TAG = "id_ficha";
    public static final String ID_MEDIA = "id_media";
    public static final int AUDIO = 0, VIDEO = 1;
    public static final String TIPO_MEDIA = "tipo_media";

    /**
     * -1 means the intent did not supply the value; the url and name queries still put it into
     * their uris as it is.
     */
    private int idFicha=-1;
    private int idMedia=-1;
    private int tipoMedia=-1;

    /**
     * setLocale compares this with the current language and skips relabelling when the two are
     * equal.
     */
    private String idiomaActualActivity = "";

    // Atributos para el multimedia
    private static MediaPlayer player;
    /**
     * Video is drawn on this view. setDisplay needs its surface to exist, and surfaceCreated
     * tracks whether it does.
     */
    private SurfaceView surface;
    /**
     * Set by the holder callback registered in startVideo. preparePlayerDisplay attaches and
     * starts the player only once this is true; otherwise the callback attaches the display when
     * the surface appears.
     */
    private boolean surfaceCreated;
    private LinearLayout barra;
    private MultipleSlidingPaneLayout menu;
    /**
     * The prepared, completion, click, onPause and back handlers always swap play and pause
     * together: play shows while playback is halted, pause while it runs.
     */
    private ImageView play;
    private TextView pause;
    /**
     * started survives recreation through onSaveInstanceState. stopped is set on completion and on
     * pause, and makes the play button call prepare() instead of start().
     */
    private boolean started, stopped;

    /**
     * Hidden once playback begins, in onPrepared, the play click, preparePlayerDisplay or the
     * restored audio branch.
     */
    private ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaManager.liberarEspacio(Long.MAX_VALUE);

        setContentView(R.layout.activity_media_player);

        // Only "started" is restored, and only while the player lives on (it goes with the app's
        // process); the ids are read again from the intent.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("started")){
                started = savedInstanceState.getBoolean("started") && player != null;
            }
        }

        // getViews must run first because initViews and startMedia use the fields it fills.
        // startMedia also needs idMedia and tipoMedia from getDatosBundle.
        getViews();

        getDatosBundle();

        initViews();

        startMedia();

        // Records this instance in the app-wide Config field.
        Config.actividadActual = this;
    }

    /**
     * On a fresh start, releases any player left by an earlier instance so startVideo or
     * startAudio can create a new one. On a restored start, keeps the surviving player and sets
     * new listeners that point at this instance, because the old anonymous listeners captured the
     * destroyed activity.
     */
    private void startMedia(){
        // Prepare player
        if(! started) {
            if (player != null) {
                player.release();
                player = null;
            }
        }else{
            try {
                player.prepare();

                final MediaPlayerActivity activity = this;
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        player.start();

                        activity.loading.setVisibility(View.GONE);
                        activity.play.setVisibility(View.GONE);
                        activity.pause.setVisibility(View.VISIBLE);
                        activity.started = true;
                    }
                });

                player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        Util.setVideoFitToFillAspectRatio(mp, width, height, activity, activity.surface);
                    }
                });
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // Decision video/audio.
        if(tipoMedia == VIDEO){
            startVideo();
        }else{
            startAudio();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("started", started);

        super.onSaveInstanceState(outState);
    }

    /**
     * Comienza la reproduccion del archivo multimedia.
     */
    private void startVideo() {
        SurfaceHolder surfaceHolder = surface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registered on each startVideo call. The callback attaches the player when the surface
        // appears and stops it when the surface goes away. It checks for null because no player
        // exists for a YouTube url or after a failed create.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceCreated = true;
                if(player != null)
                player.setDisplay(holder);


            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if(player != null)
                player.stop();
            }
        });

        // Fresh start: look up the video url for idMedia in the current language.
        if (!started){

            String path = null;

            // Only the url column is requested, so index 0 is the url; if several rows match, only
            // the first is used.
            Cursor c = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaIdIdiomaUri(idMedia+"", Lang.getLanguage(this), "video"), new String[] {"url"}, null, null, null);

            if (c.moveToFirst())
                path = c.getString(0);

            c.close();
            // Without a url in this language there is nothing to play.
            if (path == null)
                return;
            // Both the long and the short YouTube link forms match. For example, a url containing
            // youtu.be/abc opens in the external viewer, while a plain file url plays here.
            if(path.contains("www.youtube.com/watch?v=") || path.contains("youtu.be")){
                startYoutubeVideo(path);
            }else{
                startNormalVideo(path);
            }
        }else{
            // Restored start: the surviving player is kept, and only the surface and the buttons
            // are rebound to this instance.
            preparePlayerDisplay();
            initButtons();
        }
    }

    /**
     * Hands the link to an app registered for ACTION_VIEW, which plays it outside this activity;
     * no player is created here.
     */
    private void startYoutubeVideo(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the static player for a directly playable url, sets its size and prepared listeners,
     * then the buttons and completion handler, and finally tries to show it on the surface.
     * AsyncYoutube also calls this with its decoded stream url.
     */
    private void startNormalVideo(String path) {
        // MediaPlayer.create prepares synchronously and returns a ready player, or null when the
        // url can't be opened; then there is nothing to play.
        player = MediaPlayer.create(this, Uri.parse(path));
        if (player == null)
            return;
        final MediaPlayerActivity activity = this;
        // Fits the surface to the video's aspect ratio whenever the decoder reports new
        // dimensions.
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Util.setVideoFitToFillAspectRatio(mp, width, height, activity, activity.surface);
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();

                activity.loading.setVisibility(View.GONE);
                activity.play.setVisibility(View.GONE);
                activity.pause.setVisibility(View.VISIBLE);
                activity.started = true;
            }
        });

        // initPlayer runs before preparePlayerDisplay so the buttons are live even when the
        // surface is not ready. In that case playback starts only on a play tap.
        initPlayer();
        preparePlayerDisplay();
    }

    /**
     * Keeps the screen on while this surface is shown. The player is attached and started at once
     * only if the surface already exists.
     */
    private void preparePlayerDisplay(){
        SurfaceHolder surfaceHolder = surface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        if (surfaceCreated) {
            player.setDisplay(surfaceHolder);
            player.start();
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Comienza la reproduccion del archivo multimedia.
     */
    private void startAudio() {
        // Fresh start: the url is looked up as for video but with type audio. The player loops, so
        // the completion handler is not reached while looping stays on.
        if (! started) {
            String path = null;
            try {
                Cursor c = getContentResolver().query(AstorgaDeCercaContract.Media.buildMediaIdIdiomaUri(idMedia+"", Lang.getLanguage(this), "audio"), new String[] {"url"}, null, null, null);
                if (c.moveToFirst())
                    path = c.getString(0);
                c.close();
                player = MediaPlayer.create(this, Uri.parse(path));
                // Routes output to the music stream, which the media volume controls.
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setLooping(true);

                final MediaPlayerActivity activity = this;
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        player.start();

                        activity.loading.setVisibility(View.GONE);
                        activity.play.setVisibility(View.GONE);
                        activity.pause.setVisibility(View.VISIBLE);
                        activity.started = true;
                    }
                });

                initPlayer();

            }catch(Exception e){}

        }else{
            // Restored start: the surviving player resumes without reloading the url.
            player.start();
            loading.setVisibility(View.GONE);
        }

    }

    /**
     * Recoje los datos del bundle que recibe la actividad
     */
    private void getDatosBundle() {
        // With no extras at all, the three fields keep their -1 defaults; a single missing key
        // also gives -1.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            idFicha = args.getInt(ID_FICHA_TAG, -1);
            idMedia = args.getInt(ID_MEDIA, -1);
            tipoMedia = args.getInt(TIPO_MEDIA, -1);
        }
    }

    /**
     * Obtiene todas las referencias a los objetos necesarios.
     */
    private void getViews() {
        menu = (MultipleSlidingPaneLayout) this.findViewById(R.id.sliding_panels);
        barra = (LinearLayout) this.findViewById(R.id.action_bar);
        play = (ImageView) this.findViewById(R.id.play);
        pause = (TextView) this.findViewById(R.id.pause);
        surface = (SurfaceView) this.findViewById(R.id.video_surface);
        loading = (ProgressBar) this.findViewById(R.id.loading);
    }

    /**
     * Comienza todas las vistas con sus respectivas funciones.
     */
    private void initViews() {
        MenuInicializer.initMenu(menu, this);
        // The bar starts with an empty title, and setLocale fills it in with the entry's name.
        BarraInicializer.initBarra(barra, menu, "", this, null);
    }

    /**
     * Comienza el reproductor multimedia con sus respectivas funciones.
     */
    private void initPlayer() {
        // Buttons are set up first, then a completion handler. That handler stops the player and
        // sets stopped, so the next play tap calls prepare() instead of start().
        initButtons();

        final MediaPlayerActivity activity = this;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                activity.play.setVisibility(View.VISIBLE);
                activity.pause.setVisibility(View.GONE);
                player.stop();
                activity.stopped = true;
            }
        });
    }

    /**
     * Comienza los botones con sus respectivas funciones.
     */
    private void initButtons() {
        play.setClickable(true);
        pause.setClickable(true);
        final MediaPlayerActivity activity = this;
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After completion or onPause the player has been stopped and needs prepare()
                // before it can play again. stopped clears only when prepare succeeds, so after a
                // failure the next tap tries prepare again.
                if(stopped) {
                    try {
                        player.prepare();
                        stopped = false;
                    } catch (IOException e) {
                    }
                }else {
                    player.start();
                }

                activity.loading.setVisibility(View.GONE);
                activity.play.setVisibility(View.GONE);
                activity.pause.setVisibility(View.VISIBLE);
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause() keeps the playback position and leaves stopped false, so the next play
                // tap resumes through start().
                player.pause();
                activity.play.setVisibility(View.VISIBLE);
                activity.pause.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the menu through MenuInicializer, then relabels the screen in case the language
        // changed while the activity was away.
        MenuInicializer.cerrarTodaLaConfiguracion(menu);
        setLocale();
    }

    /* (non-Javadoc)
     * @see com.fennebex.astorgadecerca.ui.activitys.TieneIdioma#setLocale()
     */
    @Override
    public void setLocale() {
        if(idiomaActualActivity.equals(Lang.getLanguage(this)))
            return;

        //Consultar el nombre de la ficha en el idioma cambiado.
        Cursor c = getContentResolver().query(AstorgaDeCercaContract.Fichas.buildFichaUriIdiomaId(""+idFicha, Lang.getLanguage(this)),
                new String[] {
                        "nombre"
                }, null, null, null);

        // Stays null when no row has the entry's name in this language; the bar then receives null
        // as its title.
        String nombreMedia = null;

        //Recoger la información de la ficha bajo un cursor.
        if (c.moveToFirst()) {
            nombreMedia = c.getString(0);
        }
        c.close();

        // Relabels the menu, then gives the bar the translated back label and the entry name.
        MenuInicializer.setLocale(menu);
        BarraInicializer.setLocale(barra, this.getString(R.string.atras), nombreMedia);

        idiomaActualActivity = "";
    }

    @Override
    protected void onPause() {
        // The player is stopped rather than paused, so playback does not continue after leaving
        // the screen. stopped makes the next play tap call prepare() first.
        if(player != null)
            player.stop();
        stopped = true;

        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    @Override
    public void onBackPressed() {
        // Stops playback before the default back handling finishes the activity; the static player
        // object itself remains.
        if(player != null)
            player.stop();

        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);


        super.onBackPressed();
    }

    /**
     * Background task that turns a YouTube page link into a direct stream url and plays it here
     * through startNormalVideo.
     */
    public class AsyncYoutube extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            String link = params[0];
            try {

                ArrayList<YoutubeStreamProcess.Video> youtubeList = YoutubeStreamProcess.getStreamingUrisFromYouTubePage(link);
                if (youtubeList != null && !youtubeList.isEmpty()) {

                    String videoUrl = null;
                    // Takes the first entry, in list order, that matches any of three ext/type
                    // pairs: mp4 medium, 3gp high or 3gp medium. The list order decides, not the
                    // order of the checks. For example, a 3gp high entry listed before an mp4
                    // medium one is chosen.
                    for (YoutubeStreamProcess.Video video : youtubeList) {
                        if (video.ext.toLowerCase().contains("mp4") && video.type.toLowerCase().contains("medium")) {
                            videoUrl = video.url;
                            break;
                        }
                        else if (video.ext.toLowerCase().contains("3gp") && video.type.toLowerCase().contains("high")) {
                            videoUrl = video.url;
                            break;
                        }
                        else if (video.ext.toLowerCase().contains("3gp") && video.type.toLowerCase().contains("medium")) {
                            videoUrl = video.url;
                            break;
                        }
                    }
                    // null when no entry matched; onPostExecute ignores a null url.
                    return videoUrl;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String url) {
            super.onPostExecute(url);
            if(url != null) {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes the block
                // at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The url is URL-decoded as UTF-8 before it is parsed. UTF-8 is a
                            // charset every Java platform supports, so the catch is never reached.
                            getMediaActivity().startNormalVideo(URLDecoder.decode(url, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        private MediaPlayerActivity getMediaActivity(){
            return MediaPlayerActivity.this;
        }
    }
}
