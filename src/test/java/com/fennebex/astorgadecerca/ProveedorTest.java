/*
 * Robolectric tests of AstorgaDeCercaProvider through the app's ContentResolver. They cover
 * reading categories by language and id, keeping a favourite across a second provider instance,
 * deleting one favourite by uri, and listing items. The first three work on whatever data the
 * provider holds at start; the items test first runs Anfitrion.servicios.
 */
package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Categorias;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Favoritos;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Items;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The provider answers through SelectionBuilder: mapped image columns, bound selections, deletes by uri. */
@RunWith(RobolectricTestRunner.class)
public class ProveedorTest {

    /**
     * JUnit builds a new test instance for each test method, so each test fetches this resolver
     * afresh.
     */
    private final ContentResolver resolver = Anfitrion.app().getContentResolver();

    @Test
    public void lasCategoriasPadreDelArranqueSeLeenConSusImagenes() {
        // The Spanish row of category -12 is read by language and id, and it must carry its icon
        // file name in imagenicono_url.
        try (Cursor c = resolver.query(Categorias.buildCategoriaIdIdiomaUri("es", -12),
                new String[]{"nombre", "imagenicono_url"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Turismo", c.getString(0));
            assertEquals("imagen_-7.png", c.getString(1));
        }
        // The parent id 0 is bound as a selection argument, and ten English categories must match
        // it.
        try (Cursor c = resolver.query(Categorias.buildCategoriaUri("en"), new String[]{"categoria_id"},
                "categoriapadre_id = ?", new String[]{"0"}, null)) {
            assertEquals(10, c.getCount());
        }
    }

    /** The bundled database is copied on the first start only: a second start of the provider keeps the favourites. */
    @Test
    public void unSegundoArranqueConservaLosFavoritos() {
        ContentValues v = new ContentValues();
        v.put("FICHA_ID", 5);
        resolver.insert(Favoritos.CONTENT_URI, v);
        // A fresh provider instance is created and started. It must still return the favourite
        // inserted through the resolver just above.
        ContentProvider segundo = Robolectric.setupContentProvider(AstorgaDeCercaProvider.class);
        try (Cursor c = segundo.query(Favoritos.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void borrarUnFavoritoDejaLosDemas() {
        for (int ficha : new int[]{5, 6}) {
            ContentValues v = new ContentValues();
            v.put("FICHA_ID", ficha);
            resolver.insert(Favoritos.CONTENT_URI, v);
        }
        // The uri carries category -1 and ficha 5. Exactly one row must be deleted, leaving ficha
        // 6 as the only favourite.
        assertEquals(1, resolver.delete(Favoritos.buildFavoritoPorIdCategoriaFicha(-1, 5), null, null));
        try (Cursor c = resolver.query(Favoritos.CONTENT_URI, new String[]{"FICHA_ID"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals(6, c.getInt(0));
        }
    }

    /** The plain items uri lists what is published today in the app's language, categories and fichas alike. */
    @Test
    public void todosLosItemsSonLosPublicadosHoyEnElIdioma() {
        Anfitrion.servicios();
        List<String> nombres = new ArrayList<>();
        try (Cursor c = resolver.query(Items.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                // Column 1 is read as the name. English names must be present and the Spanish one
                // absent.
                nombres.add(c.getString(1));
            }
        }
        assertTrue(nombres.contains("Cathedral of Saint Mary"));
        assertTrue(nombres.contains("Monuments"));
        assertFalse(nombres.contains("Catedral de Santa María"));
    }
}
