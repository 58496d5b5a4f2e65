// Written by hand in the shape Dagger 2.16 generates (no annotation processor runs).
package com.allaza.routerunner.ui.dialog;

import com.allaza.routerunner.db.AppDatabase;

public final class RouteSaveDialog_MembersInjector {
  public static void injectDatabase(RouteSaveDialog instance, AppDatabase database) {
    instance.database = database;
  }
}
