// Written by hand in the shape Dagger 2.16 generates for @ContributesAndroidInjector (no annotation processor runs).
package com.allaza.routerunner.di.module;

import com.allaza.routerunner.ui.map.RouteMapFragment;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Module(subcomponents = BindRouteMapFragment.RouteMapFragmentSubcomponent.class)
public abstract class BindRouteMapFragment {

  @Subcomponent
  public interface RouteMapFragmentSubcomponent extends AndroidInjector<RouteMapFragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RouteMapFragment> {}
  }
}
