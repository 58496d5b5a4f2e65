// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.dialog;

import com.allaza.routerunner.db.AppDatabase;
import com.allaza.routerunner.tracking.EventTracker;

public final class RouteSelectionFragment_MembersInjector {
  public static void injectDatabase(RouteSelectionFragment instance, AppDatabase database) {
    instance.database = database;
  }

  public static void injectTracker(RouteSelectionFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }
}
