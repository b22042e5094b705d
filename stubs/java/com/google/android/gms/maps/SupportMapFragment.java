// Stand-in for Google Maps' SupportMapFragment (no tiles, no renderer), written from the app's calls: a support
// Fragment whose view is an empty FrameLayout and which hands one GoogleMap stand-in to getMapAsync's callback,
// on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        final Context context = getContext().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(context);
                }
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }
}
