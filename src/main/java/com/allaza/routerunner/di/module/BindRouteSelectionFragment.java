// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.dialog.RouteSelectionFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRouteSelectionFragment.RouteSelectionFragmentSubcomponent.class)
public abstract class BindRouteSelectionFragment {

  @Subcomponent
  public interface RouteSelectionFragmentSubcomponent extends AndroidInjector<RouteSelectionFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RouteSelectionFragment> {}
  }
}
