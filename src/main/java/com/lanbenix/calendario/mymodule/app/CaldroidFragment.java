/*
 * Subclass of the Caldroid calendar fragment that accepts this package's CaldroidListener. It
 * wraps that listener in an anonymous library listener, which forwards each of the four callbacks
 * with unchanged arguments.
 */
package com.lanbenix.calendario.mymodule.app;

import android.view.View;

import java.util.Date;

/**
 * The calendar of the Caldroid library (com.roomorama:caldroid), taking the listener of this
 * package: its callbacks are handed on to it.
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

    /**
     * Android re-creates fragments through a public no-argument constructor.
     */
    public CaldroidFragment() {
    }

    /**
     * A null listener is not rejected here; it fails with NullPointerException only when the
     * calendar first fires a callback.
     */
    public void setCaldroidListener(final CaldroidListener listener) {
        super.setCaldroidListener(new com.roomorama.caldroid.CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                listener.onSelectDate(date, view);
            }

            @Override
            public void onLongClickDate(Date date, View view) {
                listener.onLongClickDate(date, view);
            }

            @Override
            public void onChangeMonth(int month, int year) {
                listener.onChangeMonth(month, year);
            }

            @Override
            public void onCaldroidViewCreated() {
                listener.onCaldroidViewCreated();
            }
        });
    }
}
