// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.service;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class RunServiceStartActivity_MembersInjector {
  public static void injectTracker(RunServiceStartActivity instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectPrefs(RunServiceStartActivity instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }
}
