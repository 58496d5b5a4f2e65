// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.workoutdetail;

import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

/**
 * Writes the presenter, tracker, workoutHelper and prefs fields of a WorkoutDetailFragment through
 * four static assignments; they keep no state of their own, so call order is free, and a skipped
 * field keeps whatever value it held.
 */
public final class WorkoutDetailFragment_MembersInjector {
  public static void injectPresenter(WorkoutDetailFragment instance, WorkoutDetailPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectTracker(WorkoutDetailFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  /**
   * A UnitsFormatter goes into the field named workoutHelper.
   */
  public static void injectUnitsFormatter(WorkoutDetailFragment instance, UnitsFormatter workoutHelper) {
    instance.workoutHelper = workoutHelper;
  }

  public static void injectPrefs(WorkoutDetailFragment instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }
}
