// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.dialog.run;

import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

/**
 * Assigns the preferences, event tracker and UnitsFormatter into a RunDialogFragment's fields,
 * with the formatter going into workoutHelper; the setters keep no state and enforce no order, and
 * a skipped field keeps its previous value.
 */
public final class RunDialogFragment_MembersInjector {
  public static void injectPrefs(RunDialogFragment instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectTracker(RunDialogFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectUnitsFormatter(RunDialogFragment instance, UnitsFormatter workoutHelper) {
    instance.workoutHelper = workoutHelper;
  }
}
