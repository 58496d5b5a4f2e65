// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.main;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class MainActivity_MembersInjector {
  public static void injectPresenter(MainActivity instance, RoutePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectTracker(MainActivity instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectPrefs(MainActivity instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }
}
