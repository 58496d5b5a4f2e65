// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.service;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class RunServiceStartActivity_MembersInjector {
  public static void injectAppConfig(RunServiceStartActivity instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectEventTracker(RunServiceStartActivity instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }
}
