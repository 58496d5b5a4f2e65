/*
 * Hosts the settings screen: it gets its dependencies injected, shows a toolbar with an up arrow,
 * places a SettingsFragment in its container and reports a content view on each start.
 */
package com.allaza.routerunner.ui.settings

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.allaza.routerunner.R
import com.allaza.routerunner.tracking.EventTracker
import dagger.android.AndroidInjection
import javax.inject.Inject

class SettingsActivity : AppCompatActivity() {
    @Inject lateinit var tracker: EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so tracker is set before any restored fragment or
        // later callback can use it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.activity_settings_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.activity_settings_vg_fragment, SettingsFragment())
            .commit()
    }

    override fun onStart() {
        super.onStart()
        tracker.trackContent("settings", "Settings")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow closes the activity and returns true to mark the item handled.
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
