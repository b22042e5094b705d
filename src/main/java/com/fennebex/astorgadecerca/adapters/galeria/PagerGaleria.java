/*
 * A ViewPager whose swiping can be switched off and which reports each page set through the
 * two-argument setCurrentItem to a single listener. While paging is disabled, both touch hooks
 * return false, so the pager neither intercepts nor consumes touches and they stay with the page's
 * content.
 */
package com.fennebex.astorgadecerca.adapters.galeria;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerGaleria extends ViewPager {

    private boolean pageEnabled = true;
    private OnPageSetListener pageSetListener;

    public PagerGaleria(Context context) {
        super(context);
    }

    public PagerGaleria(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the child views.
        if(pageEnabled)
            return super.onInterceptTouchEvent(event);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(pageEnabled)
            return super.onTouchEvent(event);
        else
            return false;
    }

    public boolean isPageEnabled() {
        return pageEnabled;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The listener runs after the pager has moved, with the requested index.
        super.setCurrentItem(item, smoothScroll);

        if (pageSetListener != null) {
            pageSetListener.onPageSet(item);
        }
    }

    public void setPageEnabled(boolean pageEnabled) {
        boolean anterior = this.pageEnabled;
        this.pageEnabled = pageEnabled;
    }

    public void setPageSetListener(OnPageSetListener listener) {
        pageSetListener = listener;
    }

    public interface OnPageSetListener {
        /**
         * Called when a page is set via {@link PagerGaleria#setCurrentItem(int, boolean)}.
         */
        void onPageSet(int id);
    }
}
