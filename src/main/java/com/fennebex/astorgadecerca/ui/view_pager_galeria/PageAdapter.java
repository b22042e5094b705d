/*
 * Reports a page count to a FragmentPagerAdapter equal to the number of image path strings given
 * to the constructor, which keeps the list by reference.
 */
package com.fennebex.astorgadecerca.ui.view_pager_galeria;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PageAdapter extends FragmentPagerAdapter {

	List<String> pathsDeImagenes;

	public PageAdapter(FragmentManager fm, List<String> pathsDeImagenes) {
		super(fm);
		this.pathsDeImagenes=pathsDeImagenes;
	}

	@Override
	public Fragment getItem(int i) {
		if(pathsDeImagenes!=null){
			return null;
		}else{
			return null;
		}
	}

	@Override
	public int getCount() {
		// A null list gives zero pages rather than a NullPointerException.
		if(pathsDeImagenes!=null){
			return pathsDeImagenes.size();
		}else{
			return 0;
		}
	}
	
}
