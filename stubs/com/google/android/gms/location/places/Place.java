// Stand-in for Play services' Place: the place chosen in the stand-in place search.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
