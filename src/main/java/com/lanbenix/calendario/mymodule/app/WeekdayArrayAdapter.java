/*
 * Shows weekday labels as non-interactive cells. Each label comes from the standard ArrayAdapter
 * view and is then restyled as small, white, centred text with no padding.
 */
package com.lanbenix.calendario.mymodule.app;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class WeekdayArrayAdapter extends ArrayAdapter<String> {
	
	public WeekdayArrayAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Every row is disabled, so the labels cannot be clicked or selected.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The cast needs the view built from textViewResourceId to be a TextView.
		TextView tv = (TextView)super.getView(position, convertView, parent);
		
		String item = getItem(position);
		
		// 12 is in density-independent pixels, so the size stays the same across screen densities.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		tv.setTextColor(Color.WHITE);
		
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 0, 0, 0);
		
		return tv;
	}
}
