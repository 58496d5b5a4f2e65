// Stand-in for Play services' place search screen: "lat,lng" typed into a field becomes the chosen place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends Activity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint("lat,lng");
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(view -> choose());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * Typed coordinates are the only input here, unlike the Play services screen, which searches
     * places by name and address.
     */
    private void choose() {
        String[] parts = input.getText().toString().split(",");
        double latitude;
        double longitude;
        try {
            latitude = parts.length == 2 ? Double.parseDouble(parts[0].trim()) : Double.NaN;
            longitude = parts.length == 2 ? Double.parseDouble(parts[1].trim()) : Double.NaN;
        } catch (NumberFormatException e) {
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
        if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180)) {
            input.setError("Type lat,lng");
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude)
                .putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, PlaceAutocomplete.STATUS_SUCCESS));
        finish();
    }
}
