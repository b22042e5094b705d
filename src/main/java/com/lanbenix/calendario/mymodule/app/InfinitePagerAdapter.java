/*
 * Wraps another PagerAdapter so a pager seems to scroll without end. It reports Integer.MAX_VALUE
 * pages and maps each requested position onto the wrapped adapter's pages by modulo. All other
 * callbacks pass straight through to the wrapped adapter.
 */
package com.lanbenix.calendario.mymodule.app;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {
	private PagerAdapter adapter;
	
	public InfinitePagerAdapter(PagerAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	public int getRealCount(){
		return adapter.getCount();
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;	
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		
		// With 4 real pages, position 9 maps to 9 % 4 = 1. If the wrapped adapter has 0 pages, the
		// modulo throws ArithmeticException.
		int virtualPosition = position % getRealCount();
		return adapter.instantiateItem(container, virtualPosition);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		
		// Uses the same modulo mapping as instantiateItem, so a page is destroyed at the same real
		// index it was created at.
		int virtualPosition = position % getRealCount();
		
		adapter.destroyItem(container, virtualPosition, object);
	}
	
	@Override
	public void finishUpdate(ViewGroup container){
		
		adapter.finishUpdate(container);
		
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object){
		
		return adapter.isViewFromObject(view, object);
	}
	
	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader){
		adapter.restoreState(bundle, classLoader);
	}
	
	@Override
	public Parcelable saveState(){
		return adapter.saveState();
	}
	
	@Override
	public void startUpdate(ViewGroup container){
		adapter.startUpdate(container);
	}
}
