/* Stand-in for the maps of Google Play services (com.google.android.gms.maps), a host service that is not here: only what the app calls. */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/** A marker on the map, made by GoogleMap.addMarker; its map is told when its info window opens or closes. */
public final class Marker {
    private final MarkerOptions options;
    private final Consumer<Marker> onInfoWindow;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, Consumer<Marker> onInfoWindow) {
        this.options = options;
        this.onInfoWindow = onInfoWindow;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** Opens this marker's info window; the map closes any other. */
    public void showInfoWindow() {
        infoWindowShown = true;
        onInfoWindow.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onInfoWindow.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
