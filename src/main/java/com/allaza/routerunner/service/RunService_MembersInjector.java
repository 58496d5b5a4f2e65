// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.service;

import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.db.AppDatabase;
import com.allaza.routerunner.prefs.UserPreferences;

/**
 * Static setters that write a RunService's database, prefs and workoutHelper fields by plain
 * assignment; they keep no state and enforce no order, and a field the caller skips keeps whatever
 * value it already held.
 */
public final class RunService_MembersInjector {
  public static void injectDatabase(RunService instance, AppDatabase database) {
    instance.database = database;
  }

  public static void injectPrefs(RunService instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectUnitsFormatter(RunService instance, UnitsFormatter workoutHelper) {
    instance.workoutHelper = workoutHelper;
  }
}
