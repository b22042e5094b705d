/*
 * A ScrollView that reports its vertical scroll offset to one optional listener each time the
 * scroll position changes.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollWithListener extends ScrollView {
    public interface OnScrollListener{
        void onScroll(int scrollY);
    }
    
    private OnScrollListener listener;
    
	public ScrollWithListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWithListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public ScrollWithListener(Context context) {
        super(context);
    }

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The listener runs before the superclass handler and receives only the new y. When no
        // listener is set, the event is just passed on.
        if(listener != null)
            listener.onScroll(y);
		super.onScrollChanged(x, y, oldx, oldy);
	}
	
	/**
	 * Only one listener is kept. Setting another replaces it, and null removes it.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}
}
