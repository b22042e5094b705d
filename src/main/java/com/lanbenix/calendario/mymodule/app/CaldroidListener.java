/*
 * Callback base for calendar events: subclasses must implement date selection, while month
 * changes, long clicks and view creation default to doing nothing.
 */
package com.lanbenix.calendario.mymodule.app;

import android.view.View;

import java.util.Date;

public abstract class CaldroidListener {
    public abstract void onSelectDate(Date date, View view);
    public void onChangeMonth(int month, int year){
        
    };
    public void onLongClickDate(Date date, View view){
        
    };
    public void onCaldroidViewCreated(){
        
    };
}
