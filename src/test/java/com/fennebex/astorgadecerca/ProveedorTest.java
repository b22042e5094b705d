package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Categorias;
import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract.Favoritos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider answers through SelectionBuilder: mapped image columns, bound selections, deletes by uri. */
@RunWith(RobolectricTestRunner.class)
public class ProveedorTest {

    private final ContentResolver resolver = Anfitrion.app().getContentResolver();

    @Test
    public void lasCategoriasPadreDelArranqueSeLeenConSusImagenes() {
        try (Cursor c = resolver.query(Categorias.buildCategoriaIdIdiomaUri("es", -12),
                new String[]{"nombre", "imagenicono_url"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Turismo", c.getString(0));
            assertEquals("imagen_-7.png", c.getString(1));
        }
        try (Cursor c = resolver.query(Categorias.buildCategoriaUri("en"), new String[]{"categoria_id"},
                "categoriapadre_id = ?", new String[]{"0"}, null)) {
            assertEquals(7, c.getCount());
        }
    }

    @Test
    public void borrarUnFavoritoDejaLosDemas() {
        for (int ficha : new int[]{5, 6}) {
            ContentValues v = new ContentValues();
            v.put("FICHA_ID", ficha);
            resolver.insert(Favoritos.CONTENT_URI, v);
        }
        assertEquals(1, resolver.delete(Favoritos.buildFavoritoPorIdCategoriaFicha(-1, 5), null, null));
        try (Cursor c = resolver.query(Favoritos.CONTENT_URI, new String[]{"FICHA_ID"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals(6, c.getInt(0));
        }
    }
}
