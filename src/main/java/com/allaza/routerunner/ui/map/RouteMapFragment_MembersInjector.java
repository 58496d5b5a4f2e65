// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.map;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class RouteMapFragment_MembersInjector {
  public static void injectTracker(RouteMapFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectPrefs(RouteMapFragment instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }
}
