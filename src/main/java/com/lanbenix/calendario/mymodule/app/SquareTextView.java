/*
 * A TextView that forces itself square by using its width for both dimensions, both when measuring
 * and when reporting a size change.
 */
package com.lanbenix.calendario.mymodule.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView {

	public SquareTextView(Context context) {
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height measured under the same
        // constraint as the width, giving a square cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Reports w as the new height, so size-change handling sees a square view.
		super.onSizeChanged(w, w, oldw, oldh);
	}
	
}
