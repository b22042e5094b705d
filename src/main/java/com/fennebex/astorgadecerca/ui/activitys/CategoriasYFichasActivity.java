/*
 * Lists the child categories and fichas of one parent category, whose id arrives in the launching
 * intent, and lets the user add generated children to it. A CursorLoader queries the provider for
 * items under that parent, in Spanish and for today's date, and feeds a SimpleCursorAdapter. Each
 * add button computes the next id from the current maximum, inserts rows through the content
 * resolver and restarts the loader so the list refreshes. Tapping a category row opens another
 * instance of this same activity with that row as the new parent, so the screen drills down the
 * category tree.
 */
package com.fennebex.astorgadecerca.ui.activitys;

import android.content.ContentProviderOperation;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.astorgadecerca.Config;
import com.fennebex.astorgadecerca.R;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;
import com.fennebex.astorgadecerca.util.LogUtils;
import com.fennebex.astorgadecerca.util.PlayServicesUtils;
import com.fennebex.astorgadecerca.util.Util;

import java.util.ArrayList;

public class CategoriasYFichasActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

  private static final String TAG = LogUtils.makeLogTag(CategoriasYFichasActivity.class);
  private static final int LOADER_ID = 1;
  CursorLoader cursorLoader;
  ListView lv1;
  CursorAdapter mAdapter;
  /**
   * Id of the category whose children are shown; onCreate sets it from the "categoriapadre" extra,
   * and onCreateLoader and both add buttons read it, so it must be set before initLoader runs.
   */
  int CategoriaPadre=-1;
  Button buttonDelete;


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    final CategoriasYFichasActivity activity=this;

    setContentView(R.layout.activity_categoriasyfichas);

    Intent intent =getIntent();

    Bundle extras = intent.getExtras();

    // The launching intent must carry an extras bundle; if the key is absent, getInt returns 0 and
    // that becomes the parent id.
    CategoriaPadre=extras.getInt("categoriapadre");

    Button button = (Button) findViewById(R.id.buttonAddFicha);

    button.setOnClickListener( (View v) -> {

        // Asks the provider for the largest existing ficha_id; the new ficha takes the next
        // integer, so a maximum of 41 gives id 42.
        Cursor cur = activity.getContentResolver().query(AstorgaDeCercaContract.Fichas.CONTENT_URI, new String[] {"MAX(ficha_id) AS max"}, null, null, null);

        int maxid = 0;
        // The aggregate yields a single row, so the loop leaves maxid at that row's value.
        if (cur.moveToFirst()) {
            do {
                maxid = cur.getInt(0);
            } while (cur.moveToNext());
        }
        cur.close();
        maxid = maxid + 1;

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        ContentValues cvf = new ContentValues();
        cvf.put("ficha_id", maxid);
        // Texts are generated from the new id and the parent, so ficha 42 under category 3 is
        // named "Ficha 42 hija de 3"; the dates, cover image and version are fixed values.
        cvf.put("nombre", "Ficha " + maxid + " hija de " + activity.CategoriaPadre);
        cvf.put("descripcion", "Ficha " + maxid + " hija de " + activity.CategoriaPadre);
        cvf.put("descripcioncorta", "F. " + maxid + " h. de " + activity.CategoriaPadre);
        cvf.put("idioma", "ES");
        cvf.put("fechadesdepublicacion", 4);
        cvf.put("fechahastapublicacion", 7);
        cvf.put("imagenportada_id", 8);
        cvf.put("version", 1);

        batch.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.Fichas.CONTENT_URI)
                .withValues(cvf)
                .build());
        //Ponemos las relaciones Ficha-padre en la tabla CategoriasFichas, solo una instrucción por la categoria padre.
        ContentValues cvr1 = new ContentValues();
        // The link row reuses the id just put into cvf, so the ficha and its CategoriasFichas row
        // carry the same id within one batch.
        cvr1.put("FICHA_ID", cvf.getAsInteger("ficha_id"));
        cvr1.put("categoria_id", activity.CategoriaPadre);
        cvr1.put("version", 1);
        batch.add(ContentProviderOperation.newInsert(AstorgaDeCercaContract.CategoriasFichas.CONTENT_URI)
                .withValues(cvr1)
                .build());

        //Ejecutamos la lista de instrucciones
        try {
            // The batch is sent to the "com.fennebex.astorgadecerca" authority. Any exception is
            // only logged, and the list is reloaded either way.
            activity.getContentResolver().applyBatch("com.fennebex.astorgadecerca", batch);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.getMessage(), e);
        }

        // Restarting rebuilds the loader through onCreateLoader, so the list picks up the inserted
        // rows.
        activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, activity);
    });

    button = (Button) findViewById(R.id.buttonAddCategoria);
    button.setOnClickListener( (View v) -> {

        Cursor cur = activity.getContentResolver().query(AstorgaDeCercaContract.Categorias.CONTENT_URI, new String[] {"MAX(categoria_id) AS max"}, null, null, null);

        int maxid = 0;
        if (cur.moveToFirst()) {
            do {
                maxid = cur.getInt(0);
            } while (cur.moveToNext());
        }
        cur.close();
        maxid = maxid + 1;

        ContentValues cv = new ContentValues();
        cv.put("categoria_id", maxid);
        // A category stores its parent directly in categoriapadre_id, so one insert is enough and
        // no link row is written.
        cv.put("categoriapadre_id", activity.CategoriaPadre);
        cv.put("nombre", "Categoria " + maxid + " hija de " + activity.CategoriaPadre);
        cv.put("descripcion", "Categoria " + maxid + " hija de " + activity.CategoriaPadre);
        cv.put("idioma", "ES");
        cv.put("fechadesdepublicacion", 4);
        cv.put("fechahastapublicacion", 7);
        cv.put("imagenportada_id", 8);
        cv.put("version", 1);

        activity.getContentResolver().insert(AstorgaDeCercaContract.Categorias.CONTENT_URI, cv);

        activity.getSupportLoaderManager().restartLoader(LOADER_ID, null, activity);
    } );

    buttonDelete = (Button) findViewById(R.id.buttonDelete);

      buttonDelete.setOnClickListener( (View v) -> {

    });

    // The row layout's views are bound in order to these columns, so "tipo" fills textViewdesc,
    // which the item click listener reads.
    String[] from = {"nombre", "tipo", "descripcion", "descripcioncorta"};
    int[] to = {R.id.textViewNombre, R.id.textViewdesc, R.id.textViewIdioma};
    mAdapter = new SimpleCursorAdapter( this, R.layout.categoria_row, null, from, to, 0);
    lv1 = (ListView) findViewById(R.id.listView1);
    lv1.setAdapter(mAdapter);

    lv1.setOnItemClickListener((AdapterView<?> parent, View vi, int position, long id) -> {
            TextView tv1 = (TextView) vi.findViewById(R.id.textViewdesc);
            String clickedLabel = tv1.getText().toString();
            // Only rows whose tipo shows CATEGORIA open a deeper level; the clicked row id, which
            // the adapter takes from the cursor's _id column, is narrowed to int and becomes the
            // next parent.
            if (clickedLabel.equals("CATEGORIA")) {
                Intent i = new Intent(activity, CategoriasYFichasActivity.class);
                Bundle enviado = new Bundle();
                enviado.putInt("categoriapadre", (int) id);
                i.putExtras(enviado);
                activity.startActivity(i);
            }
        });
    lv1.setOnItemLongClickListener((AdapterView<?> parent, View vil, int pos, long id) -> {
            // Returning false leaves the long press unconsumed.
            return false;
        });

    // initLoader reuses a surviving loader with this id if there is one; otherwise it calls
    // onCreateLoader.
    getSupportLoaderManager().initLoader(LOADER_ID, null, this);

      // Records this screen as the app's current activity in shared static state.
      Config.actividadActual = this;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The language code is fixed to "es" and the date is taken at creation, so a restart also
    // refreshes the date filter.
    Uri uri = AstorgaDeCercaContract.Items.buildItemsConPadreUri("es",Integer.toString(CategoriaPadre),Util.getFechaActualEnString());
    cursorLoader= new CursorLoader(this,uri,null,null,null,null);
    return cursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cl, Cursor data) {
    if (mAdapter != null && data != null ) {
      // swapCursor does not close the previous cursor; the loader owns the cursors it delivers and
      // closes them.
      mAdapter.swapCursor(data);
    } else LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cl) {
    if (mAdapter != null ) {
      // Releasing the cursor before the loader closes it keeps the list from reading a closed
      // cursor.
      mAdapter.swapCursor(null);
    } else LogUtils.LOGV(TAG, "OnLoadFinished: mAdapter is null");
  }

  @Override
  protected void onResume() {
    // Play services are checked on every return to the foreground, before the superclass resumes.
    PlayServicesUtils.checkGooglePlaySevices(this);
    super.onResume();
  }
}
