// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.settings;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class SettingsFragment_MembersInjector {
  public static void injectPrefs(SettingsFragment instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectTracker(SettingsFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }
}
