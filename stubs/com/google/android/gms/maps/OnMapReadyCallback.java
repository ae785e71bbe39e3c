/* Stand-in for the maps of Google Play services (com.google.android.gms.maps), a host service that is not here: only what the app calls. */
package com.google.android.gms.maps;

/** Told when the map of a MapFragment can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
