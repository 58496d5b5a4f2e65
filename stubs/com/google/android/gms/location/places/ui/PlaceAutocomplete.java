// Stand-in for Play services' PlaceAutocomplete: opens PlaceAutocompleteActivity, where coordinates are typed, and reads its result.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_MODE = "mode";
    static final String EXTRA_TYPE_FILTER = "type_filter";
    static final String EXTRA_LATITUDE = "latitude";
    static final String EXTRA_LONGITUDE = "longitude";
    static final String EXTRA_STATUS_CODE = "status_code";
    static final String EXTRA_STATUS_MESSAGE = "status_message";
    static final int STATUS_SUCCESS = 0;
    static final int STATUS_CANCELED = 16;

    /**
     * The place carries only coordinates, unlike Play services' places, which also have name,
     * address and id.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE)) return null;
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return () -> latLng;
    }

    public static Status getStatus(Context context, Intent intent) {
        if (intent == null) return new Status(STATUS_CANCELED, null);
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, STATUS_CANCELED), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Declares no checked exceptions, unlike Play services, which throws when its services are
         * missing or need repair.
         */
        public Intent build(Activity activity) {
            return new Intent(activity, PlaceAutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode)
                    .putExtra(EXTRA_TYPE_FILTER, filter != null ? filter.getTypeFilter() : AutocompleteFilter.TYPE_FILTER_NONE);
        }
    }
}
