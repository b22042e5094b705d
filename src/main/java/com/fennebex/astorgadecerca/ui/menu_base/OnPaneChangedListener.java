/*
 * Callback that the sliding layout calls when each pane animation finishes.
 */
package com.fennebex.astorgadecerca.ui.menu_base;

import android.view.View;

public abstract class OnPaneChangedListener {
	/**
	 * Gets the front pane's child index and view, even if it did not change.
	 */
	public abstract void OnPaneChangedListener(int posicion, View cambioView);
}
