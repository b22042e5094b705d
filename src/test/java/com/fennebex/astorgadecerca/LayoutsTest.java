package com.fennebex.astorgadecerca;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fennebex.astorgadecerca.util.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app inflates with its theme (custom views, included blocks, map fragments) and lays out.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    @Parameters(name = "{0}")
    public static List<Object[]> layouts() throws Exception {
        // The app's own layouts (R.layout also holds those of the support libraries).
        List<Object[]> layouts = new ArrayList<>();
        for (String fichero : new File("src/main/res/layout").list()) {
            String nombre = fichero.replace(".xml", "");
            layouts.add(new Object[] {nombre, R.layout.class.getField(nombre).getInt(null)});
        }
        return layouts;
    }

    private final int layout;

    public LayoutsTest(String name, int layout) {
        this.layout = layout;
    }

    @Test
    public void seInfla() {
        // A FragmentActivity's inflater, so <fragment> tags (the maps) are created too.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As the app does at start; the custom views use these fonts from the assets.
        Typefaces.init(activity);
        FrameLayout raiz = new FrameLayout(activity);
        LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme)).inflate(layout, raiz, true);

        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        assertTrue(raiz.getChildCount() > 0);
    }
}
