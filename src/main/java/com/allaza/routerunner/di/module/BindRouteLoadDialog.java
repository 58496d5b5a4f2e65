// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.dialog.RouteLoadDialog;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRouteLoadDialog.RouteLoadDialogSubcomponent.class)
public abstract class BindRouteLoadDialog {

  @Subcomponent
  public interface RouteLoadDialogSubcomponent extends AndroidInjector<RouteLoadDialog> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RouteLoadDialog> {}
  }
}
