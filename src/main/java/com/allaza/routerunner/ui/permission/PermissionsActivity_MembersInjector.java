// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.permission;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

/**
 * Static setters that write the tracker, presenter and prefs into a PermissionsActivity by plain
 * field assignment; they share no state, so their order does not matter, and a skipped field keeps
 * its previous value.
 */
public final class PermissionsActivity_MembersInjector {
  public static void injectTracker(PermissionsActivity instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectPresenter(PermissionsActivity instance, PermissionsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectPrefs(PermissionsActivity instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }
}
