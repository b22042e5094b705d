package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fennebex.astorgadecerca.provider.AstorgaDeCercaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContractTest {
    @Test
    public void categoriasDeUnIdiomaVanPorLaAutoridadDelProveedor() {
        assertEquals("content://com.fennebex.astorgadecerca/categorias/idioma/es/id/-11",
                AstorgaDeCercaContract.Categorias.buildCategoriaIdIdiomaUri("es", -11).toString());
    }
}
