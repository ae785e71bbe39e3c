/* Stand-in for the maps of Google Play services (com.google.android.gms.maps), a host service that is not here: only what the app calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A move of the camera: a new centre, a new zoom level, or both (null / NaN for what stays). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
