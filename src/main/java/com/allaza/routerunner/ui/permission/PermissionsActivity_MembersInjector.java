// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.permission;

import com.allaza.routerunner.prefs.UserPreferences;
import com.allaza.routerunner.tracking.EventTracker;

public final class PermissionsActivity_MembersInjector {
  public static void injectAppConfig(PermissionsActivity instance, EventTracker tracker) {
    instance.tracker = tracker;
  }

  public static void injectViewModelFactory(PermissionsActivity instance, PermissionsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectEventTracker(PermissionsActivity instance, UserPreferences helper) {
    instance.helper = helper;
  }
}
