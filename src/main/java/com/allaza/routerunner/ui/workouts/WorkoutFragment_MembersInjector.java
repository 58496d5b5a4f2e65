// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.workouts;

import com.allaza.routerunner.core.units.UnitsFormatter;

public final class WorkoutFragment_MembersInjector {
  public static void injectPresenter(WorkoutFragment instance, WorkoutPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectUnitsFormatter(WorkoutFragment instance, UnitsFormatter workoutHelper) {
    instance.workoutHelper = workoutHelper;
  }
}
