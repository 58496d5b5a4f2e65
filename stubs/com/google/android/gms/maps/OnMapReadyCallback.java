// Stand-in for Play services' OnMapReadyCallback: receives the stand-in map from SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
