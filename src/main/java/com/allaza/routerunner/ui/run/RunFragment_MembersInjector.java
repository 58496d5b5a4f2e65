// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.run;

import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.tracking.EventTracker;

/**
 * Static setters that assign a RunFragment's presenter, tracker and workoutHelper fields; each one
 * is independent, does no null check, and replaces any value set before.
 */
public final class RunFragment_MembersInjector {
  public static void injectPresenter(RunFragment instance, RunPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectTracker(RunFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  /**
   * The UnitsFormatter is stored in workoutHelper.
   */
  public static void injectUnitsFormatter(RunFragment instance, UnitsFormatter workoutHelper) {
    instance.workoutHelper = workoutHelper;
  }
}
