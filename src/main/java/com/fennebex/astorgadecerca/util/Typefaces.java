/*
 * Loads four typefaces into static fields and hands them out to the whole app. init must run
 * before any getter, because each getter throws IllegalStateException while its field is still
 * null. Three typefaces come from font files in the app assets and one is a system family looked
 * up by name.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.graphics.Typeface;

public class Typefaces {

	private static Typeface normalTypeface, titleTypeface, courierTypeface;
    private static Typeface helveticaCnTh;

    /**
     * Each call reloads all four typefaces and replaces the previous ones. Fields are assigned in
     * the order shown.
     */
    public static void init(Context context){
        helveticaCnTh = Typeface.createFromAsset(context.getAssets(),
                "HelveticaCnTh.ttf");
        // This one is created from a family name with the NORMAL style, so it does not depend on
        // any asset file.
        normalTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        titleTypeface = Typeface.createFromAsset(context.getAssets(),
                "HelveticaNeueThn.ttf");
        courierTypeface = Typeface.createFromAsset(context.getAssets(),
                "Courier.ttf");
    }

    /**
     * Each getter checks only its own field, so it works once init has assigned that field.
     */
    public static Typeface getHelveticaCnThTypeface(){
        if(helveticaCnTh == null){
            throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
        }
        return helveticaCnTh;
    }

	public static Typeface getNormalTypeface(){
		if(normalTypeface == null){
			throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
		}
		return normalTypeface;
	}
	
	public static Typeface getTitleTypeface(){
		if(titleTypeface == null){
			throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
		}
		return titleTypeface;
	}

    public static Typeface getCourierTypeface(){
        if(courierTypeface == null){
            throw new IllegalStateException("Se debe llamar al metodo init antes de poder usar cualquier metodo de esta clase");
        }
        return courierTypeface;
    }
}
