// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.routesheet;

import com.allaza.routerunner.core.units.UnitsFormatter;
import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

/**
 * Fills a RouteBottomSheetFragment's four injected fields, the formatter, presenter, prefs and
 * tracker, each with one static assignment; the UnitsFormatter goes into the field named
 * workoutHelper.
 */
public final class RouteBottomSheetFragment_MembersInjector {
  public static void injectUnitsFormatter(RouteBottomSheetFragment instance, UnitsFormatter workoutHelper) {
    instance.workoutHelper = workoutHelper;
  }

  /**
   * Plain assignment with no null check, so passing null leaves the fragment's presenter null
   * until another call replaces it.
   */
  public static void injectPresenter(RouteBottomSheetFragment instance, RoutePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectPrefs(RouteBottomSheetFragment instance, UserPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectTracker(RouteBottomSheetFragment instance, EventTracker tracker) {
    instance.tracker = tracker;
  }
}
