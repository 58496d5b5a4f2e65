// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.dialog;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class CustomRouteDialogFragment_MembersInjector {
  public static void injectPrefs(CustomRouteDialogFragment instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectTracker(CustomRouteDialogFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }
}
