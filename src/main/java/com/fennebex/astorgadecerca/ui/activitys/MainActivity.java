/*
 * Lists the top-level categories (categoriapadre_id -1) through a CursorLoader that feeds a
 * SimpleCursorAdapter. The add button inserts a category whose id is one above the current
 * maximum, the delete button removes the row chosen by long click, and the sync button starts
 * SyncService. After an insert or delete, restartLoader reruns the query so the list updates.
 * Tapping a row opens CategoriasYFichasActivity with that row's _id as the parent category.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.gcm.GMCUtils;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.services.SyncService;
import com.fennebex.astorgadecerca.util.LogUtils;
import com.fennebex.astorgadecerca.util.MediaManager;
import com.fennebex.astorgadecerca.util.PlayServicesUtils;

public class MainActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);

    /**
     * The same id is used in initLoader and restartLoader, so a restart replaces this loader's
     * query.
     */
    private static final int LOADER_ID = 1;
    CursorAdapter mAdapter;
    ListView lv1;
    CursorLoader cursorLoader;
    Button buttonSync;
    Button buttonDelete;
    GoogleCloudMessaging gcm;
    /**
     * _id of the long-clicked row as text; empty means nothing is selected.
     */
    String CategoriaSeleccionada = "";
    private String idiomaActualActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MediaManager.liberarEspacio(Long.MAX_VALUE);

        setContentView(R.layout.activity_main);

        // GCM registration only happens when the Play Services check passes.
        if (PlayServicesUtils.checkGooglePlaySevices(this)){

            GMCUtils.Register(this);

        }
        final MainActivity main = this;
        Button buttonAdd = (Button) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(view -> {

            // The loop keeps the last value read; with a maximum of 7, newId becomes 8 and the
            // name "Categoria Padre 8".
            Cursor c=main.getContentResolver().query(AstorgaDeCercaContract.Categorias.CONTENT_URI, new String[] {"MAX(categoria_id) AS max"} , null, null,null);

            int newId=0;

            if (c.moveToFirst())
            {
                do
                {
                    newId = c.getInt(0);
                }while (c.moveToNext());
            }
            c.close();
            newId++;

            final ContentValues values = new ContentValues();

            values.put("categoria_id", newId);
            // A parent of -1 makes the new row top-level, so the loader's selection includes it.
            values.put("categoriapadre_id",-1);
            values.put("nombre","Categoria Padre " + newId);
            values.put("descripcion","Categoria Padre "+  newId);
            values.put("idioma","ES");
            values.put("fechahastapublicacion",7);
            values.put("fechadesdepublicacion",4);
            values.put("imagenportada_id", 8);
            values.put("version",1);

            main.getContentResolver().insert(AstorgaDeCercaContract.Categorias.CONTENT_URI,values);

            main.getSupportLoaderManager().restartLoader(LOADER_ID,null,MainActivity.this);

        });

        buttonDelete = (Button) findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(view -> {

            // Delete needs a prior long-click selection.
            if (CategoriaSeleccionada.length() == 0)
            {
                Toast.makeText(main, "Seleccione un elemento con Long Click", Toast.LENGTH_SHORT).show();
                return;
            }

            Uri path = AstorgaDeCercaContract.Categorias.buildCategoriaUri(CategoriaSeleccionada);
            // The returned row count is shown to the user.
            int contador = main.getContentResolver().delete(path, null, null);
            Toast.makeText(main,String.valueOf(contador) + " registros eliminados", Toast.LENGTH_SHORT).show();

            // Clears the selection so the next delete needs a fresh long click.
            CategoriaSeleccionada="";
            buttonDelete.setText("Delete [ Long Click to select ]");

            main.getSupportLoaderManager().restartLoader(LOADER_ID,null,MainActivity.this);


        });

        buttonSync = (Button) findViewById(R.id.buttonSync);
        // Starts a sync with no extras.
        buttonSync.setOnClickListener(view -> {

                    //Inicio servicio de sincronización
                    main.startService(new Intent(main, SyncService.class));

        });

        // Columns and view ids pair by position, so both arrays must stay in the same order.
        String[] from = new String[] {
                "nombre",
                "descripcion",
                "idioma",
                "version"
        };

        int[] to = new int[] {
                R.id.textViewNombre,
                R.id.textViewdesc,
                R.id.textViewIdioma,
                R.id.textViewVersion};

        // Starts with no cursor; onLoadFinished supplies one.
        mAdapter = new SimpleCursorAdapter(this,R.layout.categoria_row,null,from,to,0);

        lv1 = (ListView) findViewById(R.id.listView1);
        lv1.setAdapter(mAdapter);
        lv1.setOnItemClickListener((adapterView, view, i, _id) -> {

            Toast.makeText(main, "Click.  Pos:" + i + " Internal Id:" + _id, Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(main, CategoriasYFichasActivity.class);
            Bundle extras = new Bundle();
            // The row's long _id is narrowed to int for the extra.
            extras.putInt("categoriapadre", (int) _id);

            intent.putExtras(extras);

            main.startActivity(intent);


        });

        // Returning true consumes the long click, so the normal click handler does not also run.
        lv1.setOnItemLongClickListener((adapterView, view, i, _id) -> {

            Toast.makeText(main, "Long click. Pos:" + i + " Id:" + _id, Toast.LENGTH_SHORT).show();
            CategoriaSeleccionada = String.valueOf(_id);
            buttonDelete.setText("Delete Item :"+ CategoriaSeleccionada);

            return true;
        });

        getSupportLoaderManager().initLoader(LOADER_ID, null, this);

        Config.actividadActual = this;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle b) {
        // CursorAdapter needs an "_id" column, which also becomes the id passed to the click
        // listeners.
        final String[] columnas = new String[]{"_id", "nombre", "descripcion", "idioma", "version"};
        String strSelection = "categoriapadre_id = ?";

        cursorLoader = new CursorLoader(this, AstorgaDeCercaContract.Categorias.CONTENT_URI, columnas, strSelection, new String[]{"-1"}, null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        if (mAdapter != null && cursor != null) {
            // swapCursor hands back the old cursor without closing it, leaving the loader to
            // manage cursor lifetimes.
            mAdapter.swapCursor(cursor);
        } else {
            LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the adapter's reference before the loader releases its cursor.
            mAdapter.swapCursor(null);
        } else {
            LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
        }
    }

    @Override
    protected void onResume() {

       // Play Services is checked again on each resume; the result is not used here.
       PlayServicesUtils.checkGooglePlaySevices(this);

       super.onResume();

    }
}
