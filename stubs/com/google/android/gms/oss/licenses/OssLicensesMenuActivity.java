// Stand-in for Play services' open-source licences screen: shows its title.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    private static final String DEFAULT_TITLE = "Open source licenses";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().hasExtra("title") ? getIntent().getStringExtra("title") : DEFAULT_TITLE;
        setTitle(title);
        // No licence list is shown, unlike the library's screen.
        TextView text = new TextView(this);
        text.setText(title);
        text.setPadding(32, 32, 32, 32);
        setContentView(text);
    }
}
