/*
 * A TextView that keeps the full text it is given and displays a copy shortened by Util.Ellipsize
 * to the view's current width. The shortened copy is recomputed on every layout. The ellipsizing
 * flag marks the nested setText calls the view makes itself, so they do not overwrite the stored
 * full text.
 */
package com.fennebex.astorgadecerca.util;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.TextView;

public class PointsEllipsizeTextView extends TextView {

    private Editable baseText;
    private boolean ellipsizing = false;

    public PointsEllipsizeTextView(Context context) {
        super(context);
    }

    public PointsEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointsEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        synchronized (this) {
            super.setText(text, type);
            // If we're not ellipsizing we consider this a base text set
            if (!ellipsizing) {
                // getText returns baseText, so both Ellipsize calls start from the full text
                // rather than an already shortened copy.
                baseText = new Editable.Factory().newEditable(text);
                ellipsizing = true;
                // Before the first layout, getRight minus getLeft can be 0, so this pass may use a
                // zero width. onLayout reruns it with the real width.
                setText(Util.Ellipsize(getText().toString(), getTypeface(), getTextSize(), Math.round(getRight() - getLeft())));
                ellipsizing = false;
            }
        }
    }

    @Override
    public CharSequence getText() {
        return baseText;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag makes the setText below change only the displayed text and leave baseText
        // intact.
        ellipsizing = true;
        setText(Util.Ellipsize(getText().toString(), getTypeface(), getTextSize(), Math.round(right - left)));
        ellipsizing = false;
    }

}
