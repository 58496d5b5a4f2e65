// Stand-in for Play services' Marker (maps model): a marker on the stand-in map; moving it redraws the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onChange;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private LatLng position;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
        onChange.run();
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
