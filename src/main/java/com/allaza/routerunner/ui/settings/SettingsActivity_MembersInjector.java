// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.settings;

import com.allaza.routerunner.tracking.EventTracker;

public final class SettingsActivity_MembersInjector {
  public static void injectTracker(SettingsActivity instance, EventTracker tracker) {
    instance.tracker = tracker;
  }
}
