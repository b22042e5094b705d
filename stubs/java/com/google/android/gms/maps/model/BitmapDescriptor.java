// Stand-in for Google Maps' BitmapDescriptor (no renderer behind it), written from the app's calls: it only
// remembers which drawable resource a marker's icon is.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
